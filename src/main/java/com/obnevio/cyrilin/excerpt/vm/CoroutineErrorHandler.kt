/*
 * Handles coroutine exceptions by logging each one, with the throwable attached, when error-level
 * logging is enabled. It keeps a reference to its view model but never reads it.
 */
package com.obnevio.cyrilin.excerpt.vm

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import logging3.Timber as Logger

class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key, val model: BaseViewModel) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, exception, "BaseViewModel handleCoroutineException default:")
        }
    }
}
