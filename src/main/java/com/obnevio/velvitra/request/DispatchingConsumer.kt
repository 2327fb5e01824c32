package com.obnevio.velvitra.request

/**
 * Wraps a plain function so it can be passed where io.reactivex.functions.Consumer is expected.
 */
class DispatchingConsumer(private val callback: (Any?) -> Unit, private val kind: Int) : io.reactivex.functions.Consumer<Any?> {

    // Every kind forwards the value to the wrapped function.
    public override fun accept(value: Any?) {
        callback.invoke(value)
    }
}
