package com.evernote.client.gtm.tests;

/** Groups of {@link GtmTestManager}: the camera offers LinkedIn, or hides it. */
public enum GtmTestGroup {
    A_LINKED_IN,
    B_NO_LINKED_IN
}
