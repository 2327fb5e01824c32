package com.evernote.client.gtm.tests;

import android.content.Context;
import android.provider.Settings;

import com.evernote.android.experiment.ExperimentGroup;
import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;
import com.evernote.client.gtm.GtmManager;

/**
 * The split-test screen's view of one GTM test (ExperimentManager's test of a key): its groups, the
 * group of this device, the group set by hand, and the device's hash and bucket for the test.
 */
public final class BaseTest {

    private final ExperimentKey key;
    private final ExperimentTest<?> test;

    private BaseTest(ExperimentKey key, ExperimentTest<?> test) {
        this.key = key;
        this.test = test;
    }

    /** The test of the key, null when the key is a plain value and no test. */
    public static BaseTest of(ExperimentKey key) {
        ExperimentTest<?> test = ExperimentManager.findTest(key);
        return test == null ? null : new BaseTest(key, test);
    }

    /** A test the remote configuration names no group for: the device stays with its own (local) allocation. */
    public static boolean isV2Test(ExperimentKey key) {
        return ExperimentManager.findTest(key) != null && GtmManager.getInstance().getValue(key) == null;
    }

    public String getTestIdAsString() {
        return key.getKey();
    }

    public Enum<?>[] getTestGroups() {
        return test.getGroups();
    }

    public String[] getGroupNamesArray() {
        Enum<?>[] groups = test.getGroups();
        String[] names = new String[groups.length];
        for (int i = 0; i < groups.length; i++) {
            names[i] = groups[i] instanceof ExperimentGroup ? ((ExperimentGroup) groups[i]).getGroupName() : groups[i].name();
        }
        return names;
    }

    public String getGroupNames() {
        return String.join(", ", getGroupNamesArray());
    }

    /** The device's hash for this test: from its Android id and the test id (never the app's version code). */
    public int getTestHash(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return ((deviceId == null ? "" : deviceId) + ":" + getTestIdAsString()).hashCode() & Integer.MAX_VALUE;
    }

    /** The device's bucket (0-99) for this test. */
    public int getTestBucket(Context context) {
        return getTestHash(context) % 100;
    }

    /** The hash above leaves the app's version code out, so the bucket stays across updates. */
    public boolean useVersionCodeInBucketCalculation() {
        return false;
    }

    /** The device's group: with the group set by hand taken into account, or without it (the natural group). */
    public Enum<?> getEnabledTestGroup(boolean withOverride) {
        return withOverride ? ExperimentManager.getGroup(key) : ExperimentManager.getNaturalGroup(key);
    }

    public boolean shouldIncludeDeviceInTest() {
        return test.shouldIncludeDeviceInTest();
    }

    public boolean isGroupOverridden() {
        return ExperimentManager.getOverrideGroupName(key) != null;
    }

    public String getOverrideGroup() {
        return ExperimentManager.getOverrideGroupName(key);
    }

    /** Sets the group by hand; an empty name clears it. */
    public void setOverrideGroup(String groupName) {
        ExperimentManager.setOverrideGroupName(key, groupName == null || groupName.isEmpty() ? null : groupName);
    }

    public void clearGroupOverride() {
        ExperimentManager.setOverrideGroupName(key, null);
    }

    public void clearSavedTest() {
        ExperimentManager.clearSavedTest(key);
    }
}
