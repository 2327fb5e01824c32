/*
 * Error handler for a grant attempt that logs the throwable at error priority. It then posts false
 * to the model's grantSuccess and passes false to the optional callback.
 */
package com.obnevio.ai.talk.vm

import logging3.Timber as AppLogger

internal class TryOpenGrantErrorHandler(
    private val model: TalkAiGrantViewModel,
    private val callback: ((Boolean) -> Unit)?
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        if (AppLogger.isLoggable(6, null)) {
            AppLogger.log(6, null, it, "tryOpenGrant error")
        }
        model.grantSuccess.postValue(false)
        callback?.invoke(false)
    }
}
