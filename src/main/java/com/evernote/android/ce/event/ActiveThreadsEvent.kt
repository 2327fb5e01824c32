/*
 * Data event that carries a list of thread strings and a version, kept by @Keep.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class ActiveThreadsEvent(
    val threads: List<String>,
    val version: String,
) : CeEvent()
