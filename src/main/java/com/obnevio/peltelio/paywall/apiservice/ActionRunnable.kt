package com.obnevio.peltelio.paywall.apiservice

/**
 * Wraps a Kotlin lambda so it can be passed where io.reactivex.functions.Action is expected.
 */
class ActionRunnable(val action: () -> Unit) : io.reactivex.functions.Action {
    override fun run() {
        action.invoke()
    }
}
