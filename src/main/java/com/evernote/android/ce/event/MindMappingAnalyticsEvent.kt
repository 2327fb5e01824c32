package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Mind mapping event to update Analytics
 */
@JsonClass(generateAdapter = true)
data class MindMappingAnalyticsEvent(
    val category: String,
    val action: String,
    val label: String
) : CeEvent()
