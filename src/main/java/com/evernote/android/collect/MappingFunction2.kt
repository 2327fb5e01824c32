package com.evernote.android.collect

import io.reactivex.functions.Function

/**
 * Adapts a Kotlin function to a [Function2]; every [kind] maps the value with [mapper].
 */
internal class MappingFunction2(@JvmField val mapper: (Any?) -> Any?, @JvmField val kind: Int) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        return mapper(t)
    }
}
