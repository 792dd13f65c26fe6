/*
 * Shows a rewarded ad and, once the user has watched it, requests a server for key. It is run as
 * an AlertInterface by DialogProgress. InBackground posts the ad load to the UI thread and blocks
 * the worker thread until a load callback fires. InForeground then either shows the loaded ad or,
 * if loading failed, starts AlertIntersital as a fallback. The load callbacks and InForeground
 * share state and loadedAd. The show callbacks share completedSee and isAdmob, and they decide
 * whether a uigetServer request is started through another DialogProgress.
 */
package ixveto.com.socksip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ixveto.com.socksip.utils.AlertInterface;
import ixveto.william.revssl.R;

public class AlertAds extends AlertDialog.Builder implements AlertInterface {
    private Activity activity;
    private RewardedAd loadedAd;
    private String key;
    /**
     * Starts true and is cleared only by the AdColony reward listener. After that listener has
     * run, the dismiss callback only logs and leaves the server request to that listener.
     */
    private boolean isAdmob=true;
    /**
     * Set only by the earned-reward listener passed to show. On dismissal, the server request
     * starts only if it is true.
     */
    private boolean completedSee=false;
    public AlertAds(Activity context, String key) {
        super(context);
        activity=context;
        this.key=key;
    }

    /**
     * Stays NOTHING until a load callback sets SUCESS or FAIL. InForeground treats NOTHING the
     * same as FAIL.
     */
    STATE state= STATE.NOTHING;
    @Override
    public void InBackground() {
        // Consent and privacy options are set on the mediation networks before the request is
        // built, so the request carries them.
        AdColonyAppOptions options = AdColonyMediationAdapter.getAppOptions();
        options.setKeepScreenOn(true);
        options.setPrivacyFrameworkRequired("GDPR", true);
        options.setPrivacyConsentString("GDPR", "1");
        AppLovinPrivacySettings.setHasUserConsent(true,activity);
        AppLovinExtras.Builder extraBuilder = new AppLovinExtras.Builder();
        Bundle bundle = extraBuilder.build();
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(ApplovinAdapter.class, bundle)
                .addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build())
                .build();
        // Used as a one-shot signal. Each load callback puts one byte, and take() waits for either
        // callback. The byte value itself is never read.
        BlockingQueue<Byte> loadDone=new LinkedBlockingQueue<>();
        // The load runs on the UI thread while this thread waits in take(). For that reason
        // InBackground must not be called on the UI thread, and DialogProgress calls it from
        // doInBackground.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedAd.load(activity, "YOUR_REWARDED_AD_UNIT_ID",
                        request, new RewardedAdLoadCallback(){
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                state=STATE.FAIL;
                                try {
                                    loadDone.put(((byte) 1));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                super.onAdLoaded(rewardedAd);
                                 loadedAd=rewardedAd;
                                 state= STATE.SUCESS;
                                try {
                                    loadDone.put(((byte) 2));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        try {
            // If the wait is interrupted, this returns with state possibly still NOTHING, and
            // InForeground then takes the fallback path.
            loadDone.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void InForeground() {
        // When no ad is loaded, an AlertIntersital is run through its own DialogProgress, and
        // nothing here is shown.
        if(state.equals(STATE.FAIL)||state.equals(STATE.NOTHING)){
            AlertIntersital alertIntersital=new AlertIntersital(key,activity);
            DialogProgress dialogProgress = new DialogProgress(activity, alertIntersital);
            dialogProgress.setMessage("Try laoding intertisial");
            dialogProgress.execute();
            return;
        }
        Log.e("reward",loadedAd.getResponseInfo().getMediationAdapterClassName());
        // The callback is attached before show so that dismissal is always observed. The server
        // request starts only when the reward was earned and the AdColony listener has not cleared
        // isAdmob.
        loadedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if(isAdmob){
                    if(completedSee) {
                        uigetServer ug=new uigetServer(key,activity);
                        DialogProgress dialogProgress = new DialogProgress(activity, ug);
                        dialogProgress.setMessage(activity.getString(R.string.less));
                        dialogProgress.execute();

                    }else{
                        ShowToasMessage("Please complete video ad");
                    }
                }else{
                    Log.e("reward","Not admob or applovin video ad");
                }
            }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
            }
        });
        loadedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                completedSee=true;
            }
        });
        // When the AdColony adapter served the ad, AdColony's reward listener is replaced. It
        // clears isAdmob and starts the server request itself only when the reward reports
        // success.
        if(loadedAd.getResponseInfo().getMediationAdapterClassName()!=null){
            if(loadedAd.getResponseInfo().getMediationAdapterClassName().equals("com.jirbo.adcolony.AdColonyAdapter")){
                AdColony.removeRewardListener();
                AdColony.setRewardListener(new AdColonyRewardListener() {
                    @Override
                    public void onReward(AdColonyReward adColonyReward) {
                        Log.e("reward","show video 2");
                        isAdmob=false;
                        if (adColonyReward.success()) {
                            try{
                                uigetServer ug=new uigetServer(key,activity);
                                DialogProgress dialogProgress = new DialogProgress(activity, ug);
                                dialogProgress.setMessage(activity.getString(R.string.less));
                                dialogProgress.execute();
                            }catch (Exception e){
                                ShowToasMessage(e.getMessage());
                            }
                        }else {
                            ShowToasMessage("Please complete watch video ad");
                        }
                    }
                });
            }
        }
    }
    private void ShowToasMessage(String sms){
        Toast.makeText(activity, sms, Toast.LENGTH_LONG).show();
    }

    enum STATE{
        NOTHING,SUCESS,FAIL
    }
}
