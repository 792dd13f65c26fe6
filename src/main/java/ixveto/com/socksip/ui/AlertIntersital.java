/*
 * Loads and shows a rewarded interstitial ad as the fallback that AlertAds starts when its
 * rewarded ad fails. It follows the same two-phase pattern under DialogProgress. InBackground
 * posts the load to the UI thread and blocks until a callback signals the queue. InForeground
 * shows the ad, or shows an error toast if nothing loaded. Only a dismissal after the
 * earned-reward callback runs uigetServer with the same key through a new DialogProgress.
 */
package ixveto.com.socksip.ui;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ixveto.com.socksip.utils.AlertInterface;
import ixveto.william.revssl.R;

public class AlertIntersital extends AdListener implements AlertInterface {
    private String key;
    private Activity ctx;
    private RewardedInterstitialAd loadedAd;
    public AlertIntersital(String key, Activity ctx) {
         this.key=key;
         this.ctx=ctx;
    }
    /**
     * Written by the load callbacks on the UI thread and read in InForeground. It stays NOTHING if
     * the wait is interrupted before a callback fires.
     */
    private STATE state=STATE.NOTHING;
    /**
     * Set only when the user earns the reward. The dismiss callback reads it to choose between
     * requesting a server and showing a reminder toast.
     */
    private boolean isRewarded=false;
    @Override
    public void InBackground() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Both callbacks put the same byte, so take() only marks that loading ended. The outcome
        // is read from state.
        BlockingQueue<Byte> loadDone=new LinkedBlockingQueue<>();
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedInterstitialAd.load(ctx, "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID",
                        adRequest, new RewardedInterstitialAdLoadCallback(){
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                Log.e("Ads",loadAdError.toString());
                                state=STATE.FAIL;
                                try {
                                    loadDone.put((byte) 1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                                super.onAdLoaded(rewardedInterstitialAd);
                                state=STATE.SUCESS;
                                loadedAd=rewardedInterstitialAd;
                                try {
                                    loadDone.put((byte)1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        try {
            // Blocks the worker thread until a callback fires. Without this wait, InForeground
            // could run while state is still NOTHING.
            loadDone.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void InForeground() {
        if(state.equals(STATE.FAIL)||state.equals(STATE.NOTHING)){
            ShowToasMessage("Error cannot load Ad please try again later");
        }else{
            // The callback is attached before show so that the dismissal after the ad is seen.
            loadedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Dismissing before the reward is earned only shows a toast. No server request
                    // is made and the ad is not loaded again.
                    if(isRewarded){
                        uigetServer ug=new uigetServer(key,ctx);
                        DialogProgress dialogProgress = new DialogProgress(ctx, ug);
                        dialogProgress.setMessage(ctx.getString(R.string.less));
                        dialogProgress.execute();
                    }else {
                        ShowToasMessage("Error please finish viewing the ad, thank you.");
                    }
                }
            });
            loadedAd.show(ctx, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    isRewarded=true;
                }
            });
        }
    }
    private void ShowToasMessage(String sms){
        Toast.makeText(ctx, sms, Toast.LENGTH_LONG).show();
    }
    enum STATE{
        NOTHING,SUCESS,FAIL
    }
}
