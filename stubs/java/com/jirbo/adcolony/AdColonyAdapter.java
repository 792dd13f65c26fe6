package com.jirbo.adcolony;

/** Stand-in for the AdColony SDK, which no registry here serves. */
public class AdColonyAdapter {
}
