/*
 * Function object that logs any throwable at error priority, with no tag or message.
 */
package com.obnevio.clipper

import logging3.Timber as AppLog

internal object ThrowableLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // 6 is the error priority (android.util.Log.ERROR)
        AppLog.log(6, null, throwable, null)
    }
}
