/*
 * Carries a popup result for a correlation id, defaulting to "cancelled".
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionsPopupResponse(
    val correlationId: String,
    val result: String = "cancelled"
): CeEvent()
