package com.adcolony.sdk;

/** Stand-in for the AdColony SDK, which no registry here serves. */
public class AdColonyReward {
    public boolean success() {
        return true;
    }
}
