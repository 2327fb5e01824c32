/*
 * Holds the parsed reply to a bind-SMS request; isSuccess is true only when code equals HTTP 200.
 */
package com.evernote.ui.expungeuser.model

import androidx.annotation.Keep
import java.net.HttpURLConnection

@Keep
class SendBindSmsResponse {
    var c: String? = null

    var code = 0

    var message: String? = null

    var sessionId: String? = null

    val isSuccess: Boolean
        get() = code == HttpURLConnection.HTTP_OK
}
