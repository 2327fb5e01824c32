/*
 * The same screen as ManageWorkspaceActivity, inflated from the tablet layout instead.
 */
package com.evernote.ui.workspace.manage

import com.obnevio.R

class ManageWorkspaceTabletActivity : ManageWorkspaceActivity() {

    override fun getLayoutId() = R.layout.activity_create_workspace_tablet

}
