/*
 * Reports any stream error as a failure: it casts the item to Throwable, logs it, and gives
 * callback the generic apply-failed string, or null when context is null.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import com.obnevio.R
import io.reactivex.functions.Consumer
import logging3.Timber as Logger

internal class ErrorConsumer<T>(
        private val callback: TemplateApplier2.ApplyCallback,
        private val context: Context?) : Consumer<T> {

    override fun accept(t: T) {
        val throwable = t as Throwable
        Logger.log(6, null, throwable, null)
        callback.onResult(false, context?.getString(R.string.apply_template_failed))
    }
}
