/*
 * Success callback for the voice note report; it only logs the response code at priority 3, and
 * only when that priority is loggable.
 */
package com.obnevio.everheadset.ui.fragment

import com.obnevio.library.bean.CommonResponse
import kotlin.jvm.internal.Lambda
import logging3.Timber as Logger

internal object ReportResponseLogger : Lambda<Unit>(1), Function1<CommonResponse, Unit> {
    override fun invoke(p1: CommonResponse) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - reportNoteWithVoice success ${p1.code}")
        }
    }
}
