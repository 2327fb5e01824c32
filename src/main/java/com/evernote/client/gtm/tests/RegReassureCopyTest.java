package com.evernote.client.gtm.tests;

import androidx.annotation.Nullable;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;
import com.obnevio.R;

/**
 * Whether the registration form shows a line that reassures the user (signing up is free, no card
 * is asked for) under its title and above the e-mail field.
 */
public class RegReassureCopyTest extends ExperimentTest<RegReassureCopyTest.Group> {

    public enum Group {
        A_CONTROL,
        B_REASSURE_COPY
    }

    public RegReassureCopyTest() {
        super(ExperimentKey.REG_REASSURE_COPY, Group.class);
    }

    /** The group of this device. */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.REG_REASSURE_COPY);
    }

    /** The reassuring line of this device's group, or null for the control group (no line). */
    @Nullable
    public static Integer getStringId() {
        switch (getGroup()) {
            case B_REASSURE_COPY:
                return R.string.reg_reassure_copy;
            case A_CONTROL:
            default:
                return null;
        }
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
