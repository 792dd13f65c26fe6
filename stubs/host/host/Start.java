package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import ixveto.william.revssl.R;
import ixveto.william.revssl.servicios.DirectVPN;

/**
 * Starts the app under Robolectric as the device would (Application and launcher activity from
 * the manifest), then reads commands, one a line, from standard input and prints what the screen
 * shows. Not a test: run it with the README's start command.
 * Commands: show | tab N | type ID TEXT | click ID | select ID POSITION | menu ID | dialog
 * positive|negative | row ID N | pick NAME | link URI | wait SECONDS | back | home | restart | quit
 */
public class Start {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * With Conscrypt off, Robolectric leaves the JVM's own security providers in place instead of
     * installing Conscrypt.
     */
    @ConscryptMode(ConscryptMode.Mode.OFF)
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private Device device;
        private int toastsShown;

        @Test
        public void run() throws Exception {
            device = new Device(RuntimeEnvironment.getApplication());
            device.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            device.run(1000);
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                // Splits into at most three words, so the TEXT of a type command keeps its inner
                // spaces; a failing command is printed and the loop goes on.
                String[] w = line.split(" +", 3);
                try {
                    if (!command(w)) break;
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                device.run(500);
            }
        }

        private boolean command(String[] w) throws Exception {
            Activity top = device.top();
            switch (w[0]) {
                case "show": show(); break;
                case "tab": ((TabLayout) top.findViewById(R.id.tabs)).getTabAt(Integer.parseInt(w[1])).select(); break;
                case "type": ((EditText) enabled(w[1])).setText(w.length > 2 ? w[2] : ""); break;
                case "click": enabled(w[1]).performClick(); break;
                case "select": ((Spinner) enabled(w[1])).setSelection(Integer.parseInt(w[2])); break;
                case "menu": top.onOptionsItemSelected(((androidx.appcompat.widget.Toolbar) top.findViewById(R.id.toolbar)).getMenu().findItem(id(w[1]))); break;
                case "dialog": dialogs().get(dialogs().size() - 1)
                        .findViewById(w[1].equals("positive") ? android.R.id.button1 : android.R.id.button2).performClick(); break;
                case "row": clickRow((RecyclerView) find(w[1]), Integer.parseInt(w[2])); break;
                case "pick": device.pick(w[1]); break;
                case "link": device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1]))); break;
                case "wait": device.run((long) (Double.parseDouble(w[1]) * 1000)); break;
                // Finishes the top activity directly, which skips onBackPressed and any back
                // handling a real back press would run.
                case "back": top.finish(); break;
                case "home": device.homeAndBack(); break;
                case "restart": top.finish(); device.run(100); device.launch(new Intent(Intent.ACTION_MAIN)); break;
                case "quit": return false;
                default: System.out.println("! unknown command " + w[0]);
            }
            return true;
        }

        private int id(String name) {
            return device.app.getResources().getIdentifier(name, "id", device.app.getPackageName());
        }

        /** A view of the top dialog, else of the activity in front. */
        private View find(String name) {
            // Shown dialogs are searched newest first, so a dialog over the activity wins for an
            // id both contain.
            List<Dialog> shown = dialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                View v = shown.get(i).findViewById(id(name));
                if (v != null) return v;
            }
            View v = device.top().findViewById(id(name));
            if (v == null) throw new IllegalArgumentException("no view " + name);
            return v;
        }

        /** A view that the user can use: a disabled one refuses, as on the screen. */
        private View enabled(String name) {
            View v = find(name);
            if (!v.isEnabled()) throw new IllegalStateException(name + " is disabled");
            return v;
        }

        private void clickRow(RecyclerView list, int n) {
            View row = list.getLayoutManager().findViewByPosition(n);
            // Clicks the first clickable view in depth-first order, such as a row's checkbox, else
            // the row itself.
            View target = clickable(row);
            (target == null ? row : target).performClick();
        }

        private View clickable(View v) {
            if (v instanceof CompoundButton || v.hasOnClickListeners()) return v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View c = clickable(((ViewGroup) v).getChildAt(i));
                    if (c != null) return c;
                }
            }
            return null;
        }

        private List<Dialog> dialogs() {
            List<Dialog> shown = new java.util.ArrayList<>();
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(d);
            return shown;
        }

        private void show() throws Exception {
            Activity top = device.top();
            StringBuilder out = new StringBuilder("== " + top.getClass().getSimpleName() + ": " + top.getTitle() + "\n");
            describe(top.getWindow().getDecorView(), out, "  ");
            for (Dialog d : dialogs()) {
                out.append("== dialog\n");
                describe(d.getWindow().getDecorView(), out, "  ");
            }
            List<Toast> toasts = shadowOf(device.app).getShownToasts();
            // toastsShown carries over between calls, so each toast is printed once, by the first
            // show after it appears.
            for (; toastsShown < toasts.size(); toastsShown++) {
                out.append("== toast: ").append((String) ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text")).append("\n");
            }
            NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                out.append("== notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\n");
            }
            if (device.services.containsKey(DirectVPN.class) && ShadowVpnBuilder.last != null) {
                out.append("== VPN routes: ").append(ShadowVpnBuilder.last.routes).append("\n== VPN DNS: ")
                        .append(ShadowVpnBuilder.last.dnsServers).append(" disallowed apps: ").append(ShadowVpnBuilder.last.disallowed).append("\n");
                File args = new File(device.app.getFilesDir(), "tun2socks.args");
                if (args.exists()) out.append("== tun2socks ").append(new String(Files.readAllBytes(args.toPath())).trim()).append("\n");
            }
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            if (lock != null && lock.isHeld()) out.append("== wake lock held\n");
            for (Intent i : device.opened) out.append("== opened: ").append(i.getAction()).append(" ").append(i.getData()).append("\n");
            device.opened.clear();
            System.out.print(out);
        }

        private void describe(View v, StringBuilder out, String indent) {
            // Hidden or gone views are left out together with their whole subtree.
            if (v.getVisibility() != View.VISIBLE) return;
            String name = v.getId() > 0 ? idName(v.getId()) : "";
            if (v instanceof TabLayout) {
                TabLayout tabs = (TabLayout) v;
                out.append(indent).append("tabs:");
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    CharSequence t = tabs.getTabAt(i).getText();
                    out.append(" ").append(i == tabs.getSelectedTabPosition() ? "[" + t + "]" : t);
                }
                out.append("\n");
                return;
            }
            if (v instanceof androidx.appcompat.widget.Toolbar) {
                out.append(indent).append("toolbar: ").append(((androidx.appcompat.widget.Toolbar) v).getTitle()).append("\n");
                return;
            }
            if (v instanceof Spinner) {
                out.append(indent).append(name).append(": <").append(((Spinner) v).getSelectedItem()).append(">")
                        .append(v.isEnabled() ? "" : " [disabled]").append("\n");
                return;
            }
            if (v instanceof CompoundButton) {
                CompoundButton b = (CompoundButton) v;
                out.append(indent).append(b.isChecked() ? "[x] " : "[ ] ").append(b.getText()).append(" ").append(name).append("\n");
                return;
            }
            if (v instanceof EditText) {
                EditText e = (EditText) v;
                out.append(indent).append(name).append(" (").append(e.getHint()).append("): ").append(e.getText())
                        .append(e.isEnabled() ? "" : " [disabled]").append("\n");
                return;
            }
            if (v instanceof Button) {
                out.append(indent).append("(").append(((Button) v).getText()).append(")\n");
                return;
            }
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                if (t.length() > 0) out.append(indent).append(t).append("\n");
                return;
            }
            if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
                for (int i = 0; i < ((AbsListView) v).getAdapter().getCount(); i++) {
                    out.append(indent).append("- ").append(((AbsListView) v).getAdapter().getItem(i)).append("\n");
                }
                return;
            }
            if (v instanceof ViewPager) {
                ViewPager pager = (ViewPager) v;
                // Reads only the current page, found by the tag FragmentPagerAdapter gives its
                // fragments, since other pages' views may also be attached.
                Fragment page = ((FragmentActivity) device.top()).getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
                if (page != null && page.getView() != null) describe(page.getView(), out, indent);
                return;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out, indent);
            }
        }

        private String idName(int id) {
            try {
                return device.app.getResources().getResourceEntryName(id);
            } catch (Exception e) {
                return "";
            }
        }
    }
}
