/*
 * Recording states; the service controller reads them from the service and reports IDLE while
 * unbound.
 */
package com.evernote.audio.record;

public enum RecordState {
    IDLE,
    RECORDING,
    PAUSE,
    STOP,
}
