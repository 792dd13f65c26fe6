package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK, which no registry here serves. */
public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
