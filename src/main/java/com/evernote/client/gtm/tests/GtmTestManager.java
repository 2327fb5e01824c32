package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/** Whether the camera hides its LinkedIn option (MultiShotCameraService.hideLinkedIn). */
public class GtmTestManager extends ExperimentTest<GtmTestGroup> {

    public GtmTestManager() {
        super(ExperimentKey.MULTISHOT_HIDE_LINKED_IN, GtmTestGroup.class);
    }

    /** The group of this device. */
    public GtmTestGroup getGroup() {
        return (GtmTestGroup) ExperimentManager.getGroup(getKey());
    }

    @Override
    public GtmTestGroup getDefaultGroup() {
        return GtmTestGroup.A_LINKED_IN;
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
