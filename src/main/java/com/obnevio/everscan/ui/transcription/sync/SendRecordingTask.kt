/*
 * Runs the PenAudioSender send loop for one uuid. While sending is set, it polls audioQueue under
 * sendLock and passes each chunk to sendPacket with that uuid. Only quota-transcription chunks are
 * spaced apart in time, and other chunks are sent at once.
 */
package com.obnevio.everscan.ui.transcription.sync

import app.speech.RecognitionType
import kotlin.jvm.internal.Lambda
import logging3.Timber as AppLog

internal class SendRecordingTask(private val uuidString: String) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        val bizTypeAudio = RecognitionType.TRANSCRIPTION_BY_QUOTA.value
        while (PenAudioSender.sending.get()) {
            synchronized(PenAudioSender.sendLock) {
                try {
                    // poll returns null at once when the queue is empty, so the loop never blocks
                    // here and checks sending again on each pass.
                    val audioData = PenAudioSender.audioQueue.poll()
                    audioData?.let {
                        if (it.bizType == bizTypeAudio) {
                            val duration = System.currentTimeMillis() - PenAudioSender.lastSendTime
                            // Example: a packet 5 ms after the last one sleeps 15 ms; a packet 25
                            // ms after goes out at once.
                            if (duration < 20) {
                                //两个音频包之间至少间隔20毫秒
                                Thread.sleep(20 - duration)
                            }
                            PenAudioSender.lastSendTime = System.currentTimeMillis()
                        }
                        PenAudioSender.sendPacket(it.bizType, it.byteArray, uuidString)
                    }
                }
                catch (e: Exception) {
                    // An interrupt from stopSending during the sleep is caught here, and the loop
                    // then ends because sending is already clear.
                    if (AppLog.isLoggable(6, null)) {
                        AppLog.log(6, null, null, "[SCAN_PEN] - SendRecordingToServerController  exception = ${e.message}")
                    }
                }
            }
        }
    }
}
