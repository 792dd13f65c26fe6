package com.adcolony.sdk;

/** Stand-in for the AdColony SDK, which no registry here serves. */
public class AdColony {
    private static AdColonyRewardListener rewardListener;

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean removeRewardListener() {
        rewardListener = null;
        return true;
    }
}
