/*
 * Tests the free-server list. A JSON file named by the revssl.servers system property supplies one
 * entry. Picking it, after an ad step, puts its host into the Direct and Multi servers with each
 * old port kept, and sets both passwords. Other tests cover a missing file, a key not in the list,
 * a locked config, and a server link that must open the list only once.
 */
package ixveto.william.revssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FreeServersTest extends AppTest {
    @Before
    public void serversFile() throws Exception {
        File f = File.createTempFile("servers", ".json");
        Files.write(f.toPath(), "[[\"Here\",\"2030-01-01\",\"k1\",\"http://localhost/f.png\",\"127.0.0.2\",\"pw1\"]]".getBytes());
        System.setProperty("revssl.servers", f.getPath());
    }

    @After
    public void noServersFile() {
        System.clearProperty("revssl.servers");
    }

    /**
     * Waits for the dialog holding the recicler list, then lays it out so its rows exist.
     */
    private RecyclerView list() throws Exception {
        until(() -> dialog() != null && dialog().findViewById(R.id.recicler) != null, 5000);
        return laidOut(dialog().findViewById(R.id.recicler));
    }

    @Test
    public void aPickedServerGoesThroughTheAdIntoBothPagesKeepingPorts() throws Exception {
        start();
        // The ports 443 and 8443 set here must survive the pick; only the host part is replaced.
        MainActivity.confRevSSL.serConfRevSSL.DServer = "a.example.com:443";
        MainActivity.confRevSSL.serConfRevSSL.MServer = "b.example.com:8443";
        menu(main(), R.id.especial);
        RecyclerView rc = list();
        assertEquals(1, rc.getAdapter().getItemCount());
        assertEquals("Here", ((android.widget.TextView) rc.getChildAt(0).findViewById(R.id.txtlocation)).getText().toString());
        rc.getAdapter().notifyDataSetChanged();
        laidOut(rc);
        // Rebinding the rows must not start a second Picasso-Dispatcher thread.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count());
        rc.getChildAt(0).findViewById(R.id.cardServer).performClick();
        until(() -> "Server added, Thankyou for support ".equals(toast()), 10000);
        assertEquals("127.0.0.2:443", MainActivity.confRevSSL.serConfRevSSL.DServer);
        assertEquals("127.0.0.2:8443", MainActivity.confRevSSL.serConfRevSSL.MServer);
        assertEquals("pw1", MainActivity.confRevSSL.serConfRevSSL.DPassword);
        assertEquals("pw1", MainActivity.confRevSSL.serConfRevSSL.MPassword);
        assertEquals("127.0.0.2:443", text(page(3), R.id.dserver));
        assertEquals("127.0.0.2:8443", text(page(2), R.id.mserver));
    }

    @Test
    public void errorsAndLocks() throws Exception {
        start();
        System.clearProperty("revssl.servers");
        menu(main(), R.id.especial);
        until(() -> toast() != null, 5000);
        assertTrue(toast().startsWith("Fail: CODE ERROR"));

        // A key that is not in the list gives a SIGNAL7 toast.
        ixveto.com.socksip.ui.uigetServer missing = new ixveto.com.socksip.ui.uigetServer("nokey", main());
        new ixveto.com.socksip.ui.DialogProgress(main(), missing).execute();
        until(() -> toast().startsWith("SIGNAL7"), 5000);
        assertTrue(toast().startsWith("SIGNAL7"));

        // The file is restored so that only LockServer explains the next refusal, which also
        // leaves DServer empty.
        serversFile();
        MainActivity.confRevSSL.serConfRevSSL.LockServer = true;
        new ixveto.com.socksip.ui.DialogProgress(main(), new ixveto.com.socksip.ui.uigetServer("k1", main())).execute();
        until(() -> toast().startsWith("Error config locked"), 5000);
        assertTrue(toast().startsWith("Error config locked"));
        assertEquals("", MainActivity.confRevSSL.serConfRevSSL.DServer);
    }

    @Test
    public void aServerLinkOpensTheListOnce() throws Exception {
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("revssl://open?server=true")));
        list();
        // Dismissing the list and coming back must not reopen it from the same link.
        int shown = ShadowDialog.getShownDialogs().size();
        dialog().dismiss();
        device.homeAndBack();
        device.run(500);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
