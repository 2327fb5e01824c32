/*
 * Snapshot of a member search: progress flag, loaded avatars, optional error; empty starts in
 * progress.
 */
package com.evernote.ui.workspace.members

import com.evernote.ui.avatar.AvatarEntry

data class WorkspaceMembersState(
	val inProgress: Boolean,
	val results: List<AvatarEntry>,
	val error: String?
) {
	companion object {
		val empty: WorkspaceMembersState = WorkspaceMembersState(true, emptyList(), null)
	}
}
