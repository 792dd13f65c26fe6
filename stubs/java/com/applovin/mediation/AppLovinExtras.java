package com.applovin.mediation;

import android.os.Bundle;

/** Stand-in for the AppLovin SDK, which no registry here serves. */
public class AppLovinExtras {
    public static class Builder {
        public Bundle build() {
            return new Bundle();
        }
    }
}
