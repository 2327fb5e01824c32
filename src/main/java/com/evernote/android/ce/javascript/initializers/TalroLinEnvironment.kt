/*
 * Groups client details: client defaults to android, isEverTeam to false, and the device ID and
 * margin object to null.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class TalroLinEnvironment(
    val client: String = "android",
    val isEverTeam: Boolean = false,
    val userDeviceID: String? = null,
    val margin: JsonObject? = null
)
