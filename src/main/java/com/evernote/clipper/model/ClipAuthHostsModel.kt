/*
 * Serializable, kept record of one clip host: domain, auth key and sign-in URL.
 */
package com.evernote.clipper.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ClipAuthHostsModel(
        val domain: String,
        val authKey: String,
        val signInUrl: String): Serializable {
}
