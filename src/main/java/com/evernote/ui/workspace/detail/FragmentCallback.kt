/*
 * Writes each NoteSortOrder it receives into the held fragment's order property, replacing the
 * previous value.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NoteSortOrder

internal class FragmentCallback internal constructor(private val fragment : WorkspaceDetailFragment)
    : (NoteSortOrder) -> Unit {
    override fun invoke(order: NoteSortOrder) {
        fragment.order = order
    }
}
