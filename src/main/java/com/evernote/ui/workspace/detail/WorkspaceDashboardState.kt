/*
 * Immutable snapshot of the dashboard screen: workspace guid, optional url, online flag and
 * optional error.
 */
package com.evernote.ui.workspace.detail

data class WorkspaceDashboardState(
        val guid: String,
        val url: String? = null,
        val online: Boolean = false,
        val error: Throwable? = null
)
