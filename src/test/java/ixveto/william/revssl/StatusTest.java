/*
 * Posts status messages and triggers a core failure, then checks what the general page shows. Code
 * 0 switches the button to "STOP" and masks the SNI field as a password. A failed iniciarrev adds
 * one log line and sets the button back to "START". Code 777 text goes only to the debug view, and
 * code 2 with true empties the log list.
 */
package ixveto.william.revssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.net.ServerSocket;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import garlelio.Garlelio;

public class StatusTest extends AppTest {
    @Test
    public void coreLinesAndMessagesReachTheGeneralPage() throws Exception {
        start();
        View general = page(0);
        ListView log = general.findViewById(R.id.log);
        EventBus.getDefault().post(new Mensaje(0, "", false));
        device.run(100);
        assertEquals("STOP", text(general, R.id.button));
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((android.widget.EditText) page(1).findViewById(R.id.bsni)).getInputType());

        // Holding port 18793 is meant to make the listen fail. The test expects iniciarrev to
        // return at once after reporting the error, instead of blocking, and the socket is closed
        // right after.
        try (ServerSocket busy = new ServerSocket(18793)) {
            Garlelio.iniciarrev("18793", "127.0.0.1:1", "x.example.com", false, "", "", "", 0, false);
        }
        device.run(100);
        assertEquals("START", text(general, R.id.button));
        assertEquals(1, log.getAdapter().getCount());
        // The expected log line starts with a bracketed prefix followed by the error text.
        assertTrue(log.getAdapter().getItem(0).toString().matches("\\[.*\\] Cannot listen on 127.0.0.1:18793.*"));

        EventBus.getDefault().post(new Mensaje(777, "debug line", false));
        EventBus.getDefault().post(new Mensaje(1, "", false));
        device.run(100);
        assertTrue(text(general, R.id.debug).endsWith("debug line"));
        // The debug message and code 1 leave the single log line in place.
        assertEquals(1, log.getAdapter().getCount());
        EventBus.getDefault().post(new Mensaje(2, "", true));
        device.run(100);
        assertEquals(0, log.getAdapter().getCount());
    }
}
