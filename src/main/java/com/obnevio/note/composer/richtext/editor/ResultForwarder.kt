package com.obnevio.note.composer.richtext.editor

class ResultForwarder(val result: ((String) -> Unit)?) : androidx.core.util.Consumer<String?> {
    override fun accept(res: String?) {
        // res must be a non-null String, otherwise the cast throws.
        result?.invoke(res as String)
    }
}
