/*
 * Puts a JSON Content-Type header on every request. While an account is logged in, it also adds
 * that account's token as the auth header, and header() replaces any earlier value.
 */
package com.obnevio.privatelock.http

import com.evernote.util.AccountUtils
import okhttp3.Interceptor
import okhttp3.Response

object AuthHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        builder.header("Content-Type", "application/json")
        if (AccountUtils.accountManager().isLoggedIn()) {
            // A null token is sent as an empty string.
            builder.header("auth", com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: "")
        }
        return chain.proceed(builder.build())
    }
}
