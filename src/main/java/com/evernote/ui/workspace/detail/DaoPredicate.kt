/*
 * Predicate that keeps only those notebook workspace items whose isBackingNotebook flag is true.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NotebookWorkspaceItem

object DaoPredicate : (NotebookWorkspaceItem) -> Boolean {
    override fun invoke(it: NotebookWorkspaceItem): Boolean = it.isBackingNotebook
}
