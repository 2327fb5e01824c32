/*
 * Each call creates a fresh realtime transcription helper wired to the manager's data and audio
 * channels and to the manager itself.
 */
package com.obnevio.everreccard.manager

import com.obnevio.everreccard.helper.RealtimeAsrHelper

/**
 * 实时转写助手工厂 - 使用工厂模式
 */
internal class RealtimeAsrHelperFactory(
    private val manager: EverRecCardManager
) : () -> RealtimeAsrHelper {
    override fun invoke(): RealtimeAsrHelper {
        return RealtimeAsrHelper(
            manager.dataChannel(), 
            manager.audioChannel(),
            manager
        )
    }
}
