/*
 * Receives a value from an Rx stream and starts moving one note into a space with the shared
 * request client. It reports through a VelviTraMoveToPersonalCallback built on this object, which
 * gives that callback access to the fragment, guids and shared maps held in the fields. When the
 * received value equals spaceId, the note goes through moveNotesToNotebook, which requires
 * notebookGuid to be non-null. Otherwise updateNoteElement is called and notebookGuid is passed on
 * even when it is null.
 */
package com.evernote.ui

import android.text.TextUtils
import com.obnevio.velvitra.request.VelvitraRequests
import io.reactivex.functions.Consumer
import java.util.HashMap

internal class MoveNoteToSpaceCallback(
    @JvmField val fragment: NoteListFragment,
    @JvmField val noteId: String,
    @JvmField val spaceId: String,
    @JvmField val notebookGuid: String?,
    /** Shared by the callbacks of one move: each records its note's outcome here under the note's guid. */
    @JvmField val shouldMoveList: HashMap<String, Boolean>,
    @JvmField val sharedGuid: String,
    @JvmField val resultMap: HashMap<*, *>
) : Consumer<String> {

    override fun accept(commonFrom: String) {
        NoteListFragment.LOG.info(
            "coop_space: start to move note from personal notebook to co_space. noteId : $noteId",
            null
        )
        // Create the shared request instance on first use
        if (VelvitraRequests.getInstance() == null) {
            synchronized(VelvitraRequests::class.java) {
                VelvitraRequests.setInstance(VelvitraRequests())
            }
        }
        val requests = VelvitraRequests.getInstance()!!
        // One callback per accepted value; it receives this object rather than the individual
        // fields.
        val callback = VelviTraMoveToPersonalCallback(this)
        // TextUtils.equals is null-tolerant and compares contents, so a space id equal in value
        // but not identical still picks the first branch.
        if (TextUtils.equals(commonFrom, spaceId)) {
            requests.moveNotesToNotebook(
                spaceId, arrayOf(noteId), notebookGuid!!,
                callback
            )
        } else requests.updateNoteElement(
            spaceId, noteId, notebookGuid,
            callback
        )
    }
}
