/*
 * Runs the Direct VPN mode against a local TlsServer. The main test checks what reaches the VPN
 * builder (routes, disallowed apps, DNS), the tun2socks argument file, the wake lock and the
 * notification, and that STOP releases all of them. Other tests cover tun2socks failing to start,
 * MainActivity closing during the connection check, and the messages given for bad server and
 * proxy values.
 */
package ixveto.william.revssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import host.ShadowVpnBuilder;
import ixveto.william.revssl.servicios.DirectVPN;

public class DirectTest extends AppTest {
    private View general;

    /**
     * Dismisses the first-launch dialog, fills the Direct page with port 18790 and selects spinner
     * position 2. Pressing the button is left to each test.
     */
    private void fill(String server, String password) throws Exception {
        start();
        dialog().dismiss();
        View direct = page(3);
        type(direct, R.id.dsni, "www.example.com");
        type(direct, R.id.dserver, server);
        type(direct, R.id.dpassword, password);
        type(direct, R.id.dlisten, "18790");
        general = page(0);
        ((Spinner) general.findViewById(R.id.spinner)).setSelection(2);
    }

    private Button button() {
        return general.findViewById(R.id.button);
    }

    private static long ip(String dotted) {
        long v = 0;
        for (String part : dotted.split("\\.")) v = (v << 8) | Long.parseLong(part);
        return v;
    }

    private static boolean routed(List<String> routes, String address) {
        for (String r : routes) {
            int len = Integer.parseInt(r.split("/")[1]);
            long mask = (0xffffffffL << (32 - len)) & 0xffffffffL;
            if ((ip(address) & mask) == ip(r.split("/")[0])) return true;
        }
        return false;
    }

    @Test
    public void startsTheVpnRoutesAndTun2socksThenStopsAll() throws Exception {
        try (TlsServer tls = new TlsServer()) {
            fill("127.0.0.1:" + tls.port(), "secret");
            MainActivity.cps.byPassApps.put("com.example.mail", true);
            MainActivity.cps.EnableCustom = true;
            MainActivity.cps.CustomRoute = "1.2.3.0/24;bad;9.0.0.0/8";
            // UDP and the wake lock are turned on here and checked below through the udpgw
            // argument and the held WakeLock.
            menu(main(), R.id.enaleudp);
            menu(main(), R.id.enableWake);
            button().performClick();
            device.run(200);
            assertEquals("Connecting...", dialogText());
            until(() -> button().getText().toString().equals("STOP"), 15000);
            assertEquals("STOP", button().getText().toString());
            // The debug text is passed as the assertion message so that a failed echo shows the
            // core's log.
            String echoed = relay(18790, "18790");
            device.run(300);
            assertEquals(text(general, R.id.debug), "18790", echoed);
            assertEquals("www.example.com", tls.sni.get(0));

            List<String> routes = ShadowVpnBuilder.last.routes;
            for (String gone : new String[]{"10.1.2.3", "172.20.0.1", "192.168.1.1", "127.0.0.1", "1.2.3.4"}) {
                assertFalse(gone, routed(routes, gone));
            }
            for (String kept : new String[]{"8.8.8.8", "8.8.4.4", "9.1.1.1", "1.2.4.1", "200.1.1.1"}) {
                assertTrue(kept, routed(routes, kept));
            }
            // The package ticked in byPassApps is the only disallowed application.
            assertEquals(List.of("com.example.mail"), ShadowVpnBuilder.last.disallowed);
            assertEquals(List.of("8.8.8.8", "8.8.4.4"), ShadowVpnBuilder.last.dnsServers);
            File args = new File(device.app.getFilesDir(), "tun2socks.args");
            // The argument file can appear after the button turns to STOP, so it is waited for.
            until(args::exists, 5000);
            String tun2socks = new String(Files.readAllBytes(args.toPath()));
            assertTrue(tun2socks.contains("--socks-server-addr 127.0.0.1:18790"));
            assertTrue(tun2socks.contains("--udpgw-remote-server-addr 127.0.0.1:7300"));
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(Shadows.shadowOf(nm).getNotification(777).extras.getString("android.text").endsWith("Direct SSL Connected"));

            button().performClick();
            until(() -> button().getText().toString().equals("START"), 5000);
            device.run(100);
            assertEquals("START", button().getText().toString());
            // After STOP, no notification is left, the wake lock is released and DirectVPN is no
            // longer a running service.
            assertEquals(0, Shadows.shadowOf(nm).size());
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            assertFalse(device.services.containsKey(DirectVPN.class));
            assertEquals("Stopped", toast());
        }
    }

    @Test
    public void aTun2socksThatCannotStartIsShownAndStopStillWorks() throws Exception {
        // The native library is deleted before the start so tun2socks cannot run. The failure must
        // show in the debug view, and the button must still reach STOP and then stop cleanly.
        new File(device.app.getApplicationInfo().nativeLibraryDir, "libtun2socks.so").delete();
        try (TlsServer tls = new TlsServer()) {
            fill("127.0.0.1:" + tls.port(), "secret");
            button().performClick();
            until(() -> text(general, R.id.debug).contains("tun2socks failed"), 15000);
            until(() -> button().getText().toString().equals("STOP"), 5000);
            button().performClick();
            until(() -> button().getText().toString().equals("START"), 5000);
            assertEquals("Stopped", toast());
        }
    }

    @Test
    public void leavingDuringTheCheckShowsNoDialogOnTheClosedScreen() throws Exception {
        try (TlsServer tls = new TlsServer()) {
            fill("127.0.0.1:" + tls.port(), "secret");
            button().performClick();
            device.run(200);
            assertEquals("Connecting...", dialogText());
            // Counts the dialogs shown so far. Finishing MainActivity mid-check must add none once
            // the connection completes.
            int shown = ShadowDialog.getShownDialogs().size();
            main().finish();
            until(() -> MainActivity.conectado, 10000);
            device.run(500);
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
        }
    }

    @Test
    public void checkConnErrors() throws Exception {
        fill("", "secret");
        button().performClick();
        // Waits for the first dialog that is not the progress spinner, which is the alert about
        // the empty server.
        until(() -> dialog() != null && !dialog().getClass().getSimpleName().equals("ProgressDialog"), 5000);
        assertEquals("oops! something is missing", Shadows.shadowOf(dialog()).getTitle().toString());

        // Each pair holds a server value and the start of its expected toast: a value with no
        // port, a name that cannot resolve, and a port with no listener.
        String[][] cases = {{"127.0.0.1", "Bad format Server"}, {"no-such-host.invalid:443", "Cannot resolve server"}, {"127.0.0.1:1", "Cannot connect 127.0.0.1:1"}};
        for (String[] c : cases) {
            type(page(3), R.id.dserver, c[0]);
            button().performClick();
            // Waits first for the toast to move past Connecting..., then for the expected text.
            // The wait ends early if the connection unexpectedly succeeds, so the assertion
            // reports it.
            until(() -> toast() != null && !toast().equals("Connecting..."), 5000);
            until(() -> MainActivity.conectado || toast().startsWith(c[1]), 5000);
            assertTrue(toast(), toast().startsWith(c[1]));
        }
        ((android.widget.CheckBox) general.findViewById(R.id.chkproxy)).setChecked(true);
        // A proxy value without a port gets its own toast.
        type(general, R.id.edtProxy, "proxyhost");
        button().performClick();
        until(() -> toast().equals("bad Format Proxy"), 5000);
        assertEquals("bad Format Proxy", toast());
    }
}
