package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/** The look of the upsell screens: the control, the clean one, or the clean one without the tier tracks. */
public class TiersVisualChangesTest extends ExperimentTest<TiersVisualChangesTest.Group> {

    public enum Group {
        A_CONTROL,
        B_UPSELLS_CLEAN,
        C_UPSELLS_NO_TRACKS
    }

    public TiersVisualChangesTest() {
        super(ExperimentKey.TIERS_VISUAL_CHANGES, Group.class);
    }

    /** The group of this device. */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.TIERS_VISUAL_CHANGES);
    }

    public static boolean showUpsellsClean() {
        return getGroup() == Group.B_UPSELLS_CLEAN;
    }

    public static boolean showUpsellsNoTracks() {
        return getGroup() == Group.C_UPSELLS_NO_TRACKS;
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
