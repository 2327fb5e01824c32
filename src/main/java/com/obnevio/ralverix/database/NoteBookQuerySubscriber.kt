/*
 * When subscribed, emits whatever RalveRixNotebookDatabase.queryPageLatestTimestamp returns for
 * the notebook guid, value and optional text, then completes.
 */
package com.obnevio.ralverix.database

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class NoteBookQuerySubscriber(private val noteBookGuid: String,
                              private val value: Int,
                              private val text: String?) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        emitter.onNext(
                RalveRixNotebookDatabase.queryPageLatestTimestamp(noteBookGuid, value, text))
        emitter.onComplete()
    }
}
