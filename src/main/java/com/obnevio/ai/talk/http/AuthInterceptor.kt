/*
 * Rebuilds each outgoing OkHttp request with an appType header of 14 and, only while the account
 * manager reports a login, an auth token header, then passes it down the chain.
 */
package com.obnevio.ai.talk.http

import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.ai.talk.service.TalkServiceImpl

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

object AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val builder = request.newBuilder()
        val service = AppInitHelper.accountService
        if (com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
            // The cast requires accountService to be a TalkServiceImpl, or a ClassCastException is
            // thrown here.
            builder.header("auth", (service as TalkServiceImpl).getAuthToken())
        }
        builder.header("appType", "14")
        builder.method(request.method, request.body)
        return chain.proceed(builder.build())
    }
}
