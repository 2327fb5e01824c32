package com.obnevio.everheadset.tts

import com.evernote.preferences.PreferenceObservable
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import fs.u_2
import fs.v_2

class TtsSource(private val payload: Any, private val kind: Int) : v_2<Any> {

    override fun subscribe(emitter: u_2<Any>) {
        when (kind) {
            0 -> payload.apply {
                TtsManager.splitAndEmit(this as String, emitter)
            }
            1 -> payload.apply {
                emitter.onNext(RalveRixNotebookDatabase.queryPageList(this as String, "AND is_delete = 0"))
                emitter.onComplete()
            }
            else -> payload.apply {
                PreferenceObservable.observe(this as PreferenceObservable, emitter)
            }
        }
    }

}
