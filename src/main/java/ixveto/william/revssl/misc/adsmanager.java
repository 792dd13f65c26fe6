/*
 * Builds and loads mediated Google Mobile Ads: a banner placed into a layout inside a supplied
 * view, and an interstitial that is published to the static MainActivity.AdsInter field once
 * loaded. Both paths first set AdColony GDPR options and AppLovin consent, then attach per-network
 * extras bundles to the AdRequest. The static isLoading flag, shared by every instance, gates
 * interstitial loads: no new load starts until the current ad fails to load, fails to show or is
 * dismissed, and each of those callbacks clears the flag and nulls AdsInter. The banner path needs
 * the three-argument constructor, since only it stores the view.
 */
package ixveto.william.revssl.misc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

import ixveto.william.revssl.MainActivity;
import ixveto.william.revssl.R;

import org.json.JSONException;

public class adsmanager {
    private Context ctx;
    private AdView mAdView;
    /**
     * Static, so one gate covers all adsmanager instances; it is true from the start of an
     * interstitial load until that ad fails to load, fails to show or is dismissed.
     */
    private static boolean isLoading;
    private InterstitialAd mInterstitialAd;
    private Activity actividad;
    private View mirador;

    /**
     * Leaves mirador null, so objects built here suit only the interstitial path; the banner path
     * reads mirador.
     */
    public adsmanager(Context con, final Activity actividad) {
        this.actividad = actividad;
        this.ctx = con;
    }
    public adsmanager(Context con, View mirador, Activity act) {
        this.ctx = con;
        this.mirador = mirador;
        this.actividad=act;
    }
    public void CargarAdview(){
       MostrarAdview();
    }


    /**
     * Consent is set for the mediated networks before any request is built; the banner is then
     * created and is attached and requested only when mirador holds a layout with id adsense.
     */
    private void MostrarAdview (){
        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
        // These settings go on the shared options object returned by the AdColony mediation
        // adapter, so they apply to later AdColony requests as well.
        appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true);
        appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "1");
        //Asignar consentimeinto para applovin
        AppLovinPrivacySettings.setHasUserConsent(true, ctx);
        //fin asignar Applovin

        //Usaremos ApplovinExtras
        Bundle extras = new AppLovinExtras.Builder().build();
        //fin Usar Applovin Extras


        mAdView = new AdView(ctx);
        // Size and ad unit id must both be set on the AdView before loadAd is called.
        mAdView.setAdSize(AdSize.BANNER);

        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID");
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                try {
                    // Failures are only logged; the banner stays in the layout and no retry is
                    // made.
                    Log.e("Ads","Failed to load ad adview "+loadAdError.zzb().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("Ads","Loaded ad advew");
            }
        });


        // A missing container skips both the addView and the load, so no request is sent.
        LinearLayout contenedor = mirador.findViewById(R.id.adsense);
        if (contenedor != null) {
            // Comprobar si la vista existe
            contenedor.addView(mAdView);
            // Each mediation adapter class is keyed to its own extras bundle, so each network
            // receives its own options.
            AdRequest adRequest = new  AdRequest.Builder()
                    .addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build())
                    .addNetworkExtrasBundle(ApplovinAdapter.class,extras)
                    .build();
            mAdView.loadAd(adRequest);
        }
    }

    public void CargarIntersitial(){

        // A call while a load is in progress or a loaded ad is still waiting to be shown returns
        // without doing anything.
        if (!isLoading){
            isLoading = true;
            MostarIntersial();
        }
    }

    private void MostarIntersial(){
        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
        // Prevent the screen from turning off
        appOptions.setKeepScreenOn(true);
        appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true);
        appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "1");
        //Asignar consentimeinto para applovin
        AppLovinPrivacySettings.setHasUserConsent(true, ctx);
        //fin asignar Applovin

        //Usaremos ApplovinExtras
        Bundle extras = new AppLovinExtras.Builder().build();
        //fin Usar Applovin Extras


        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build())
                .addNetworkExtrasBundle(ApplovinAdapter.class,extras)
                .build();

        // The load is asynchronous: this method returns at once and the result arrives through the
        // callback below.
        InterstitialAd.load(ctx,"ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID",adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Clearing the flag lets the next CargarIntersitial call retry; nulling AdsInter
                // tells callers that no ad is ready.
                isLoading = false;
                MainActivity.AdsInter = null;
                Log.e("Ads","errror "+loadAdError.getMessage());

            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                Log.e("Ads","LOaded ads interstial");
                // The full-screen callback is attached before the ad is published, so it is
                // already in place whenever a caller shows the ad.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){

                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        isLoading = false;
                        MainActivity.AdsInter= null;
                        // The flag was cleared just above; otherwise the gate in CargarIntersitial
                        // would block this reload, which queues a fresh ad after each dismissal.
                        CargarIntersitial();
                    }
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        isLoading = false;
                        // Unlike dismissal, a show failure starts no reload; the next
                        // CargarIntersitial call starts one.
                        MainActivity.AdsInter= null;
                    }
                });

                // isLoading stays true here, so further CargarIntersitial calls are ignored while
                // this ad waits to be shown.
                MainActivity.AdsInter= interstitialAd;
            }
        });

    }
}
