/*
 * Adds the current account's token as an "auth" header to each outgoing request.
 */
package com.obnevio.everhub.repository

import com.evernote.util.AccountUtils
import okhttp3.Interceptor
import okhttp3.Response

object AuthInterceptor :Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        var newRequest = chain.request().newBuilder()
        // A null token throws before proceeding.
        newRequest.header("auth", AccountUtils.accountManager().account.authToken!!)
        return chain.proceed(newRequest.build())
    }
}
