/*
 * Accepts a nullable Boolean and does nothing with it, logging nothing.
 */
package com.obnevio.velvitra.request

internal object SilentBooleanFn : Function1<Boolean?, Unit> {
    override fun invoke(it: Boolean?) {
        // Silent - 不执行打印
    }
}
