/*
 * Logs a load error at INFO under the view model's tag, writing the text "null" when no throwable
 * arrives.
 */
package com.obnevio.everscan.ui.vocabulary

import android.util.Log

class LoadErrorLogger(private val viewModel: VocabularyViewModel) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        val tag = viewModel.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, e?.toString() ?: "null")
        }
    }
}
