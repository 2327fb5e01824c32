package com.obnevio.note.composer.richtext.editor

class ResultForwarder(val result: (String) -> Unit) : qb.a_2<Any?> {
    override fun accept(res: Any?) {
        // res must be a non-null String, otherwise the cast throws.
        result.invoke(res as String)
    }
}
