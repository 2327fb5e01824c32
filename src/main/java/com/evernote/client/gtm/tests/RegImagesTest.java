package com.evernote.client.gtm.tests;

import androidx.annotation.DrawableRes;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;
import com.obnevio.R;

/**
 * Whether the cleaned-up landing screen shows an illustration above its buttons (the text then sits
 * at the bottom) or text only, centred (the control group).
 */
public class RegImagesTest extends ExperimentTest<RegImagesTest.Group> {

    public enum Group {
        A_CONTROL,
        B_ILLUSTRATION
    }

    public RegImagesTest() {
        super(ExperimentKey.REG_IMAGES, Group.class);
    }

    /** The group of this device. */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.REG_IMAGES);
    }

    public static boolean isControlGroup() {
        return getGroup() == Group.A_CONTROL;
    }

    /** The illustration of this device's group; the control group shows none (0). */
    @DrawableRes
    public static int getImageDrawableId() {
        switch (getGroup()) {
            case B_ILLUSTRATION:
                return R.drawable.reg_landing_illustration;
            case A_CONTROL:
            default:
                return 0;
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
