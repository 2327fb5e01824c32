/*
 * Success handler for voice reporting that only logs the response code and changes no state.
 */
package com.obnevio.everscan.ui.transcription.base

import com.obnevio.library.bean.CommonResponse
import logging3.Timber as Logger

object ReportVoiceSuccessAction : (CommonResponse) -> Unit {
    override fun invoke(response: CommonResponse) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - BaseRealTimeFragment reportNoteWithVoice success ${response.code}")
        }
    }
}
