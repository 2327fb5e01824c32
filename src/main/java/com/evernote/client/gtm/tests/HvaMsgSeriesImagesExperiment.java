/*
 * Assigns devices to an ImagesGroup in the HVA_MSG_SERIES_IMAGES experiment, with A_JUST_TEXT as
 * the default; showImages reports whether the enabled group is B_IMAGES.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/**
 * whether to show control with text-only or images in messages
 */
public class HvaMsgSeriesImagesExperiment extends ExperimentTest<ImagesGroup> {

    public HvaMsgSeriesImagesExperiment() {
        super(ExperimentKey.HVA_MSG_SERIES_IMAGES, ImagesGroup.class);
    }

    @Override
    public ImagesGroup getDefaultGroup() {
        return ImagesGroup.A_JUST_TEXT;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Only devices outside the new-user series control group take part, which is the same rule
        // the duration experiment uses.
        return !HvaMsgSeriesNewTest.isControlGroup();
    }

    public static boolean showImages(){
        return getEnabledGroup() == ImagesGroup.B_IMAGES;
    }

    private static ImagesGroup getEnabledGroup(){
        return (ImagesGroup) ExperimentManager.getGroup(ExperimentKey.HVA_MSG_SERIES_IMAGES);
    }

    @Override
    public boolean clearTestState() {
        return false;
    }
}
