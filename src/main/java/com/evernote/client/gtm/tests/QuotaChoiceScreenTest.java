package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/** Whether a user out of upload quota gets the choice screen. */
public class QuotaChoiceScreenTest extends ExperimentTest<QuotaChoiceScreenTest.Group> {

    public enum Group {
        A_CONTROL,
        B_CHOICE_SCREEN
    }

    public QuotaChoiceScreenTest() {
        super(ExperimentKey.QUOTA_CHOICE_SCREEN, Group.class);
    }

    /** The group of this device. */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.QUOTA_CHOICE_SCREEN);
    }

    public static boolean showChoiceScreen() {
        return getGroup() == Group.B_CHOICE_SCREEN;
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
