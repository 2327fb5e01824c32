/*
 * View contract whose UI events are WorkspacesListUiState values read by the presenter.
 */
package com.evernote.ui.workspace.list

import com.evernote.ui.MviView

interface WorkspacesListView : MviView<WorkspacesListUiState>
