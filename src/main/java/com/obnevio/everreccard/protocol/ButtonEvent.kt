package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 用户按键事件常量
 */
@Keep
object ButtonEvent {
    /** 开始录音 */
    const val START_RECORD = 1
    /** 停止录音 */
    const val STOP_RECORD = 3
    /** 暂停录音 */
    const val PAUSE_RECORD = 5
    /** 继续录音 */
    const val CONTINUE_RECORD = 7
}
