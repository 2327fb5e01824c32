/*
 * Callbacks through which the CTDID login flow reports each outcome to its caller.
 */
package com.obnevio.login.ctdid

import org.json.JSONObject

interface CtdidLoginClient {
    fun onCtdidAppLaunched()
    fun onLoginSuccess(response: JSONObject)
    fun onLoginFailed()
    fun onUserCancelled()
    fun onPendingVerification()
}
