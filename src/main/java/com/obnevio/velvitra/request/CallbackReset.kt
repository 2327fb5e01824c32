/*
 * Clears a shared RetryHandler holder when it receives false; a true value leaves the holder
 * unchanged.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import kotlin.jvm.internal.Ref

internal class CallbackReset(
    private val callbackInner: Ref.ObjectRef<RetryHandler?>
) : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        if (!b) {
            callbackInner.element = null
        }
    }
}
