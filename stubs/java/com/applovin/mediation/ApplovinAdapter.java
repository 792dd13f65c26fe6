package com.applovin.mediation;

/** Stand-in for the AppLovin SDK, which no registry here serves. */
public class ApplovinAdapter {
}
