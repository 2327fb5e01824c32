/*
 * A view that supplies ManageWorkspaceEvent values through MviView.
 */
package com.evernote.ui.workspace.manage

import com.evernote.ui.MviView

interface ManageWorkspaceView : MviView<ManageWorkspaceEvent>
