/*
 * Event that carries the result of a submitted action and ties it back to its request by
 * correlationId, with value equality over both fields written by hand.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ActionSubmitResult
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ActionNotificationResponse(
    val correlationId: String,
    val result: ActionSubmitResult,
) : CeEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionNotificationResponse) return false

        if (correlationId != other.correlationId) return false
        if (result != other.result) return false

        return true
    }

    override fun hashCode(): Int {
        var result1 = correlationId.hashCode()
        // Folds the two field hashes together with multiplier 31, so objects that are equal under
        // equals hash alike.
        result1 = 31 * result1 + result.hashCode()
        return result1
    }

    override fun toString(): String {
        return "ActionNotificationResponse(correlationId=$correlationId, result=$result)"
    }
}
