package com.obnevio.velvitra.util

import fs.u_2
import fs.v_2

/**
 * Emits a single true, then completes, so downstream work runs once.
 */
object NotebookTrueObservable : v_2<Boolean> {
    override fun subscribe(emitter: u_2<Boolean>) {
        emitter.onNext(true)
        emitter.onComplete()
    }
}
