package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor asks to download the attachment with this hash.
 */
@JsonClass(generateAdapter = true)
data class DownloadResourceEvent(
    val hash: String,
) : CeEvent()
