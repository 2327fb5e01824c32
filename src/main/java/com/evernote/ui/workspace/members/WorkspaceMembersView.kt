/*
 * View contract whose events the presenter reads as WorkspaceMembersUiState refresh triggers.
 */
package com.evernote.ui.workspace.members

import com.evernote.ui.MviView

interface WorkspaceMembersView : MviView<WorkspaceMembersUiState>
