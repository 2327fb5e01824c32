package com.obnevio.ralverix.database

import fs.u_2
import fs.v_2

/**
 * A single shared instance. Each subscription reruns the full ralverix_notebook query, so the list
 * reflects current rows.
 */
object NoteBookListSubscriber : v_2<Any> {

    override fun subscribe(emitter: u_2<Any>) {
        emitter.onNext(RalveRixNotebookDatabase.queryNoteBooks("SELECT * from ralverix_notebook"))
        emitter.onComplete()
    }
}
