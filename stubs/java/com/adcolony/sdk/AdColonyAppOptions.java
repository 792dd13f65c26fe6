package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the AdColony SDK, which no registry here serves. */
public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    private boolean keepScreenOn;
    private final Map<String, Boolean> required = new HashMap<>();
    private final Map<String, String> consent = new HashMap<>();

    public AdColonyAppOptions setKeepScreenOn(boolean keep) {
        keepScreenOn = keep;
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean isRequired) {
        required.put(framework, isRequired);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consentString) {
        consent.put(framework, consentString);
        return this;
    }
}
