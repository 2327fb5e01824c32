/*
 * A function object that logs each note transcription response at priority 3 if that level is
 * loggable. It then passes the response, with the activity and note guid given at construction, to
 * the controller.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import com.obnevio.library.bean.CommonResponse
import logging3.Timber as AppLogger

/**
 * 笔记转写 [CommonResponse] 回调，记录日志后交给 [NoteTranscribeController] 处理。
 */
internal class TranscribeResponseHandler(
        private val transcribeController: NoteTranscribeController,
        private val activity: Activity,
        private val noteGuid: String,
) : (CommonResponse) -> Unit {

    override fun invoke(value: CommonResponse) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "NoteTranscribeController transcribeAudioInNote,${value}")
        }
        // The logging check never blocks delivery; the response reaches the controller either way.
        transcribeController.onTranscribeResponse(activity, value, noteGuid)
    }
}
