package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/** Where the free trial offer shows for a new user: nowhere (control), before the first-launch tour, or after it; the offered groups also show the continue-with-basic link and the free trial card. */
public class FreeTrialPlacementWithBasicExperiment extends ExperimentTest<FreeTrialPlacementWithBasicExperiment.Group> {

    public enum Group {
        A_CONTROL,
        B_BEFORE_FLE,
        C_AFTER_FLE
    }

    public FreeTrialPlacementWithBasicExperiment() {
        super(ExperimentKey.FREE_TRIAL_PLACEMENT, Group.class);
    }

    /** The group of this device. */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.FREE_TRIAL_PLACEMENT);
    }

    public static boolean isControl() {
        return getGroup() == Group.A_CONTROL;
    }

    /** The free trial is offered (either placement). */
    public static boolean isEnabled() {
        return !isControl();
    }

    public static boolean showFreeTrialBeforeFle() {
        return getGroup() == Group.B_BEFORE_FLE;
    }

    public static boolean showFreeTrialAfterFle() {
        return getGroup() == Group.C_AFTER_FLE;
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
