/*
 * Contract for deep-link routes: canHandle tests a URI, and handle acts on it and may throw
 * JSONException.
 */
package com.obnevio.routing

import android.content.Context
import android.net.Uri
import com.evernote.client.Account2
import org.json.JSONException

interface UriHandler {

    fun canHandle(uri: Uri): Boolean

    @Throws(JSONException::class)
    fun handle(account: Account2?, context: Context, uri: Uri)
}
