/*
 * Names the three float window kinds: TTS, RECORD and REC_CARD.
 */
package com.obnevio.everheadset.floatwindow

/**
 * 悬浮窗类别。
 */
enum class FloatWindowType {
        TTS,
        RECORD,
        REC_CARD
}
