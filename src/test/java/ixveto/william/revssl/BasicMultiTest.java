/*
 * Runs the BASIC and MULTI modes against a local TlsServer. Each test fills that mode's page,
 * picks the mode on General and presses START. It then checks the toast, a line echoed through the
 * local listener, the SNI the server received and the button state. startValidation checks that
 * START is refused with a toast when the config is incomplete.
 */
package ixveto.william.revssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;

import ixveto.william.revssl.servicios.noDirect;

public class BasicMultiTest extends AppTest {
    private View general;

    private Button button() {
        return general.findViewById(R.id.button);
    }

    /**
     * The button reading STOP is taken as the sign that the mode is running, and up to eight
     * seconds are allowed for it.
     */
    private void startMode(int mode) throws Exception {
        general = page(0);
        ((Spinner) general.findViewById(R.id.spinner)).setSelection(mode);
        button().performClick();
        until(() -> button().getText().toString().equals("STOP"), 8000);
    }

    @Test
    public void basicRelaysWithItsSniAndStops() throws Exception {
        try (TlsServer tls = new TlsServer()) {
            start();
            View basic = page(1);
            type(basic, R.id.bsni, "basic.example.com");
            type(basic, R.id.bserver, "127.0.0.1:" + tls.port());
            type(basic, R.id.blisten, "18791");
            // Spinner position 0 is BASIC, as the toast below confirms.
            startMode(0);
            assertEquals("BASIC mode started", toast());
            // The line comes back unchanged only if the local listener reached the TLS server,
            // which also records the SNI that was sent.
            assertEquals("ping", relay(18791, "ping"));
            assertEquals("basic.example.com", tls.sni.get(0));
            // The mode cannot be changed while a connection is running.
            assertFalse(general.findViewById(R.id.spinner).isEnabled());

            button().performClick();
            until(() -> button().getText().toString().equals("START"), 5000);
            assertEquals("Stopped", toast());
            assertTrue(general.findViewById(R.id.spinner).isEnabled());
            // Stopping must also remove the noDirect service and close port 18791, so a new
            // connection is refused.
            assertTrue(!device.services.containsKey(noDirect.class));
            try {
                relay(18791, "ping");
                fail("still listening");
            } catch (java.net.ConnectException expected) {
            }
        }
    }

    @Test
    public void multiRelaysWithTheMultiPage() throws Exception {
        try (TlsServer tls = new TlsServer()) {
            start();
            View multi = page(2);
            type(multi, R.id.msni, "multi.example.com");
            type(multi, R.id.mserver, "127.0.0.1:" + tls.port());
            // MULTI needs a target and a password in addition to the server and SNI.
            type(multi, R.id.mtarget, "127.0.0.1:22");
            type(multi, R.id.mpassword, "pw");
            type(multi, R.id.mlisten, "18792");
            startMode(1);
            assertEquals("MULTI mode started", toast());
            assertEquals("pong", relay(18792, "pong"));
            assertEquals("multi.example.com", tls.sni.get(0));
            assertTrue(text(general, R.id.debug).contains("Mode 1 listening on 127.0.0.1:18792"));
        }
    }

    @Test
    public void startValidation() throws Exception {
        start();
        general = page(0);
        ((Spinner) general.findViewById(R.id.spinner)).setSelection(0);
        button().performClick();
        // With nothing filled in, the basic config check comes before the proxy check; with the
        // proxy ticked and empty, the proxy toast shows and the button stays on START.
        assertEquals("Please check basic config", toast());
        ((CheckBox) general.findViewById(R.id.chkproxy)).setChecked(true);
        button().performClick();
        assertEquals("Set proxy server", toast());
        assertEquals("START", button().getText().toString());
    }
}
