package com.evernote.note.composer

import android.app.Activity
import com.evernote.client.Account2
import org.json.JSONObject

/**
 * Hands the editor page the auth token of an outside service it asks for (requestAuth). The
 * tokens come from the Google sign-in of GoogleDriveAuth, the one service the app signs in to.
 */
object AuthTokenProvider {

    /** The answer to one request: the token, or null when none could be had. */
    class AuthResult(val serviceName: String, val token: String?) {
        /** The payload of the AUTH_TOKEN command sent back to the page. */
        fun toJson(): JSONObject = JSONObject()
            .put("serviceName", serviceName)
            .put("token", token ?: JSONObject.NULL)
    }

    interface ResultCallback {
        fun onResult(result: AuthResult)
    }

    /**
     * Fetches the token for serviceName: refresh drops the cached token first, askUserForPermission
     * lets the sign-in ask the user. The callback hears the result on a worker thread.
     */
    fun getAuthToken(
        activity: Activity?,
        account: Account2,
        serviceName: String,
        refresh: Boolean,
        askUserForPermission: Boolean,
        callback: ResultCallback
    ) {
        val context = activity ?: com.evernote.Evernote.getAppContext()
        GoogleDriveAuth.getAuthToken(context, account, refresh, askUserForPermission,
            object : GoogleDriveAuth.NoOpResultCallback() {
                override fun onResult(status: GoogleDriveAuth.AuthResult) {
                    callback.onResult(AuthResult(serviceName, status.token))
                }
            })
    }
}
