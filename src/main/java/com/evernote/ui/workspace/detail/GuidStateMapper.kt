/*
 * Maps a dashboard url to an online WorkspaceDashboardState for the guid fixed at construction.
 */
package com.evernote.ui.workspace.detail

class GuidStateMapper(private val guid: String) : (String) -> WorkspaceDashboardState {
    override fun invoke(it: String): WorkspaceDashboardState =
            WorkspaceDashboardState(guid = guid, url = it, online = true)

}
