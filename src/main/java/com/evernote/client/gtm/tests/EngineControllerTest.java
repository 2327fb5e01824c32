package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/** Whether the message engines (GnomeEngine) may start on this device; the control group lets them. */
public class EngineControllerTest extends ExperimentTest<EngineControllerTest.Group> {

    public enum Group {
        A_CONTROL,
        B_ENGINES_DISABLED
    }

    public EngineControllerTest() {
        super(ExperimentKey.ENGINE_CONTROLLER, Group.class);
    }

    /** The group of this device. */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.ENGINE_CONTROLLER);
    }

    public static boolean enginesAllowedToInitialize() {
        return getGroup() != Group.B_ENGINES_DISABLED;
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
