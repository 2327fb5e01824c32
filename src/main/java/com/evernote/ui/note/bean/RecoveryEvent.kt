/*
 * Carries a note's content, a chosen version and its draft resources, each nullable.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import com.evernote.note.composer.draft.DraftResource

@Keep
data class RecoveryEvent(
    var content: String?,
    var noteVersion: NoteVersion?,
    var resources: ArrayList<DraftResource>?
)
