/*
 * Wraps an optional launch callback; invoking it does nothing when null.
 */
package com.obnevio.ai

internal class LaunchCallbackInvoker(
    private val launchCallback: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        launchCallback?.invoke()
    }
}
