package com.jirbo.adcolony;

import android.os.Bundle;

/** Stand-in for the AdColony SDK, which no registry here serves. */
public class AdColonyBundleBuilder {
    public static Bundle build() {
        return new Bundle();
    }
}
