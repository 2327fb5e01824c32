package com.evernote.client.gtm.tests;

/** Groups of {@link HvaMsgSeriesDurationExperiment}: the card series is shown once or twice. */
public enum DurationGroup {
    A_ONE,
    B_TWO
}
