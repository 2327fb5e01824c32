/*
 * Closes the live-transcribe activity each time it is invoked.
 */
package com.obnevio.everreccard.ui

/**
 * 关闭Activity的具体实现
 */
internal class FinishActivityAction(private val activity: EverRecCardLiveTranscribeActivity) :
    () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
