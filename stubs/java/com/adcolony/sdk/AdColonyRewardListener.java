package com.adcolony.sdk;

/** Stand-in for the AdColony SDK, which no registry here serves. */
public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
