package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/** Whether the landing and registration screens take their cleaned-up layouts. */
public class RegVisualCleanupTest extends ExperimentTest<RegVisualCleanupTest.Group> {

    public enum Group {
        A_CONTROL,
        B_VISUAL_CHANGE
    }

    public RegVisualCleanupTest() {
        super(ExperimentKey.REG_VISUAL_CLEANUP, Group.class);
    }

    /** The group of this device. */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.REG_VISUAL_CLEANUP);
    }

    public static boolean showVisualChange() {
        return getGroup() == Group.B_VISUAL_CHANGE;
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
