/*
 * Event that asks for a notification with message text and optional action text; its timeout
 * arrives in seconds under the JSON key "timeout" and is read back in milliseconds.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActionNotificationRequest(
    val correlationId: String,
    val type: String,
    val messageText: String,
    val actionText: String? = null,
    @Json(name = "timeout") internal val timeoutInSeconds: Float = -1f,
) : CeEvent() {
    // Negative timeouts are passed through unconverted.
    val timeoutInMs: Long
        get() {
            val timeoutInMs =
                if (timeoutInSeconds < 0) {
                    timeoutInSeconds
                } else {
                    // For example, 1.5 seconds gives 1500 ms, and toLong drops any fraction of a
                    // millisecond.
                    timeoutInSeconds * 1000L
                }
            return timeoutInMs.toLong()
        }
}
