/*
 * Marker event with no fields; its type alone carries the signal.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
class NotesSyncDoneEvent {
}
