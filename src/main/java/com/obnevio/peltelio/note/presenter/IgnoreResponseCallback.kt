/*
 * Turns an ignore API reply into a boolean for the callback, true when its status reports success.
 */
package com.obnevio.peltelio.note.presenter

import com.obnevio.record.model.IgnoreReply

internal class IgnoreResponseCallback(
    private val onResult: (Boolean) -> Unit,
    private val response: IgnoreReply,
) {

    fun execute() {
        val success = response.status.isSuccess()
        onResult.invoke(success)
    }
}
