/*
 * Spinner listener that stores the picked permission type in activity.privilege, which
 * PublishNotebookRunnable later writes into the business notebook; the share privilege argument is
 * ignored.
 */
package com.evernote.ui.notebook;

import com.evernote.sharing.PermissionsSpinner;

import app.image.NotebookPermissionType;
import app.image.SharePrivilege;

class PublishPermissionListener implements PermissionsSpinner.PermissionListener {

    final NotebookPublishedActivity activity;

    PublishPermissionListener(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionSelected(NotebookPermissionType permi, SharePrivilege sharePrivilege) {
        activity.privilege = permi;
    }
}
