package com.obnevio.ralverix.database

import fs.u_2
import fs.v_2

class NoteBookSaveSubscriber(private val noteBookGuid: String,
                             private val value: Int,
                             private val text: String,
                             private val time: Long)
    :v_2<Boolean> {

    override fun subscribe(emitter: u_2<Boolean>) {
        // Saves time as the latest time for this notebook, value and text. true is emitted once
        // the call returns, without checking the write.
        RalveRixNotebookDatabase.insertOrUpdatePageLatestTime(noteBookGuid, value, text,
                time)
        emitter.onNext(true)
        emitter.onComplete()
    }
}
