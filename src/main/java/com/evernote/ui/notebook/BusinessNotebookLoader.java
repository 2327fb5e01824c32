/*
 * Runnable that copies a loaded business notebook's description and privilege into the publish
 * screen, keeping activity.privilege and the permissions spinner in step, and then marks the
 * screen loaded.
 */
package com.evernote.ui.notebook;

import com.evernote.util.EditTextUtil;

import datatypes.BusinessNotebook;
import app.image.Notebook;

class BusinessNotebookLoader implements Runnable {

    final NotebookPublishedActivity activity;

    BusinessNotebookLoader(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Dialogs are removed first, so they close even when there is no notebook or business part
        // to show and loaded stays false.
        activity.betterRemoveAllDialogs();
        Notebook notebook = activity.businessNotebook;
        if (notebook == null) {
            return;
        }
        BusinessNotebook businessNotebook = notebook.getBusinessNotebook();
        if (businessNotebook == null) {
            return;
        }
        EditTextUtil.setText(activity.descriptionEditText, businessNotebook.getNotebookDescription());
        activity.privilege = businessNotebook.getPrivilege();
        activity.permissionsSpinner.setSelectedPermission(activity.privilege);
        activity.loaded = true;
    }
}
