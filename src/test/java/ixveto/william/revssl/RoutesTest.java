/*
 * Exercises RutasActivity, opened from the main menu. Ticking an app row changes the shared
 * MainActivity.cps.byPassApps at once, while the DNS text, the custom route and its checkbox reach
 * ConfigurationApps "AppsVPN" once the activity is finished and the looper runs. The "Browser" row
 * comes from the package that Device installs. A second visit checks that the values come back and
 * that unticking removes the package.
 */
package ixveto.william.revssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import ixveto.william.revssl.fragmentos.RutasActivity;
import ixveto.william.revssl.misc.ConfigurationApps;

public class RoutesTest extends AppTest {
    private RecyclerView openRoutes() throws Exception {
        menu(main(), R.id.rutas);
        Activity rutas = device.top();
        assertTrue(rutas instanceof RutasActivity);
        RecyclerView rc = rutas.findViewById(R.id.rc);
        // The adapter is set later than the activity's creation, so the helper waits for it, with
        // a 5000 ms limit given as the argument, before the rows are laid out.
        until(() -> rc.getAdapter() != null, 5000);
        return laidOut(rc);
    }

    /**
     * Matches rows by their shown label among the RecyclerView's laid-out children. A row that is
     * not laid out counts as missing and fails the test with an AssertionError.
     */
    private CheckBox row(RecyclerView rc, String label) {
        for (int i = 0; i < rc.getChildCount(); i++) {
            if (((TextView) rc.getChildAt(i).findViewById(R.id.txtApp)).getText().toString().equals(label)) {
                return rc.getChildAt(i).findViewById(R.id.chkApp);
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void dnsRoutesAndBypassAppsAreKept() throws Exception {
        start();

        RecyclerView rc = openRoutes();
        assertFalse(row(rc, "Browser").isChecked());
        // The click alone puts the package into byPassApps, before anything is saved.
        row(rc, "Browser").performClick();
        assertTrue(MainActivity.cps.byPassApps.containsKey("com.example.browser"));
        Activity rutas = device.top();
        ((EditText) rutas.findViewById(R.id.edtDNS)).setText("1.1.1.1;1.0.0.1");
        ((EditText) rutas.findViewById(R.id.edtRoutes)).setText("5.0.0.0/8");
        ((CheckBox) rutas.findViewById(R.id.chkRoutes)).setChecked(true);
        // Finishing and then running the looper lets Device pause, stop and destroy the activity,
        // and the values below are only expected in storage after that.
        rutas.finish();
        device.run(100);
        ConfigurationApps saved = new ConfigurationApps(device.app, "AppsVPN");
        assertEquals("1.1.1.1", saved.PrimaryDNS);
        assertEquals("1.0.0.1", saved.SecondaryDNS);
        assertEquals("5.0.0.0/8", saved.CustomRoute);
        assertTrue(saved.EnableCustom);
        assertTrue(saved.byPassApps.containsKey("com.example.browser"));

        rc = openRoutes();
        assertTrue(row(rc, "Browser").isChecked());
        row(rc, "Browser").performClick();
        assertFalse(MainActivity.cps.byPassApps.containsKey("com.example.browser"));
        ((EditText) device.top().findViewById(R.id.edtDNS)).setText("9.9.9.9");
        device.top().finish();
        device.run(100);
        assertEquals("1.1.1.1", MainActivity.cps.PrimaryDNS);
        assertFalse(new ConfigurationApps(device.app, "AppsVPN").byPassApps.containsKey("com.example.browser"));
    }
}
