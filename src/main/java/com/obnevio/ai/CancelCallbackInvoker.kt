/*
 * Wraps an optional cancel callback; invoking it does nothing when null.
 */
package com.obnevio.ai

internal class CancelCallbackInvoker(
    private val cancelCallback: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        cancelCallback?.invoke()
    }
}
