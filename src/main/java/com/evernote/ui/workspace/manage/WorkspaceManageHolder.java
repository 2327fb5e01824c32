/*
 * Wraps one ManageWorkspacePresenter in a public final field that is set once at construction.
 */
package com.evernote.ui.workspace.manage;

public final class WorkspaceManageHolder {
    public final ManageWorkspacePresenter model;

    public WorkspaceManageHolder(ManageWorkspacePresenter manageWorkspacePresenter) {
        this.model = manageWorkspacePresenter;
    }
}
