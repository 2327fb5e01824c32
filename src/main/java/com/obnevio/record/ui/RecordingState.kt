package com.obnevio.record.ui

// 录音状态
enum class RecordingState {
    RECORDING,
    PAUSED,
    STOPPED
}
