package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which no registry here serves. */
public class ResponseInfo {
    /** No mediation network serves the stand-in's ads. */
    public String getMediationAdapterClassName() {
        return null;
    }
}
