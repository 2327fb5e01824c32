package com.obnevio.clipper

import io.reactivex.Observable

/**
 * Bridges a Boolean draft save result to the clip finish listener.
 */
internal class DraftSaveResultHandler(private val callback: ClipDraftManager.ClipFinishListener, private val draft: ClipDraftManager) : Function1<kotlin.Boolean, kotlin.Unit> {
    override fun invoke(saved: kotlin.Boolean) {
        if (saved) {
            // On success the clip is finalized in the background on the scheduler from io.reactivex.schedulers.Schedulers.io().
            Observable.fromCallable(DraftSaveTask(draft, callback))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe()
        } else {
            // On failure the listener gets the clip guid and a message, and no finalize runs.
            callback.onFinish(draft.clipInfo.guid, "failed to save clip status")
        }
    }
}
