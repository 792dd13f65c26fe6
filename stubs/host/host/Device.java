package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import ixveto.william.revssl.MainActivity;

/**
 * Stand-in for the device's system side under Robolectric: it installs the tun2socks executable
 * in the app's native library folder and two other apps that use the network, starts and stops the activities and services that the app
 * asks for, answers the permission requests and the VPN consent (granted) and the document picker (a folder on this machine),
 * and records the addresses handed to other apps.
 */
public class Device {
    /** The tun2socks stand-in: prints its arguments (also into tun2socks.args) and runs until ended. */
    private static final String TUN2SOCKS = "#!/bin/sh\necho \"$@\" | tee tun2socks.args\nexec sleep infinity\n";
    public final Application app;
    public final File documents;
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    public final List<Intent> opened = new ArrayList<>();
    private Intent pendingPicker;
    private Activity pickerActivity;
    private ShadowActivity.PermissionsRequest answered;

    public Device(Application app) throws Exception {
        this.app = app;
        File lib = new File(app.getApplicationInfo().dataDir, "lib");
        lib.mkdirs();
        File tun2socks = new File(lib, "libtun2socks.so");
        Files.write(tun2socks.toPath(), TUN2SOCKS.getBytes(StandardCharsets.US_ASCII));
        tun2socks.setExecutable(true);
        app.getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        documents = new File(app.getApplicationInfo().dataDir, "Documents");
        documents.mkdirs();
        Robolectric.buildContentProvider(Documents.class).create("host.documents");
        for (String[] other : new String[][]{{"com.example.browser", "Browser"}, {"com.example.mail", "Mail"}}) {
            PackageInfo p = new PackageInfo();
            p.packageName = other[0];
            p.requestedPermissions = new String[]{"android.permission.INTERNET"};
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = other[0];
            p.applicationInfo.nonLocalizedLabel = other[1];
            shadowOf(app.getPackageManager()).installPackage(p);
        }
        ShadowVpnService.setPrepareResult(new Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"));
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts an activity of the app over the one in front, as the launcher or a link would. */
    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = intent.getComponent() == null ? MainActivity.class
                : (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) previous.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
                stack.remove(previous);
            }
        }
        return c.get();
    }

    /** Runs the main looper for ms milliseconds while the worker threads go on. */
    public void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            dispatch();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void dispatch() throws Exception {
        Activity shown = top();
        if (shown != null && shadowOf(shown).getLastRequestedPermission() != answered) {
            // the user allows what the app asks for
            answered = shadowOf(shown).getLastRequestedPermission();
            // Every permission request is granted as soon as the looper runs, with no prompt. On
            // Android the user is asked and may refuse.
            shadowOf(app).grantPermissions(answered.requestedPermissions);
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            String action = String.valueOf(intent.getAction());
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(intent);
            } else if (intent.getComponent() != null && intent.getComponent().getClassName().contains("vpndialogs")) {
                // The VPN consent is always accepted with RESULT_OK, and later prepare calls
                // return null. On Android a confirmation dialog appears that the user may decline.
                ShadowVpnService.setPrepareResult(null);
                shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, null);
            } else if (action.equals(Intent.ACTION_CREATE_DOCUMENT)) {
                // A document to create is answered at once with a file named by EXTRA_TITLE in the
                // documents folder. On Android the user picks the place and the name in the system
                // picker.
                File created = new File(documents, intent.getStringExtra(Intent.EXTRA_TITLE));
                shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri(created)));
            } else if (action.equals(Intent.ACTION_OPEN_DOCUMENT)) {
                pendingPicker = intent;
                pickerActivity = top();
            } else {
                // Intents for other apps are only recorded and never delivered, so no other app
                // starts, unlike on Android.
                opened.add(intent);
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> s = services.get(cls);
            if (s == null) {
                s = Robolectric.buildService(cls, intent).create();
                services.put(cls, s);
            }
            s.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopService(intent.getComponent().getClassName());
        }
        for (ServiceController<? extends Service> s : new ArrayList<>(services.values())) {
            if (shadowOf(s.get()).isStoppedBySelf()) stopService(s.get().getClass().getName());
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                boolean front = c == stack.get(stack.size() - 1);
                c.pause();
                stack.remove(c);
                if (front && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                c.stop().destroy();
            }
        }
    }

    private void stopService(String name) throws Exception {
        ServiceController<? extends Service> s = services.remove(Class.forName(name));
        if (s != null) s.destroy();
    }

    /** Answers the open-document picker with a file of the documents folder. */
    public void pick(String name) {
        shadowOf(pickerActivity).receiveResult(pendingPicker, Activity.RESULT_OK, new Intent().setData(uri(new File(documents, name))));
        pendingPicker = null;
    }

    /** The app goes to the background and comes back to the foreground. */
    public void homeAndBack() {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        c.pause().stop();
        c.restart().resume();
    }

    public static Uri uri(File file) {
        return Uri.parse("content://host.documents" + file.getAbsolutePath());
    }

    /** The document picker's provider: names and contents of files on this machine. */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            File f = new File(uri.getPath());
            c.addRow(new Object[]{f.getName(), f.length()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "application/octet-stream";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
