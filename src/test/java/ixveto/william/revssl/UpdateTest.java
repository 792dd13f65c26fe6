/*
 * Installs, once per JVM, a handler for every https URL whose connection returns the text in the
 * static update field as its body, and throws IOException when it is null. This lets the test
 * drive the update check the app makes at launch. The test expects a reply naming version 41 to
 * open a dialog with its message, and one naming 40 to open none.
 */
package ixveto.william.revssl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The update address answers with what `update` holds; null answers as an unreachable server. */
public class UpdateTest extends AppTest {
    /**
     * Volatile so a new value is seen by whichever thread opens the connection.
     */
    private static volatile String update;

    static {
        // URL.setURLStreamHandlerFactory may be set only once per JVM, which is why it sits in a
        // static block. Returning null for other protocols leaves them to the default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) {
                return new HttpsURLConnection(u) {
                    @Override
                    public InputStream getInputStream() throws IOException {
                        // With no prepared reply, reading fails as it would for a server that
                        // cannot be reached.
                        if (update == null) throw new IOException("unreachable");
                        return new ByteArrayInputStream(update.getBytes());
                    }

                    // These abstract HttpsURLConnection methods only get placeholder answers, and
                    // connect and disconnect do nothing.
                    public String getCipherSuite() {
                        return null;
                    }

                    public Certificate[] getLocalCertificates() {
                        return null;
                    }

                    public Certificate[] getServerCertificates() {
                        return null;
                    }

                    public void connect() {
                    }

                    public void disconnect() {
                    }

                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
    }

    /**
     * Searches every dialog Robolectric recorded as shown, and counts only one that is still
     * showing with exactly this message text.
     */
    private boolean shows(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(android.R.id.message);
            if (d.isShowing() && text != null && text.getText().toString().equals(message)) return true;
        }
        return false;
    }

    @Test
    public void aNewerVersionIsAnnouncedAndNothingShowsOtherwise() throws Exception {
        try {
            update = "[\"Version 41 is out\", \"https://updates.example/app\", 41]";
            start();
            until(() -> shows("Version 41 is out"), 3000);
            assertTrue(shows("Version 41 is out"));

            update = "[\"Same version\", \"https://updates.example/app\", 40]";
            main().finish();
            start();
            // A dialog that never appears cannot be waited for, so the looper simply runs for a
            // fixed 500 ms before checking that none showed.
            device.run(500);
            assertFalse(shows("Same version"));
        } finally {
            // Resetting to null makes later tests see an unreachable update server.
            update = null;
        }
    }
}
