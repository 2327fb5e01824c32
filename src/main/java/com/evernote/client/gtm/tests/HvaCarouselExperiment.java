package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;

/** Whether the inspirational cards include the intro card of the high-value-action carousel (InspirationalCards). */
public class HvaCarouselExperiment extends ExperimentTest<HvaCarouselExperiment.Group> {

    public enum Group {
        A_CONTROL,
        B_HVA_CAROUSEL
    }

    public HvaCarouselExperiment() {
        super(ExperimentKey.HVA_CAROUSEL, Group.class);
    }

    @Override
    public Group getDefaultGroup() {
        return Group.A_CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }
}
