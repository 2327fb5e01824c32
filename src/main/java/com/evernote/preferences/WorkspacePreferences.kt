/*
 * Singleton behind the workspace flags: the new-workspaces flag defaults to false and the tooltip
 * flag to true.
 */
package com.evernote.preferences

import com.evernote.AppPrefs

object WorkspacePreferences : WorkspacePreferenceSet {
    override val hasNewWorkspaces = AppPrefs.BooleanPref("HAS_NEW_WORKSPACES", false)

    override val shouldShowWorkspacesTooltip =
        AppPrefs.BooleanPref("SHOULD_SHOW_WORKSPACES_TOOLTIP", true)

    private val searchContextBytesInfo = AppPrefs.StringPref("SEARCH_CONTEXT_BYTES_INFO", null)

    /**
     * Always returns the CollectPreferences singleton.
     */
    override fun test(): CollectPreferenceSet {
        return CollectPreferences
    }
}
