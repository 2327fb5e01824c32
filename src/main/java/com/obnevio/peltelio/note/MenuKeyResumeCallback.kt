/*
 * Turns a string callback into the result of a suspended coroutine by resuming the held
 * continuation with the received menu key.
 */
package com.obnevio.peltelio.note

import kotlinx.coroutines.CancellableContinuation

internal class MenuKeyResumeCallback(
    private val cancellableCoroutine: CancellableContinuation<String>,
) : (String) -> Unit {
    override fun invoke(menuKey: String) {
        // The check ignores a callback that arrives after the continuation was cancelled or
        // already resumed, so it is never resumed twice.
        if (cancellableCoroutine.isActive) {
            cancellableCoroutine.resumeWith(Result.success(menuKey))
        }
    }
}
