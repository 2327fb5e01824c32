package com.evernote.android.collect

import rxfunctions.Function2

/**
 * Adapts a Kotlin function to a [Function2]; every [kind] maps the value with [mapper].
 */
internal class MappingFunction2(@JvmField val mapper: (Any?) -> Any?, @JvmField val kind: Int) : Function2<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        return mapper(t)
    }
}
