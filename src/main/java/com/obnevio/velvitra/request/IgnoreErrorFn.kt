/*
 * Like DiscardErrorFn, logs the throwable without a tag and swallows it.
 */
package com.obnevio.velvitra.request

import logging3.Timber as Logger

internal object IgnoreErrorFn : Function1<Throwable?, Unit> {
    override fun invoke(it: Throwable?) {
        Logger.logWithoutTag(6, null, it, null)
    }
}
