/*
 * Pairs each notification kind with an integer code: recording events use 18–24, real-time note
 * events 50–52.
 */
package com.obnevio.everscan

enum class NotificationType(val value: Int) {
    YX_N_SYNC(0),
    YX_N_RECORDING_START(18),
    YX_N_RECORDING_BINARY_DATA(19),
    YX_N_RECORDING_STOP(20),
    YX_N_RECORDING_PAUSE_RESPONSE(21),
    YX_N_RECORDING_RESUME_RESPONSE(22),
    YX_N_RECORDING_TRANSITION_FAILED_RESPONSE(23),
    YX_N_RECORDING_STOP_RESPONSE(24),
    YX_N_REAL_TIME_NOTE_START(50),
    YX_N_REAL_TIME_NOTE_CONTENT(51),
    YX_N_REAL_TIME_NOTE_STOP(52),
    /**
     * 0xFF is 255, above every other code.
     */
    YX_N_UNKNOWN(0xFF);

    companion object
}
