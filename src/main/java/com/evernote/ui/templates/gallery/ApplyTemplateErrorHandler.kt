/*
 * Reports a failed template apply by logging the throwable and passing false with a localized
 * failure message to the ApplyCallback.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import com.obnevio.R
import logging3.Timber as Logger

internal class ApplyTemplateErrorHandler(private val callback: TemplateApplier2.ApplyCallback,
                                         private val context: Context?)
    : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Logger.log(6, null, e, null)
        // With a null context the message is null, but the failure result is still delivered.
        callback.onResult(false, context?.getString(R.string.apply_template_failed))
    }
}
