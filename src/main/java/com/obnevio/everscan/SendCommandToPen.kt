/*
 * Singleton one-argument function object whose invocation only writes an info log line when the
 * logger allows that level.
 */
package com.obnevio.everscan

import kotlin.jvm.internal.Lambda
import logging3.Timber as Logger

internal object SendCommandToPen : Lambda<Unit>(1), (Unit) -> Unit {

    override fun invoke(p1: Unit) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan sendCommandToPen")
        }
    }
}
