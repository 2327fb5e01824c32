package com.evernote.ui

import js.i_2

class MappingFunction(val mapper: (Any?) -> Any?, val kind: Int) : i_2<Any?, Any?> {

    override fun apply(it: Any?): Any? {
        // kind 0 casts the result to String?, any other kind to Boolean?.
        when (kind) {
            0 ->
                return mapper.invoke(it) as String?
            else ->
                return mapper.invoke(it) as Boolean?
        }
    }
}
