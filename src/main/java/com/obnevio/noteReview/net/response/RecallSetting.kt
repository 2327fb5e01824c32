/*
 * Holds recall settings. Only type is fixed; every other field, including the nullable notebook
 * and tag filters, can be reassigned.
 */
package com.obnevio.noteReview.net.response

import androidx.annotation.Keep

@Keep
data class RecallSetting(
    val type: Int,
    var enableXgPush: Boolean,
    var enableMpPush: Boolean,
    var pushAt: String,
    var recallPagesize: Int,
    var recallNoteRangeType: RecallNoteRangeType,
    var filterType: Int,
    var notebookFilterItem: RecallFilterItems?,
    var tagFilterItem: RecallFilterItems?
)
