/*
 * An OkHttp interceptor that lets a request through only when a user is signed in or has agreed to
 * the privacy terms; otherwise it fails with an IOException.
 */
package com.obnevio.privacy

import com.evernote.util.AccountUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class PrivacyInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!AccountUtils.accountManager().hasActiveAccount() && !PrivacyPolicy.isPrivacyAgreed()) {
            throw IOException("Not agree privacy.")
        }
        return chain.proceed(chain.request())
    }
}
