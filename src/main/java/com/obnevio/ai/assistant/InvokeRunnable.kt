package com.obnevio.ai.assistant

/**
 * Runnable wrapper for Kotlin lambdas.
 */
class InvokeRunnable(@JvmField val action: () -> Unit) : Runnable {
    override fun run() {
        // Exceptions thrown by action propagate to whatever runs this Runnable, such as the
        // looper.
        action()
    }
}
