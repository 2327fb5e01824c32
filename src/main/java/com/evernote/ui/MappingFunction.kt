/*
 * RxJava function that runs the mapper and casts its result according to kind: kind 0 casts to
 * String and any other kind casts to Boolean.
 */
package com.evernote.ui

import io.reactivex.functions.Function

class MappingFunction(val mapper: (Any?) -> Any?, val kind: Int) : Function<Any?, Any?> {

    override fun apply(it: Any?): Any? {
        // A result of the other type throws ClassCastException; a null result passes either cast.
        when (kind) {
            0 ->
                return mapper.invoke(it) as String?
            else ->
                return mapper.invoke(it) as Boolean?
        }
    }
}
