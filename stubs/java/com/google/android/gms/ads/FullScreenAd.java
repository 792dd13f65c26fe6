package com.google.android.gms.ads;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Stand-in for the Google Mobile Ads SDK, which no registry here serves. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    /** The ad ends at once: a rewarded one earns its reward first, then it is dismissed. */
    protected void present(Activity activity, OnUserEarnedRewardListener reward) {
        System.out.println("[ad] " + getClass().getSimpleName() + " shown");
        if (reward != null) reward.onUserEarnedReward(new RewardItem());
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
