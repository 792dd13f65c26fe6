package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK, which no registry here serves. */
public class AppLovinSdk {
    private static AppLovinSdk instance;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public void initializeSdk() {
    }
}
