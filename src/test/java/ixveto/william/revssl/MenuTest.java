/*
 * Drives the main activity's options menu through the AppTest helpers and checks each entry's
 * effect. The UDP and wake-lock toggles are read back from a fresh ConfigurationApps named
 * "AppsVPN", and clearing the configuration empties the server. The licence and HWID entries open
 * dialogs, and the two link entries produce view intents that Device records in opened.
 */
package ixveto.william.revssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

import ixveto.william.revssl.misc.ConfigurationApps;
import ixveto.william.revssl.misc.utils;

public class MenuTest extends AppTest {
    @Test
    public void udpAndWakeLockTogglesAreSavedAtOnce() throws Exception {
        MainActivity main = start();
        menu(main, R.id.enaleudp);
        menu(main, R.id.enableWake);
        ConfigurationApps saved = new ConfigurationApps(main, "AppsVPN");
        // Both flags are read from a new ConfigurationApps instance, so each toggle must reach
        // storage as soon as it is chosen, not when the activity ends.
        assertTrue(saved.EnableUDP && saved.EnableWakeLock);
        // Choosing the same item a second time turns UDP back off, so the item flips the stored
        // flag instead of only setting it.
        menu(main, R.id.enaleudp);
        assertEquals(false, new ConfigurationApps(main, "AppsVPN").EnableUDP);
    }

    @Test
    public void clearConfigRestartsWithDefaults() throws Exception {
        MainActivity main = start();
        type(page(1), R.id.bserver, "127.0.0.1:443");
        menu(main, R.id.clearConfig);
        assertTrue(main.isDestroyed());
        // The empty field and the empty BServer in the shared static MainActivity.confRevSSL show
        // that both the stored and the shown server are reset.
        assertEquals("", text(page(1), R.id.bserver));
        assertEquals("", MainActivity.confRevSSL.serConfRevSSL.BServer);
    }

    @Test
    public void licenceAndHwidDialogs() throws Exception {
        MainActivity main = start();
        // A dialog is already up after start(), and it is dismissed so that dialog() and
        // dialogText() refer to the menu's dialogs below.
        dialog().dismiss();
        menu(main, R.id.license);
        assertEquals(main.getString(R.string.politics), dialogText());
        dialog().dismiss();
        menu(main, R.id.hwid);
        String hwid = utils.hwid(main);
        assertEquals(hwid, dialogText());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click is only queued, so the main looper has to run before the clipboard and the
        // toast can be read.
        device.run(100);
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(hwid, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("HWID Copied", toast());
    }

    @Test
    public void youtubeAndTelegramOpenTheirAddresses() throws Exception {
        MainActivity main = start();
        menu(main, R.id.yt);
        menu(main, R.id.tg);
        // Device.dispatch puts an intent here only when it is not for the app itself, the VPN
        // dialog or a document picker, so the two entries arrive in menu order.
        assertEquals(2, device.opened.size());
        for (Intent i : device.opened) assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(device.opened.get(0).getData().getHost().contains("youtube"));
        assertEquals("tg", device.opened.get(1).getData().getQueryParameter("redirect"));
    }
}
