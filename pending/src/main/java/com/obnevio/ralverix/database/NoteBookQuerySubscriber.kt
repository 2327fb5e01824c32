package com.obnevio.ralverix.database

import fs.u_2
import fs.v_2

class NoteBookQuerySubscriber(private val noteBookGuid: String,
                              private val value: Int,
                              private val text: String) : v_2<Any> {

    override fun subscribe(emitter: u_2<Any>) {
        // Emits whatever queryLatestTimestamp returns for this notebook, value and text, then
        // completes.
        emitter.onNext(
                RalveRixNotebookDatabase.queryLatestTimestamp(noteBookGuid, value, text))
        emitter.onComplete()
    }
}
