package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/** Where the offline notebook offer shows: the create-notebook dialog, a prompt after a notebook is created, or the empty note list. */
public class OfflineNotebooksTest extends ExperimentTest<OfflineNotebooksTest.Group> {

    public enum Group {
        A_CONTROL,
        B_SHOW_ON_CREATE_DIALOG,
        C_PROMPT_AFTER_CREATION,
        D_SHOW_ON_EMPTY_STATE
    }

    public OfflineNotebooksTest() {
        super(ExperimentKey.OFFLINE_NOTEBOOKS, Group.class);
    }

    /** The group of this device. */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.OFFLINE_NOTEBOOKS);
    }

    public static boolean isShowOnCreateDialog() {
        return getGroup() == Group.B_SHOW_ON_CREATE_DIALOG;
    }

    public static boolean isPromptAfterCreation() {
        return getGroup() == Group.C_PROMPT_AFTER_CREATION;
    }

    public static boolean isShowOnEmptyState() {
        return getGroup() == Group.D_SHOW_ON_EMPTY_STATE;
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
