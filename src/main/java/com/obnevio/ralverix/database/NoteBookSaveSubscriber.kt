/*
 * When subscribed, has RalveRixNotebookDatabase.updateOrInsertPageLatestTime store the given time
 * for the notebook guid, value and optional text, then emits true and completes.
 */
package com.obnevio.ralverix.database

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class NoteBookSaveSubscriber(private val noteBookGuid: String,
                             private val value: Int,
                             private val text: String?,
                             private val time: Long)
    :ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        RalveRixNotebookDatabase.updateOrInsertPageLatestTime(noteBookGuid, value, text,
                time)
        emitter.onNext(true)
        emitter.onComplete()
    }
}
