/*
 * Error callback for the voice note report: it calls SoldeLioController.cancel() first, then logs
 * the throwable's message at priority 6 if that priority is loggable.
 */
package com.obnevio.everheadset.ui.fragment

import soldelio.control.SoldeLioController
import kotlin.jvm.internal.Lambda
import logging3.Timber as Logger

internal object ReportErrorLogger : Lambda<Unit>(1), Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        SoldeLioController.cancel()
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "reportNoteWithVoice error is ${p1.message}")
        }
    }
}
