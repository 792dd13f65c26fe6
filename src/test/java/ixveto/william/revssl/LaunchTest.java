/*
 * Checks the first screen: four tabs ending in Direct, a START button, and the terms text on first
 * launch. After finishing and starting again, no dialog shows and cps.showTOS is true.
 */
package ixveto.william.revssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class LaunchTest extends AppTest {
    @Test
    public void showsTabsStartButtonAndTermsOnlyOnFirstLaunch() throws Exception {
        MainActivity main = start();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Direct", tabs.getTabAt(3).getText().toString());
        View general = page(0);
        assertEquals("START", ((Button) general.findViewById(R.id.button)).getText().toString());
        assertEquals(main.getString(R.string.politics), dialogText());
        dialog().dismiss();

        // The relaunch runs in the same process and without a newProcess reset, so it sees the
        // terms as already shown.
        main.finish();
        device.run(100);
        start();
        assertNull(dialog());
        assertTrue(MainActivity.cps.showTOS);
    }
}
