/*
 * Accepts a nullable Boolean result and discards it without any handling.
 */
package com.obnevio.velvitra.request

internal object NoOpBooleanFn : Function1<Boolean?, Unit> {
    override fun invoke(it: Boolean?) {
        // NoOp - 只执行, 不消费
    }
}
