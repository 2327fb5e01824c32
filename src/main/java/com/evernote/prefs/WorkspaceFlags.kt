/*
 * Declares the workspace-related boolean preferences and gives access to the Collect test flags
 * through test().
 */
package com.evernote.prefs

import com.evernote.AppPrefs.BooleanPref

interface WorkspaceFlags {
    fun test(): CollectFlags
    val hasNewWorkspaces: BooleanPref
    val shouldShowWorkspacesTooltip: BooleanPref
}
