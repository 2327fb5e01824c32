/*
 * Declares the two workspace flags and access to the test preference set.
 */
package com.evernote.preferences

import com.evernote.AppPrefs

interface WorkspacePreferenceSet {
    val hasNewWorkspaces: AppPrefs.BooleanPref
    val shouldShowWorkspacesTooltip: AppPrefs.BooleanPref
    fun test(): CollectPreferenceSet
}
