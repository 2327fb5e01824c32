/*
 * Target URL, header name and token for one generate call.
 */
package com.evernote.ui.note.nativehistory

data class NativeHistoryGenerateRequest(
    val url: String,
    val authHeader: String,
    val authToken: String
)
