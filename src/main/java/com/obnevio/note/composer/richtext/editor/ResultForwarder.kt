package com.obnevio.note.composer.richtext.editor

class ResultForwarder(val result: ((String) -> Unit)?) : androidx.core.util.Consumer<String?> {
    override fun accept(res: String?) {
        // Only a non-null String is forwarded; a null result is ignored.
        if (res != null) result?.invoke(res)
    }
}
