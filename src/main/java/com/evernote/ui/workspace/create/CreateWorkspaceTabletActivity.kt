/*
 * Reuses the workspace-creation activity unchanged, except that it inflates a tablet layout.
 */
package com.evernote.ui.workspace.create

import com.obnevio.R

class CreateWorkspaceTabletActivity : CreateWorkspaceActivity() {
    override fun getLayoutId() = R.layout.activity_create_workspace_tablet
}
