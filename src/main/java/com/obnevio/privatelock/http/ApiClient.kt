/*
 * Builds one Retrofit service for the private-lock API, caches it, and points it at the logged-in
 * account's service URL or a fixed fallback host. The shared OkHttp client adds the auth header
 * and long timeouts. clearService drops the cached service, so the next createService call builds
 * it again for the current account.
 */
package com.obnevio.privatelock.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object ApiClient {

    private var service: PrivateLockApi? = null

    /**
     * url 根据本地环境进行修改
     */
    fun createService(serviceClass: Class<PrivateLockApi>): PrivateLockApi {
        // The base URL is read only while building, so a later login or logout takes effect only
        // after clearService.
        if (service == null) {
            val newApiDomain = if (com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
                com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl()
            } else {
                "https://stage.notes.example/"
            }
            service = Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(newApiDomain)
                    .build()
                    .create(serviceClass)
        }
        return service!!
    }

    fun clearService() {
        service = null
    }

    /**
     * Built once on first use, with a 60 s connect timeout and 600 s (10 min) read and write
     * timeouts.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            connectTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
            readTimeout(10 * 60 * 1000L, TimeUnit.MILLISECONDS)
            writeTimeout(10 * 60 * 1000L, TimeUnit.MILLISECONDS)
            //请求头携带token
            addInterceptor(AuthHeaderInterceptor)
        }.build()
    }
}
