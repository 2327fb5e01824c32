/*
 * Callback taking an Int that ignores it and opens the fragment's cover list.
 */
package com.obnevio.everhub.fragment

internal class NoteEditRefreshAction(private val fragment: EverHubNoteEditFragment) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        fragment.openCoverList()
    }
}
