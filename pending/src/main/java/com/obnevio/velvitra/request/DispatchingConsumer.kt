package com.obnevio.velvitra.request

/**
 * Wraps a plain function so it can be passed where js.f_2 is expected.
 */
class DispatchingConsumer(private val callback: (Any?) -> Unit, private val kind: Int) : js.f_2<Any?> {

    // Every kind forwards the value to the wrapped function.
    public override fun accept(value: Any?) {
        callback.invoke(value)
    }
}
