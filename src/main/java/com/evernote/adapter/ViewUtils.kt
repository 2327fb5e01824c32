package com.evernote.adapter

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
}
