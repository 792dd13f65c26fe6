/*
 * Checks that the settings pages and their stores keep their values. The first test fills fields
 * on all four pages, relaunches and reads them back. The second sets the lock flags on the shared
 * MainActivity.confRevSSL and checks what a relaunch shows and which fields status messages may
 * re-enable. The last two tests load and save ConfRevSSL and ConfigurationApps directly against
 * the Robolectric application.
 */
package ixveto.william.revssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ixveto.william.revssl.misc.ConfigurationApps;
import ixveto.william.revssl.misc.utils;
import ixveto.william.revssl.utils.ConfRevSSL;

public class SettingsTest extends AppTest {
    /**
     * Finishing, running the looper so Device destroys the activity, and starting again means the
     * values can only come back through storage, not through the old views.
     */
    private void restart() throws Exception {
        main().finish();
        device.run(100);
        start();
    }

    @Test
    public void pagesAreSavedAndBackOnTheNextLaunch() throws Exception {
        start();
        View general = page(0);
        ((Spinner) general.findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) general.findViewById(R.id.spinnerVersion)).setSelection(1);
        ((CheckBox) general.findViewById(R.id.chkproxy)).setChecked(true);
        type(general, R.id.edtProxy, "127.0.0.1:3128");
        type(page(1), R.id.bsni, "b.example.com");
        type(page(2), R.id.mtarget, "127.0.0.1:22");
        type(page(3), R.id.dpassword, "pw");
        // A listen port that is not a number is expected back as "8080" after the relaunch.
        type(page(3), R.id.dlisten, "nonsense");
        restart();
        general = page(0);
        assertEquals(1, ((Spinner) general.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) general.findViewById(R.id.spinnerVersion)).getSelectedItemPosition());
        assertTrue(((CheckBox) general.findViewById(R.id.chkproxy)).isChecked());
        assertEquals("127.0.0.1:3128", text(general, R.id.edtProxy));
        assertEquals("b.example.com", text(page(1), R.id.bsni));
        assertEquals("127.0.0.1:22", text(page(2), R.id.mtarget));
        assertEquals("pw", text(page(3), R.id.dpassword));
        assertEquals("8080", text(page(3), R.id.dlisten));
    }

    @Test
    public void lockedFieldsShowLockedAndStayDisabledAfterAStop() throws Exception {
        start();
        MainActivity.confRevSSL.serConfRevSSL.BSNI = "secret.example.com";
        MainActivity.confRevSSL.serConfRevSSL.LockSNI = true;
        MainActivity.confRevSSL.serConfRevSSL.LockProxy = true;
        MainActivity.confRevSSL.serConfRevSSL.LockPassword = true;
        restart();
        EditText sni = page(1).findViewById(R.id.bsni);
        EditText server = page(1).findViewById(R.id.bserver);
        EditText proxy = page(0).findViewById(R.id.edtProxy);
        EditText password = page(3).findViewById(R.id.dpassword);
        // Locked fields display the text "LOCKED" instead of their value, yet the check on BSNI
        // below shows that the real value stays in the configuration and is not overwritten by the
        // placeholder.
        assertEquals("LOCKED", sni.getText().toString());
        assertEquals("LOCKED", proxy.getText().toString());
        assertEquals("LOCKED", password.getText().toString());
        assertFalse(sni.isEnabled() || proxy.isEnabled() || password.isEnabled());
        assertEquals("secret.example.com", MainActivity.confRevSSL.serConfRevSSL.BSNI);

        // Status code 0 disables the server field, and code 1 enables it again. The locked fields
        // stay disabled through both messages.
        EventBus.getDefault().post(new Mensaje(0, "", false));
        device.run(100);
        assertFalse(server.isEnabled());
        EventBus.getDefault().post(new Mensaje(1, "", false));
        device.run(100);
        assertTrue(server.isEnabled());
        assertFalse(sni.isEnabled() || password.isEnabled());
    }

    @Test
    public void confRevSSLRules() {
        Context ctx = RuntimeEnvironment.getApplication();
        ConfRevSSL conf = new ConfRevSSL(ctx, "t");
        conf.serConfRevSSL.BSNI = "kept.example.com";
        conf.SaveSettings();
        assertEquals("kept.example.com", new ConfRevSSL(ctx, "t").serConfRevSSL.BSNI);

        // The test relies on the name given to ConfRevSSL being the SharedPreferences file name
        // and "RawData" the key. A value the loader cannot read gives the default, empty BSNI.
        ctx.getSharedPreferences("bad", Context.MODE_PRIVATE).edit().putString("RawData", "bm90IGEgY29uZmln").commit();
        assertEquals("", new ConfRevSSL(ctx, "bad").serConfRevSSL.BSNI);

        // With startWithHWID set, the next load is expected to fill both passwords with utils.hwid
        // of the context.
        conf.serConfRevSSL.startWithHWID = true;
        conf.SaveSettings();
        ConfRevSSL hwid = new ConfRevSSL(ctx, "t");
        assertEquals(utils.hwid(ctx), hwid.serConfRevSSL.DPassword);
        assertEquals(utils.hwid(ctx), hwid.serConfRevSSL.MPassword);

        // BlockByHWID together with a HWID other than the device's makes each load come back with
        // an empty BSNI. Loading twice shows the result is the same on repeated loads.
        conf.serConfRevSSL.BlockByHWID = true;
        conf.serConfRevSSL.HWID = "ANOTHER";
        conf.SaveSettings();
        assertEquals("", new ConfRevSSL(ctx, "t").serConfRevSSL.BSNI);
        assertEquals("", new ConfRevSSL(ctx, "t").serConfRevSSL.BSNI);
    }

    @Test
    public void configurationAppsKeepsItsValues() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Every field set below must survive Save and a new instance with the same name.
        ConfigurationApps apps = new ConfigurationApps(ctx, "apps");
        apps.PrimaryDNS = "1.1.1.1";
        apps.SecondaryDNS = "1.0.0.1";
        apps.CustomRoute = "5.0.0.0/8";
        apps.EnableCustom = true;
        apps.EnableUDP = true;
        apps.EnableWakeLock = true;
        apps.showTOS = true;
        apps.byPassApps.put("com.example.one", true);
        apps.Save();
        ConfigurationApps back = new ConfigurationApps(ctx, "apps");
        assertEquals("1.1.1.1", back.PrimaryDNS);
        assertEquals("1.0.0.1", back.SecondaryDNS);
        assertEquals("5.0.0.0/8", back.CustomRoute);
        assertTrue(back.EnableCustom && back.EnableUDP && back.EnableWakeLock && back.showTOS);
        assertTrue(back.byPassApps.containsKey("com.example.one"));
    }
}
