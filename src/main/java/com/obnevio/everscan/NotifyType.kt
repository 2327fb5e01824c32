/*
 * Names notification types by integer value: a sync value, recording start, data, stop and
 * response values, real-time note start, content and stop values, and YX_N_UNKNOWN at 0xFF.
 */
package com.obnevio.everscan

enum class NotifyType(val value: Int) {
    YX_N_SYNC(0x00),
    YX_N_RECORDING_START(0x12),
    YX_N_RECORDING_BINARY_DATA(0x13),
    YX_N_RECORDING_STOP(0x14),
    YX_N_RECORDING_PAUSE_RESPONSE(0x15),
    YX_N_RECORDING_RESUME_RESPONSE(0x16),
    YX_N_RECORDING_TRANSITION_FAILED_RESPONSE(0x17), //录音传输失败
    YX_N_RECORDING_STOP_RESPONSE(0x18), //停止录音

    // 实时播放
    YX_N_REAL_TIME_NOTE_START(0x32),
    YX_N_REAL_TIME_NOTE_CONTENT(0x33),
    YX_N_REAL_TIME_NOTE_STOP(0x34),

    YX_N_UNKNOWN(0xFF);

    companion object

}
