/*
 * Adapts an untyped lambda to an RxJava Function. Its result is checked against a type chosen by
 * kind, so one class can serve where different result types are expected.
 */
package com.evernote.ui.workspace.manage

import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import io.reactivex.SingleSource
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class ResultMapper(@JvmField val mapper: (Any?) -> Any?, @JvmField val kind: Int) :
        Function<Any?, Any?> {

    override fun apply(it: Any?): Any? {
        // The cast only checks the type. The value returned is the mapper's result itself. A null
        // result also makes the cast throw.
        return when (kind) {
            // Kind 0 casts to SingleSource, 1 to ObservableSource, anything else to GraphCommandFullData; a mismatch
            // throws.
            0 -> mapper.invoke(it) as SingleSource<*>
            1 -> mapper.invoke(it) as ObservableSource<*>
            else -> mapper.invoke(it) as GraphCommandFullData
        }
    }
}
