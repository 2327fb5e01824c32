/*
 * Pairs a workspace model with a guid, model first, both passed through unchanged.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction
import app.model3.WorkspaceModel

object ModelGuidPairer : BiFunction<WorkspaceModel, String, Pair<WorkspaceModel, String>>{
    override fun apply(model: WorkspaceModel, guid: String) = Pair(model, guid)
}
