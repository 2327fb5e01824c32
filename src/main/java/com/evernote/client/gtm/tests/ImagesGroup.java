package com.evernote.client.gtm.tests;

/** Groups of {@link HvaMsgSeriesImagesExperiment}: the series cards show text only, or images too. */
public enum ImagesGroup {
    A_JUST_TEXT,
    B_IMAGES
}
