/*
 * Event that carries a single code string and is mapped to and from JSON by Moshi.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PelteLioBlockPaywallEvent(val code: String) : CeEvent()
