package com.evernote.client.gtm.tests;

/** Groups of {@link GtmTestStore}: the offline upsell's title is the emotional copy, or the offline headline. */
public enum GtmTestVariant {
    A_EMOTIONAL_COPY,
    B_HEADLINE_COPY
}
