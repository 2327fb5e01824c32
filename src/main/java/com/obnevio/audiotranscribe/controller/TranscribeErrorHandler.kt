/*
 * A function object for note transcription failures: it tells the controller's callback about the
 * error, then logs the throwable at priority 6 if that level is loggable.
 */
package com.obnevio.audiotranscribe.controller

import logging3.Timber as AppLogger

/**
 * 笔记转写 [Throwable] 错误回调。
 */
internal class TranscribeErrorHandler(
        private val transcribeController: NoteTranscribeController,
) : (Throwable?) -> Unit {

    override fun invoke(throwable: Throwable?) {
        transcribeController.callback?.onError()
        if (AppLogger.isLoggable(6, null)) {
            AppLogger.log(6, null, null, "NoteTranscribeController transcribeAudioInNote error=$throwable")
        }
    }
}
