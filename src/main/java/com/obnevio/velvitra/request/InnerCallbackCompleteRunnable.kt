/*
 * Runs when the inner call completes, but only if callbackRef still holds a handler.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref
import app.errors.RetryHandler

class InnerCallbackCompleteRunnable(
        private val callbackRef: Ref.ObjectRef<RetryHandler>,
        private val owner: VelviTraManager,
        private val guid: String,
        private val errorCode: Int,
        private val  callback :RetryHandler?


) : Action {
    override fun run() {
        if (callbackRef.element != null) {
            // It then records the notebook update count for guid with errorCode.
            owner.updateNoteBookUpdateCount(guid, errorCode)
            // This cancels the constructor's callback; callbackRef only decides whether anything
            // runs.
            callback?.cancel()
        }
    }

}
