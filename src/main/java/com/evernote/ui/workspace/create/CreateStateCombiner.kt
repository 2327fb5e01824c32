package com.evernote.ui.workspace.create

import com.evernote.database.dao.CreateWorkspaceResult
import io.reactivex.functions.BiFunction
import query.OptionalValue

object CreateStateCombiner : BiFunction<Boolean, OptionalValue<CreateWorkspaceResult>, CreateWorkspaceState> {
    /**
     * Maps to Create state from whether the create button is enabled and whether a new [Workspace]
     * has been created
     */
    override fun apply(enabled: Boolean, workspaceOption: OptionalValue<CreateWorkspaceResult>): CreateWorkspaceState {
        // An empty optional gives a null workspace. The error slot is always null on this path, so
        // only ErrorToStateMapper sets it.
        return CreateWorkspaceState(enabled, workspaceOption.orNull()?.workspace, null)
    }

}
