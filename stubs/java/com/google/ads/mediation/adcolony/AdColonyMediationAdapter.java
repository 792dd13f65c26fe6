package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

/** Stand-in for the AdColony mediation adapter, which no registry here serves. */
public class AdColonyMediationAdapter {
    private static final AdColonyAppOptions options = new AdColonyAppOptions();

    public static AdColonyAppOptions getAppOptions() {
        return options;
    }
}
