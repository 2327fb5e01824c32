package com.obnevio.ralverix.database

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * A single shared instance. Each subscription reruns the full ralverix_notebook query, so the list
 * reflects current rows.
 */
object NoteBookListSubscriber : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        emitter.onNext(RalveRixNotebookDatabase.queryNoteBooks("SELECT * from ralverix_notebook"))
        emitter.onComplete()
    }
}
