/*
 * View contract that emits CreateWorkspaceEvent values through the MviView base interface.
 */
package com.evernote.ui.workspace.create

import com.evernote.ui.MviView

internal interface CreateWorkspaceView : MviView<CreateWorkspaceEvent> {

}
