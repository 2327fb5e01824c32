/*
 * Wraps a lambda as an RxJava Function from any value to a SingleSource and forwards the call
 * unchanged.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.SingleSource
import io.reactivex.functions.Function

class SingleSelectorFunction(private val func: (Any?) -> SingleSource<Any>) : Function<Any?, SingleSource<Any>> {
    override fun apply(t: Any?): SingleSource<Any> = func(t)
}
