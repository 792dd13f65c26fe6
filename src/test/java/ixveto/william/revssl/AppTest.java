/*
 * Base class for the app tests. Before each test it resets the statics a new process would start
 * with (the EventBus default, the ad loading flags, the connection flags) and builds a host Device
 * over the Robolectric application. After each test it destroys the started services and calls the
 * core's stop methods. Helpers launch the app, select tabs and return their fragment views, type
 * into fields, fire toolbar items, read the latest toast or showing dialog, send a line through a
 * local port, lay out lists, and poll conditions while running the main looper.
 */
package ixveto.william.revssl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import garlelio.Garlelio;
import host.Device;
import ixveto.william.revssl.misc.AdsOpenManager;
import ixveto.william.revssl.misc.adsmanager;
import ixveto.william.revssl.misc.utils;
import ixveto.william.revssl.fragmentos.general;

/** Starts the app as the device does, with the app's statics as a new process has them. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Device device;

    @Before
    public void newProcess() throws Exception {
        // With the default instance cleared, EventBus.getDefault builds a new bus, so subscribers
        // left by an earlier test's activities get no events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(adsmanager.class, "isLoading", false);
        ReflectionHelpers.setStaticField(utils.class, "proceso", null);
        MainActivity.conectado = false;
        MainActivity.Reseting = false;
        MainActivity.openAd = null;
        MainActivity.AdsInter = null;
        AdsOpenManager.isLoadingAd = false;
        general.AvoidUnregister = false;
        device = new Device(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopCore() {
        // Each service is destroyed inside its own try, so one failing onDestroy cannot stop the
        // others or the core stop calls below from running.
        for (ServiceController<?> s : device.services.values()) {
            try {
                s.destroy();
            } catch (Exception ignored) {
            }
        }
        Garlelio.stoprev();
        Garlelio.stopdns();
    }

    protected MainActivity start() throws Exception {
        device.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Three hundred milliseconds of looper time lets onCreate, the tab fragments and the first
        // dialogs settle before the top activity is read.
        device.run(300);
        return main();
    }

    protected MainActivity main() {
        return (MainActivity) device.top();
    }

    /** The view of a settings page (0 General, 1 Basic, 2 Multi, 3 Direct). */
    protected View page(int tab) {
        ((TabLayout) main().findViewById(R.id.tabs)).getTabAt(tab).select();
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so a pager
        // id of 5 and tab 2 give android:switcher:5:2. The tab is selected first so that the page
        // exists when it is looked up.
        Fragment f = main().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + tab);
        return f.getView();
    }

    protected void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    protected String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    protected void menu(Activity activity, int id) throws Exception {
        // Calls onOptionsItemSelected directly with the toolbar's item instead of clicking it,
        // then runs the looper so that any started activity or dialog appears.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id));
        device.run(300);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null for a dialog that has been dismissed, which lets callers wait for the next
        // one.
        return d != null && d.isShowing() ? d : null;
    }

    protected String dialogText() {
        // A ProgressDialog's message is read through its shadow; other dialogs are read from the
        // android.R.id.message view.
        if (dialog() instanceof ProgressDialog) return shadowOf((ProgressDialog) dialog()).getMessage().toString();
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Sends a line through the local listener and reads it back. */
    protected String relay(int port, String line) throws Exception {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
            // The ten-second read timeout makes a relay that never answers fail the test instead
            // of hanging it.
            s.setSoTimeout(10000);
            s.getOutputStream().write((line + "\n").getBytes());
            // Returns the first line that comes back, or null if the far end closes before sending
            // one.
            return new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream())).readLine();
        }
    }

    /** Lays a list out as the screen would, so that its rows exist. */
    protected RecyclerView laidOut(RecyclerView list) {
        // Without a measure and layout pass the RecyclerView creates no child views and getChildAt
        // returns null; a 480 by 2000 area leaves room for the rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Waits until the condition holds, running the main looper meanwhile. */
    protected void until(java.util.function.BooleanSupplier condition, long ms) throws Exception {
        // The condition is checked before each 50 ms looper step. When time runs out the method
        // returns without error, and the caller's assertion reports the failure.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) device.run(50);
    }
}
