/*
 * Adapts a no-argument Kotlin lambda to Runnable, calling it on each run.
 */
package com.obnevio.ai.assistant

class ActionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
