/*
 * Loads one app-open ad at a time and hands it to MainActivity.openAd. The static isLoadingAd flag
 * blocks new requests from the moment a load starts. It clears when the ad fails to load, fails to
 * show or is dismissed. The last two cases also start the next fetch at once, so a fresh ad is
 * requested after each showing.
 */
package ixveto.william.revssl.misc;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import ixveto.william.revssl.MainActivity;

public class AdsOpenManager {

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String LOG_TAG = "openadd";
    private Activity ctx;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Static, so the guard holds across every AdsOpenManager instance, not just this one.
     */
    public static boolean isLoadingAd = false;
    /**
     * Milliseconds since the epoch at which the current ad arrived; it stays 0 until the first
     * successful load.
     */
    public static long loadedTimeAd =0;

    public AdsOpenManager(Activity ctx){
        this.ctx=ctx;
    }

    public void fetchAd(){
        Log.e("openadd","Fetching");
        if(isLoadingAd){return;}
        Log.e("openadd","ok direct request");
        isLoadingAd = true;
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback(){
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        isLoadingAd = false;
                        fetchAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.e(LOG_TAG,"Errorr showing ad "+adError.getMessage());
                        isLoadingAd = false;
                        fetchAd();
                    }
                });
                // isLoadingAd stays true here, so fetchAd returns early while this loaded ad waits
                // to be shown.
                loadedTimeAd = new Date().getTime();
                MainActivity.openAd = appOpenAd;
                Log.e(LOG_TAG,"loaded ad on open");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.e(LOG_TAG,"Failed get ads "+loadAdError.getMessage());
                // A failed load is not retried here; the next call to fetchAd starts a new
                // request.
                isLoadingAd=false;
            }
        };

        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(ctx,AD_UNIT_ID,request,AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,loadCallback);
    }


}
