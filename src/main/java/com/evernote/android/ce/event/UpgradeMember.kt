/*
 * Event type with no fields, kept by @Keep and mapped to JSON through Moshi.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class UpgradeMember : CeEvent()
