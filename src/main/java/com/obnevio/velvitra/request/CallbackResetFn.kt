/*
 * Clears the shared handler held in the Ref when invoked with false; a true value leaves it
 * unchanged.
 */
package com.obnevio.velvitra.request

import kotlin.jvm.internal.Ref
import app.errors.RetryHandler

internal class CallbackResetFn(private val callbackInner: Ref.ObjectRef<RetryHandler?>) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        if (!it) {
            // 结果为 false 时清空 `callbackInner`
            callbackInner.element = null
        }
    }
}
