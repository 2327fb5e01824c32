/*
 * Suspends to send a command into RealTimeDataEnding's channel, skipping it when the channel is
 * null.
 */
package com.obnevio.everscan.ui.transcription

internal object RealTimeDataReceiveLambda {
    suspend fun receive(realTimeCommand: RealTimeDataEnding.Command) {
        RealTimeDataEnding.channel?.send(realTimeCommand)
    }
}
