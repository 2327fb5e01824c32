/*
 * Mutable dialogue segment with start and end milliseconds, a numeric speaker with an optional
 * name, a time string and text.
 */
package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep

@Keep
class MNDialogueData {
    var endMs: Int = 0
    var speaker: Int = 0
    var speakerName: String? = null
    var startMs: Int = 0
    var time: String = ""
    var content: String = ""
}
