/*
 * Posts a successful grant to the model's LiveData, logs it when level 3 is loggable, then passes
 * true to the optional callback.
 */
package com.obnevio.ai.talk.vm

import logging3.Timber as AppLogger
import app.state.GrantStatus

suspend fun TryOpenGrantJob(model: TalkAiGrantViewModel, callback: ((Boolean?) -> Unit)?) {
    model.grantSuccess.postValue(true)
    model.grantStatus.postValue(GrantStatus.GRANTED)
    if (AppLogger.isLoggable(3, null)) {
        AppLogger.log(3, null, null, "OpenGrant successed!")
    }
    callback?.invoke(true)
}
