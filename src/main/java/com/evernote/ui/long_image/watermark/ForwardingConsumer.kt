package com.evernote.ui.long_image.watermark

import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.peltelio.views.CloudFontClassifyFragment
import io.reactivex.functions.Consumer

/**
 * Consumer that passes each value on to [action]; [kind] tells the call sites apart.
 */
class ForwardingConsumer<T>(
    @JvmField val action: (T) -> Unit,
    @JvmField val kind: Int,
) : Consumer<T> {

    override fun accept(value: T) {
        when (kind) {
            // Every kind hands the value to action unchanged, so action sees each value exactly
            // once.
            0, 1, 2, 3, 4 -> action.invoke(value)
            5 -> {
                RalveRixNotebookDatabase
                action.invoke(value)
            }
            else -> {
                CloudFontClassifyFragment::class
                action.invoke(value)
            }
        }
    }
}
