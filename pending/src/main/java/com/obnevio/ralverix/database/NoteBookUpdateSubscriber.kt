package com.obnevio.ralverix.database

import fs.u_2
import fs.v_2

class NoteBookUpdateSubscriber(private val noteBookGuid: String, private val value: Int) : v_2<Boolean> {

    override fun subscribe(emitter: u_2<Boolean>) {
        // true is emitted once the delete call returns; its outcome is not inspected.
        RalveRixNotebookDatabase.deleteNoteBookData(noteBookGuid, value)
        emitter.onNext(true)
        emitter.onComplete()
    }

}
