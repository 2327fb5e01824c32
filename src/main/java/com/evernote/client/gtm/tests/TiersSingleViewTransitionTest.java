package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/** Whether the tier carousel animates its move to the single-tier view. */
public class TiersSingleViewTransitionTest extends ExperimentTest<TiersSingleViewTransitionTest.Group> {

    public enum Group {
        A_CONTROL,
        B_TRANSITION_ANIMATION
    }

    public TiersSingleViewTransitionTest() {
        super(ExperimentKey.TIERS_SINGLE_VIEW_TRANSITION, Group.class);
    }

    /** The group of this device. */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.TIERS_SINGLE_VIEW_TRANSITION);
    }

    public static boolean doTransitionAnimation() {
        return getGroup() == Group.B_TRANSITION_ANIMATION;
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
