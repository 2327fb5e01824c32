package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;

/**
 * How long the launch waits for the remote experiment allocation: the control group does not wait,
 * the other group waits for it (see HomeActivity).
 */
public class RegAllocationTimeoutExperiment extends ExperimentTest<RegAllocationTimeoutExperiment.Group> {

    public enum Group {
        A_CONTROL,
        B_WAIT_FOR_ALLOCATION
    }

    public RegAllocationTimeoutExperiment() {
        super(ExperimentKey.REGISTRATION_ALLOCATION_TIMEOUT, Group.class);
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
