/*
 * Event type with no fields. @Keep stops shrinking tools from removing it, and Moshi maps it to
 * JSON.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class StartMediaPolish : CeEvent()
