/*
 * Combines the latest context string and refresh flag into one list UI state, leaving its middle
 * field empty.
 */
package com.evernote.ui.workspace.list

internal object StateCombiner : io.reactivex.functions.BiFunction<String, Boolean, WorkspacesListUiState> {
    override fun apply(context: String, forceRefresh: Boolean): WorkspacesListUiState = WorkspacesListUiState(context, "", forceRefresh)

}
