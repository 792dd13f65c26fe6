/*
 * Covers exporting the config to a .rev file with feature locks and importing it back. It checks
 * the save validation toasts and the written file, and that the live config is replaced by an
 * unlocked copy after saving. On import, the Basic page shows LOCKED while the real server stays
 * in the config. Imports are refused for a wrong extension, another device's HWID and an
 * unreadable file.
 */
package ixveto.william.revssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import ixveto.william.revssl.misc.utils;

public class ExportImportTest extends AppTest {
    /**
     * If one selection of the item does not leave Export on top, it is selected once more before
     * the result is returned.
     */
    private Activity openExport() throws Exception {
        menu(main(), R.id.export);
        if (!(device.top() instanceof Export)) menu(main(), R.id.export);
        return device.top();
    }

    @Test
    public void exportWritesLocksIntoTheRevFileAndImportLoadsIt() throws Exception {
        start();
        type(page(1), R.id.bserver, "127.0.0.1:443");
        type(page(1), R.id.blisten, "18795");
        type(page(2), R.id.mlisten, "18796");
        type(page(3), R.id.dlisten, "18797");
        Activity export = openExport();
        assertTrue(export instanceof Export);
        // Kept so the test can check that saving swaps serConfRevSSL for a new object with its
        // locks off, so the locks exist only in the file.
        Object live = MainActivity.confRevSSL.serConfRevSSL;
        export.findViewById(R.id.btnSave).performClick();
        assertEquals("Please set filename", toast());
        ((EditText) export.findViewById(R.id.edtfilename)).setText("locked");
        export.findViewById(R.id.chkHWID).performClick();
        export.findViewById(R.id.chkblock).performClick();
        export.findViewById(R.id.btnSave).performClick();
        assertEquals("If block by HWID, please set HWID", toast());
        ((EditText) export.findViewById(R.id.edtHWID)).setText(utils.hwid(export));
        export.findViewById(R.id.chkLock).performClick();
        // Ticking chkLock disables chkLockServer.
        assertFalse(export.findViewById(R.id.chkLockServer).isEnabled());
        export.findViewById(R.id.btnSave).performClick();
        device.run(300);
        assertEquals("Config saved", toast());
        assertTrue(export.isDestroyed());
        assertTrue(new File(device.documents, "locked.rev").length() > 0);
        assertNotSame(live, MainActivity.confRevSSL.serConfRevSSL);
        assertFalse(MainActivity.confRevSSL.serConfRevSSL.LockServer || MainActivity.confRevSSL.serConfRevSSL.BlockByHWID);

        MainActivity before = main();
        menu(before, R.id.importar);
        // Picking the file recreates MainActivity. The Basic page then shows LOCKED in place of
        // the server, while BServer keeps the real address.
        device.pick("locked.rev");
        device.run(300);
        assertTrue(before.isDestroyed());
        assertEquals("LOCKED", text(page(1), R.id.bserver));
        assertEquals("127.0.0.1:443", MainActivity.confRevSSL.serConfRevSSL.BServer);
        // After going home and back, the listen ports set before the export are still in the
        // loaded config.
        device.homeAndBack();
        assertEquals(18795, MainActivity.confRevSSL.serConfRevSSL.BlistenPort);
        assertEquals(18796, MainActivity.confRevSSL.serConfRevSSL.MlistenPort);
        assertEquals(18797, MainActivity.confRevSSL.serConfRevSSL.DlistenPort);
        menu(main(), R.id.export);
        // A config carrying locks cannot be exported again, and MainActivity stays on top.
        assertEquals("Cannot export one or all feature locked", toast());
        assertTrue(device.top() instanceof MainActivity);
    }

    @Test
    public void importRefusesOtherFilesAndOtherDevices() throws Exception {
        start();
        MainActivity.confRevSSL.serConfRevSSL.BServer = "127.0.0.1:443";
        MainActivity.confRevSSL.serConfRevSSL.BlockByHWID = true;
        MainActivity.confRevSSL.serConfRevSSL.HWID = "ANOTHER-DEVICE";
        // Serialised while bound to another HWID. The flag is then cleared in memory so that only
        // the written files carry it.
        byte[] bound = MainActivity.confRevSSL.getSerialized().getBytes();
        MainActivity.confRevSSL.serConfRevSSL.BlockByHWID = false;
        Files.write(new File(device.documents, "other.rev").toPath(), bound);
        Files.write(new File(device.documents, "other.txt").toPath(), bound);

        menu(main(), R.id.importar);
        menu(main(), R.id.importar);
        device.pick("other.txt");
        device.run(100);
        assertEquals("This type file is not allowed only rev", toast());

        menu(main(), R.id.importar);
        device.pick("other.rev");
        device.run(300);
        assertEquals("Error canot load config HWID NOT ALLOW CONTACT WITH YOUR CONFIG CREATOR", toast());
        // A refused HWID import leaves BServer empty on both the config and the Basic page.
        assertEquals("", MainActivity.confRevSSL.serConfRevSSL.BServer);
        assertEquals("", text(page(1), R.id.bserver));

        MainActivity.confRevSSL.serConfRevSSL.BServer = "127.0.0.1:443";
        // Saved first so the next check can show that a failed parse keeps the stored server.
        MainActivity.confRevSSL.SaveSettings();
        Files.write(new File(device.documents, "broken.rev").toPath(), "not a config".getBytes());
        menu(main(), R.id.importar);
        device.pick("broken.rev");
        device.run(300);
        assertTrue(toast(), toast().startsWith("Error canot load config"));
        assertEquals("127.0.0.1:443", MainActivity.confRevSSL.serConfRevSSL.BServer);
    }
}
