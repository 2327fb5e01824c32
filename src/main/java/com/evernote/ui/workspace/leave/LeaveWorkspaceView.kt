/*
 * Marks the leave dialog as an MVI view that emits LeaveWorkspaceEvent values.
 */
package com.evernote.ui.workspace.leave

import com.evernote.ui.MviView

interface LeaveWorkspaceView : MviView<LeaveWorkspaceEvent>
