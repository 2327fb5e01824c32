/*
 * Kept data class pairing a float time with an optional marker text.
 */
package com.evernote.audio.record.bean

import androidx.annotation.Keep

@Keep
data class RecordMark(var time: Float, var text: String?) {

    override fun toString(): String {
        return "RecordMark(time=$time, text=$text)"
    }
}
