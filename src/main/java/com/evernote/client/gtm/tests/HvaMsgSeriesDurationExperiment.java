/*
 * Assigns devices to a DurationGroup in the HVA_MSG_SERIES_DURATION experiment, with A_ONE as the
 * default, and lets callers ask through showTwice whether the enabled group is B_TWO.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

public class HvaMsgSeriesDurationExperiment extends ExperimentTest<DurationGroup> {

    public HvaMsgSeriesDurationExperiment() {
        super(ExperimentKey.HVA_MSG_SERIES_DURATION, DurationGroup.class);
    }

    @Override
    public DurationGroup getDefaultGroup() {
        return DurationGroup.A_ONE;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Devices in the new-user series control group are left out of this experiment.
        return !HvaMsgSeriesNewTest.isControlGroup();
    }

    public static boolean showTwice(){
        return getEnabledGroup() == DurationGroup.B_TWO;
    }

    private static DurationGroup getEnabledGroup(){
        return (DurationGroup) ExperimentManager.getGroup(ExperimentKey.HVA_MSG_SERIES_DURATION);
    }

    @Override
    public boolean clearTestState() {
        return false;
    }
}
