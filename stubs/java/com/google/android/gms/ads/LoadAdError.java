package com.google.android.gms.ads;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Google Mobile Ads SDK, which no registry here serves. */
public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }

    public JSONObject zzb() throws JSONException {
        return new JSONObject().put("Message", getMessage());
    }
}
