/*
 * Logs each Throwable passed to it at error priority, with no tag or message.
 */
package com.evernote.android.ce.javascript.initializers

import android.util.Log
import io.reactivex.functions.Consumer
import logging3.Timber as Logger

object LogOnErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.log(Log.ERROR, null, t, null)
    }
}
