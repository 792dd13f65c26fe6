/*
 * Checks the three ad paths. The General page holds a banner AdView. The app-open ad loaded at
 * start survives a plain wait but is replaced after the app goes home and back. The interstitial
 * is replaced once a BASIC start completes.
 */
package ixveto.william.revssl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;

public class AdsTest extends AppTest {
    @Test
    public void bannerInterstitialAndAppOpenAds() throws Exception {
        start();
        View general = page(0);
        assertTrue(((ViewGroup) general.findViewById(R.id.adsense)).getChildAt(0) instanceof AdView);

        AppOpenAd loaded = MainActivity.openAd;
        assertNotNull(loaded);
        // A short run on its own must not use up the app-open ad; only a return to the foreground
        // does.
        device.run(100);
        assertSame(loaded, MainActivity.openAd);
        device.homeAndBack();
        device.run(100);
        assertNotNull(MainActivity.openAd);
        assertNotSame(loaded, MainActivity.openAd);

        InterstitialAd inter = MainActivity.AdsInter;
        assertNotNull(inter);
        // The Basic page is filled only so that the BASIC start passes its checks and reaches the
        // point where a new interstitial is loaded.
        type(page(1), R.id.bsni, "www.example.com");
        type(page(1), R.id.bserver, "127.0.0.1:1");
        type(page(1), R.id.blisten, "18794");
        general = page(0);
        ((Spinner) general.findViewById(R.id.spinner)).setSelection(0);
        general.findViewById(R.id.button).performClick();
        // Polls conectado for up to five seconds while the looper runs, so the interstitial is
        // compared only after the start path has finished.
        until(() -> MainActivity.conectado, 5000);
        assertNotNull(MainActivity.AdsInter);
        assertNotSame(inter, MainActivity.AdsInter);
    }
}
