package com.adcolony.sdk;

/** Stand-in for the AdColony SDK, which no registry here serves. */
public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";

    public AdColonyAppOptions setKeepScreenOn(boolean keep) {
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean isRequired) {
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consentString) {
        return this;
    }
}
