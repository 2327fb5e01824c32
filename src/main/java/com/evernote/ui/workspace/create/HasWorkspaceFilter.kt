package com.evernote.ui.workspace.create

/**
 * Determines if the workspace is currently created
 */
internal object HasWorkspaceFilter : (CreateWorkspaceState) -> Boolean {
    /**
     * False until a create result reaches the state. Error states also have a null workspace.
     */
    override fun invoke(state: CreateWorkspaceState): Boolean {
        return state.workspace != null
    }
}
