package com.adcolony.sdk;

/**
 * Stand-in for the AdColony SDK, which no registry here serves. No ad is served through AdColony
 * here, so no reward listener is ever called.
 */
public class AdColony {
    public static boolean setRewardListener(AdColonyRewardListener listener) {
        return true;
    }

    public static boolean removeRewardListener() {
        return true;
    }
}
