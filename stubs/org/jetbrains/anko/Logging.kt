// Stand-in for anko-commons' logging (org.jetbrains.anko.AnkoLogger, info, error): writes to android.util.Log
// under the class's tag when that level is loggable.
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    /** The tag of this logger: the class's simple name, cut to the 23 characters that Log accepts. */
    val loggerTag: String
        get() {
            val name = javaClass.simpleName.ifEmpty { javaClass.name.substringAfterLast('.') }
            return if (name.length <= 23) name else name.substring(0, 23)
        }
}

fun AnkoLogger.info(message: Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.INFO)) {
        Log.i(tag, message?.toString() ?: "null")
    }
}

fun AnkoLogger.info(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.INFO)) {
        Log.i(tag, message()?.toString() ?: "null")
    }
}

fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.ERROR)) {
        if (thr != null) Log.e(tag, message?.toString() ?: "null", thr) else Log.e(tag, message?.toString() ?: "null")
    }
}

