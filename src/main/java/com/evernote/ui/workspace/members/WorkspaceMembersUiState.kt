/*
 * A refresh trigger; the presenter drops repeated triggers whose flag is false.
 */
package com.evernote.ui.workspace.members

data class WorkspaceMembersUiState(
	val forceRefresh: Boolean
)
