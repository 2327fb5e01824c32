/*
 * Provides the default WorkspaceFlags object: the new-workspace flag starts off, the tooltip flag
 * starts on, each under a fixed preference key, and test() returns CollectFlagsDefaults.
 */
package com.evernote.prefs

import com.evernote.AppPrefs.BooleanPref
import com.evernote.AppPrefs.StringPref

object WorkspaceFlagsDefaults : WorkspaceFlags {
    override val hasNewWorkspaces = BooleanPref("HAS_NEW_WORKSPACES", false)
    override val shouldShowWorkspacesTooltip =
        BooleanPref("SHOULD_SHOW_WORKSPACES_TOOLTIP", true)

    private val searchContextBytesInfo = StringPref("SEARCH_CONTEXT_BYTES_INFO", null)


    override fun test(): CollectFlags = CollectFlagsDefaults
}
