package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/** Whether the tier explanation highlights the device-limit feature when no other feature is highlighted. */
public class TiersDeviceFeatureHighlightTest extends ExperimentTest<TiersDeviceFeatureHighlightTest.Group> {

    public enum Group {
        A_CONTROL,
        B_DEVICE_FEATURE_HIGHLIGHT
    }

    public TiersDeviceFeatureHighlightTest() {
        super(ExperimentKey.TIERS_DEVICE_FEATURE_HIGHLIGHT, Group.class);
    }

    /** The group of this device. */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.TIERS_DEVICE_FEATURE_HIGHLIGHT);
    }

    public static boolean showDeviceFeatureHighlight() {
        return getGroup() == Group.B_DEVICE_FEATURE_HIGHLIGHT;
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
