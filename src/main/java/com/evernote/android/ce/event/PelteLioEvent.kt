/*
 * Event that holds one boolean named special and is mapped to and from JSON by Moshi.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PelteLioEvent(val special: Boolean) : CeEvent()
