/*
 * Error callback that drops any throwable; scopeIoLaunch uses it by default.
 */
package com.obnevio.ai.talk.vm

internal object IgnoreErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
