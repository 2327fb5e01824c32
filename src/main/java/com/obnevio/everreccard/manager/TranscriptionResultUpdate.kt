/*
 * Appends a transcription result to the transcription state with a newline, but only while
 * recording or transcribing.
 */
package com.obnevio.everreccard.manager

import com.evernote.ui.gallery.GalleryUtils

/**
 * 更新转写结果（智能拼接）
 */
internal fun EverRecCardManager.updateTranscriptionTextWithResult(result: String) {
    if (!isRecording() && !isTranscribing) {
        GalleryUtils.logEverRecCardError("Manager 不在录音中，skip转写结果：$result")
        return
    }
    val current = transcriptionState().value

    // 已有文本时以换行符拼接
    val newText = if (current.isEmpty()) {
        result
    } else {
        "${current}\n$result"
    }
    
    transcriptionState().value = newText
}
