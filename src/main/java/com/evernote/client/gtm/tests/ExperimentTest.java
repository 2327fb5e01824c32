package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;

/**
 * A test whose groups are the constants of an enum; {@link com.evernote.client.gtm.ExperimentManager}
 * picks the group of this device.
 */
public abstract class ExperimentTest<G extends Enum<G>> {

    private final ExperimentKey mKey;
    private final Class<G> mGroupClass;

    protected ExperimentTest(ExperimentKey key, Class<G> groupClass) {
        mKey = key;
        mGroupClass = groupClass;
    }

    public ExperimentKey getKey() {
        return mKey;
    }

    public G[] getGroups() {
        return mGroupClass.getEnumConstants();
    }

    /** The group of devices left out of the test or with no remote group. */
    public abstract G getDefaultGroup();

    /** False keeps this device in the default group. */
    public abstract boolean shouldIncludeDeviceInTest();

    /** Resets what the test kept when the device moves to another group; true when something was reset. */
    public abstract boolean clearTestState();
}
