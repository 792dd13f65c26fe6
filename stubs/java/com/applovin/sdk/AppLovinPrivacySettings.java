package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK, which no registry here serves. */
public class AppLovinPrivacySettings {
    private static boolean userConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        userConsent = consent;
    }
}
