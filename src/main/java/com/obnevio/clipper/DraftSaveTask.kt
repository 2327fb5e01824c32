/*
 * Background Callable that finalizes the clip draft with a null first argument and reports to the
 * listener.
 */
package com.obnevio.clipper

import java.util.concurrent.Callable

/**
 * background task for draft saving.
 */
class DraftSaveTask(private val draft: ClipDraftManager, private val callback: ClipDraftManager.ClipFinishListener) : Callable<Unit> {
    override fun call(): Unit {
        draft.finalizeClip(null, callback)
    }
}
