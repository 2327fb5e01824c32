/*
 * Pairs a newly created workspace with its backing notebook, which is kept private.
 */
package com.evernote.database.dao

import app.model3.NotebookModel
import app.model3.WorkspaceModel

data class CreateWorkspaceResult(
    val workspace: WorkspaceModel,
    private val backingNotebook: NotebookModel,
)
