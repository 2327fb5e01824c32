/*
 * Wraps three kinds of background work as an Observable source, chosen by kind. Kind 0 splits note
 * text through TtsManager, kind 1 emits a notebook database page query and completes, and any
 * other value lets a PreferenceObservable drive the emitter. payload must have the type its kind
 * casts to.
 */
package com.obnevio.everheadset.tts

import com.evernote.preferences.PreferenceObservable
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class TtsSource(private val payload: Any, private val kind: Int) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (kind) {
            0 -> payload.apply {
                TtsManager.splitAndEmit(this as String, emitter)
            }
            1 -> payload.apply {
                emitter.onNext(RalveRixNotebookDatabase.queryPageList(this as String, "AND is_delete = 0"))
                emitter.onComplete()
            }
            else -> payload.apply {
                @Suppress("UNCHECKED_CAST")
                (this as PreferenceObservable).observe(emitter as ObservableEmitter<PreferenceObservable.ChangeEvent>)
            }
        }
    }

}
