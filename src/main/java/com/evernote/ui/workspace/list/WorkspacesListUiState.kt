/*
 * One view event: search context, typed text and a forced-refresh flag.
 */
package com.evernote.ui.workspace.list

data class WorkspacesListUiState(
    val context: String,
    val enteredText: CharSequence,
    val forceRefresh: Boolean
) {
    /**
     * forceRefresh on the next event counts as a change even if nothing else differs.
     */
    fun isDifferentFrom(nextState: WorkspacesListUiState): Boolean =
        when {
            nextState.forceRefresh -> true
            context != nextState.context -> true
            enteredText != nextState.enteredText -> true
            else -> false
        }
}
