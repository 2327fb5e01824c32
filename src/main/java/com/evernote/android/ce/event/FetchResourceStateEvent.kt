package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor asks for the download state of the attachment with this hash.
 */
@JsonClass(generateAdapter = true)
data class FetchResourceStateEvent(
    val hash: String,
) : CeEvent()
