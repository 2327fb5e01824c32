package com.obnevio.ralverix.database

import io.reactivex.functions.Function

/**
 * Lets a Kotlin lambda be passed where an Function is expected. apply returns the mapper's Boolean as
 * Any?.
 */
class BooleanMapFunction(private val mapper: (Any?) -> Boolean) : Function<Any?, Any?> {

    override fun apply(any: Any?): Any? {
        return mapper.invoke(any)
    }
}
