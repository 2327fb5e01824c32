/*
 * Carries real-time editing settings; every property has a default, with document strings empty,
 * version null and editing enabled.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class RealTimeConfig(
    val convertToRTE: Boolean = false,
    val enabled: Boolean = true,
    val url: String = "wss://rte.example/third/rte/ws",
    val yDocLocal: String? = "",
    val yDocRemote: String? = "",
    val commentYDocLocal: String? = "",
    val version: SnapVersion? = null,
)
