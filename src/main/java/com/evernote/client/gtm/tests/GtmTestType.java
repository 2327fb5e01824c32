package com.evernote.client.gtm.tests;

/** Groups of {@link GtmTestSet}: the offline upsell's action opens the upgrade carousel, or a free trial. */
public enum GtmTestType {
    A_UPGRADE,
    B_FREE_TRIAL
}
