/*
 * Dispatches app-scheme URIs to the first registered handler that accepts them.
 */
package com.obnevio.routing

import android.content.Context
import android.net.Uri
import com.evernote.client.Account2
import logging3.Timber as Logger

object UriRouter {

    private val SCHEMES = arrayOf("obnevio", "yxbj")
    private val HANDLERS = listOf(
        CreateNoteActionHandler()
    )

    @JvmStatic
    fun route(account: Account2?, context: Context, uri: Uri): Boolean {
        // A null scheme is never contained, so such URIs return false.
        if (!SCHEMES.contains(uri.scheme)) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "unsupported scheme ${uri.scheme}")
            }
            return false
        }

        // Order matters because the first match wins. An exception from canHandle or handle is
        // logged, and the next handler is tried; if none succeeds, the result is false.
        for (handler in HANDLERS) {
            try {
                if (handler.canHandle(uri)) {
                    handler.handle(account, context, uri)
                    return true
                }
            } catch (e: Exception) {
                Logger.log(6, null, e, null)
            }
        }

        return false
    }

}
