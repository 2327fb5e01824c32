/*
 * Passes each volume-line list and timestamp on to helper.recordManager, and does nothing while
 * recordManager is null.
 */
package com.obnevio.everreccard.helper

import java.util.LinkedList

/**
 * 音量线条回调类（EverRecCardRealtimeAsrHelper 专用）
 */
internal class VolumeLinesCallback(
    private val helper: RealtimeAsrHelper
) : (LinkedList<Int>, Long) -> Unit {
    override fun invoke(volumeLines: LinkedList<Int>, timestamp: Long) {
        // 更新录音卡片的音量线
        helper.recordManager?.updateVolumeLines(volumeLines, timestamp)
    }
}
