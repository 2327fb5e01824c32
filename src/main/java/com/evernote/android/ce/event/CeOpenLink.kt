/*
 * Data for opening a link: optional href, module, version, and a sharing flag that defaults to
 * false.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CeOpenLink(
    val href: String?,
    val module: CeApp,
    val sharing: Boolean = false,
    val version: String
)
