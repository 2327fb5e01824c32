/*
 * Routes errors from updating an existing note. A NoteNotFoundException makes it create a new note
 * from the same marker data. Any other error goes to onExcerptHandleException together with the
 * note guid.
 */
package com.obnevio.cyrilin.note.data

import com.obnevio.cyrilin.note.model.CyriLinExtractData
import errors.NoteNotFoundException

/**
 * 对更新笔记时遇到的错误进行处理
 */
private suspend fun CyriLinNoteDataCollector.handleUpdateExistNoteError(
    e: Throwable,
    data: CyriLinExtractData,
    isOnline: Boolean,
    noteGuid: String
) {
    if (e is NoteNotFoundException) {
        createNoteFromMarker(
            data,
            isOnline
        )
    } else {
        onExcerptHandleException(
            data,
            isOnline,
            noteGuid,
            e
        )
    }
}
