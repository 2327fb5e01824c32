/*
 * Inverse of DaoPredicate: keeps only those items whose isBackingNotebook flag is false.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NotebookWorkspaceItem

object NegatedDaoPredicate : (NotebookWorkspaceItem) -> Boolean {
    override fun invoke(it: NotebookWorkspaceItem): Boolean = !it.isBackingNotebook
}
