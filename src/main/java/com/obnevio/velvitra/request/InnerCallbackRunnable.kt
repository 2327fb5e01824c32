/*
 * Runs when the inner call completes and callbackRef still holds a handler. It then records the
 * member update count and cancels that same handler.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref
import app.errors.RetryHandler

class InnerCallbackRunnable(
        private val callbackRef: Ref.ObjectRef<RetryHandler?>,
        private val owner: VelviTraManager,
        private val guid: String?,
        private val errorCode: Int

        ) : Action {
    override fun run() {
        if (callbackRef.element != null) {
            // guid must be non-null whenever a handler is present, or `!!` throws.
            owner.updateMemberUpdateCount(guid!!, errorCode)
            callbackRef.element?.cancel()
        }
    }

}
