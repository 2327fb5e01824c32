/*
 * Emits a single true to each subscriber, then completes; copyNotebookToSpace builds its chain on
 * it.
 */
package com.obnevio.velvitra.util

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object NotebookTrueObservable : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        emitter.onNext(true)
        emitter.onComplete()
    }
}
