package com.evernote.ui.workspace.detail

import js.c_2
import app.model3.WorkspaceModel

object ModelGuidPairer : c_2<WorkspaceModel, String, Pair<WorkspaceModel, String>>{
    /**
     * Pairs the model with the guid; neither value is changed.
     */
    override fun apply(model: WorkspaceModel, guid: String) = Pair(model, guid)
}
