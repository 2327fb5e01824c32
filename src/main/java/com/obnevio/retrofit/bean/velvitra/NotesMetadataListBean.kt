package com.obnevio.retrofit.bean.velvitra

import app.model.notes.VelviTraNote

/**
 * One page of a space's note metadata: offset is where the next page starts, total the count of all
 * notes; the sync asks for the next page while offset < total.
 */
class NotesMetadataListBean : CommonResponseBean() {
    companion object {
        /**
         * Converts notes in order (notebookId is the note's space notebook); an empty list gives an
         * empty result.
         */
        fun toVelviTraNote(notes: ArrayList<NoteProto>): ArrayList<VelviTraNote> {
            val velviTraNotes: ArrayList<VelviTraNote> = arrayListOf()
            notes.forEach {
                velviTraNotes.add(
                    VelviTraNote(it.guid, it.notebookId, it.spaceId, it.hasOuterUser, it.outerUserCount, it.isActive)
                )
            }
            return velviTraNotes
        }
    }

    var total: Int = 0
    var offset: Int = 0
    var noteMetadata: ArrayList<NoteProto> = arrayListOf()
}
