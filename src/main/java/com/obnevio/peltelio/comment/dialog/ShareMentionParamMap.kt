/*
 * Builds an analytics parameter map holding the note id from the share dialog's view model; a null
 * id is stored as an empty string.
 */
package com.obnevio.peltelio.comment.dialog

import analytics.AnalyticsDimension

class ShareMentionParamMap internal constructor(dialog: ShareToMentionMembersDialog) : HashMap<AnalyticsDimension, String>() {
    init {
        put(AnalyticsDimension.NOTE_ID, dialog.dialogViewModel.noteGuid.orEmpty())
    }
}
