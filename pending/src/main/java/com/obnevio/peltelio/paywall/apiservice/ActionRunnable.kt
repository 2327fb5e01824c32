package com.obnevio.peltelio.paywall.apiservice

/**
 * Wraps a Kotlin lambda so it can be passed where js.a_2 is expected.
 */
class ActionRunnable(val action: () -> Unit) : js.a_2 {
    override fun run() {
        action.invoke()
    }
}
