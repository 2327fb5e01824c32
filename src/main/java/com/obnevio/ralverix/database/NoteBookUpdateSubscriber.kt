/*
 * When subscribed, removes the notebook's data for the given value through
 * RalveRixNotebookDatabase.deleteNoteBookData, then emits true and completes.
 */
package com.obnevio.ralverix.database

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class NoteBookUpdateSubscriber(private val noteBookGuid: String, private val value: Int) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        RalveRixNotebookDatabase.deleteNoteBookData(noteBookGuid, value)
        emitter.onNext(true)
        emitter.onComplete()
    }

}
