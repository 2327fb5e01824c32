package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/** Whether the tier screens leave out the Plus tier (two tiers: Basic and Premium). */
public class TiersNoPlusTest extends ExperimentTest<TiersNoPlusTest.Group> {

    public enum Group {
        A_CONTROL,
        B_NO_PLUS
    }

    public TiersNoPlusTest() {
        super(ExperimentKey.TIERS_NO_PLUS, Group.class);
    }

    /** The group of this device. */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.TIERS_NO_PLUS);
    }

    public static boolean disablePlusTier() {
        return getGroup() == Group.B_NO_PLUS;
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
