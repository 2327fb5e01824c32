package com.obnevio.ralverix.database

import js.i_2

/**
 * Lets a Kotlin lambda be passed where an i_2 is expected. apply returns the mapper's Boolean as
 * Any?.
 */
class BooleanMapFunction(private val mapper: (Any?) -> Boolean) : i_2<Any?, Any?> {

    override fun apply(any: Any?): Any? {
        return mapper.invoke(any)
    }
}
