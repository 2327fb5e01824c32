/*
 * Logs any received throwable through the logger without a tag, then swallows it.
 */
package com.obnevio.velvitra.request

import logging3.Timber as Logger

internal object DiscardErrorFn : Function1<Throwable?, Unit> {
    override fun invoke(it: Throwable?) {
        Logger.logWithoutTag(6, null, it, null)
    }
}
