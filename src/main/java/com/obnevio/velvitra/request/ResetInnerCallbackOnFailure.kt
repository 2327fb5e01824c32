/*
 * Clears a shared callback reference when the Boolean result is false, so later readers of that
 * Ref see null.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import kotlin.jvm.internal.Ref

internal class ResetInnerCallbackOnFailure(
    private val callbackInner: Ref.ObjectRef<RetryHandler?>,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // A true result leaves the reference unchanged, whether or not it is already null.
        if (!success) {
            callbackInner.element = null
        }
    }
}
