package com.evernote.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import logging2.Logger2

object ViewUtils {

    /**
     * Logs "message" followed by the caught exception as one error line on the caller's logger;
     * [throwable] is handed to the logger as its throwable (callers pass null: the exception is
     * already in the text).
     */
    @JvmStatic
    fun logError(message: String, exception: Any?, logger: Logger2, throwable: Throwable?) {
        logger.error(message + exception, throwable)
    }

    /**
     * Inflates [layoutResId] with the inflater of [parent]'s context, into [root] (attached only
     * when [attachToRoot]); [expression] names the inflating expression in the error thrown if no
     * view comes back.
     */
    @JvmStatic
    fun inflateView(parent: ViewGroup, layoutResId: Int, root: ViewGroup?, attachToRoot: Boolean, expression: String): View {
        val view: View? = LayoutInflater.from(parent.context).inflate(layoutResId, root, attachToRoot)
        return checkNotNull(view) { "$expression must not be null" }
    }
}
