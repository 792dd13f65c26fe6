package com.google.android.gms.ads.rewarded;

/** Stand-in for the Google Mobile Ads SDK, which no registry here serves. */
public class RewardItem {
}
