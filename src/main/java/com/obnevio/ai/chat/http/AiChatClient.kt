/*
 * Lazily builds one shared AiChatApi from OkHttp and Retrofit and caches it in api. getApi builds
 * it under a lock only while the account is logged in; otherwise it returns null and tries again
 * on the next call.
 */
package com.obnevio.ai.chat.http

import com.evernote.util.AccountUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * AI 解析相关 Client
 */
object AiChatClient {
    /**
     * Set inside the lock but read outside it, so volatile makes the built instance visible across
     * threads.
     */
    @Volatile
    internal var api: AiChatApi? = null

    /**
     * 获取基础网络请求路径
     */
    fun getBaseUrl(): String {
        val baseUrl = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl()
        // Falls back to a fixed default host when the account has no service URL.
        return if (baseUrl == null) "https://app.notes.example" else baseUrl
    }

    fun getApi(): AiChatApi? {
        if (api == null) {
            synchronized(this) {
                // Swallow otherwise unhandled reactive stream errors
                val errorIgnoringHandler: (Throwable) -> Unit = {}
                io.reactivex.plugins.RxJavaPlugins.setErrorHandler(errorIgnoringHandler)
                if (AccountUtils.accountManager().getAccount().isLoggedIn()) {
                    // Connects time out after 60 seconds; reads and writes allow 10 minutes.
                    val okHttpClient =
                            OkHttpClient.Builder()
                                    .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                                    .readTimeout(600000L, TimeUnit.MILLISECONDS)
                                    .writeTimeout(600000L, TimeUnit.MILLISECONDS)
                                    .build()

                    val retrofit = Retrofit.Builder()
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                            .baseUrl(getBaseUrl())
                            .build()

                    api = retrofit.create(AiChatApi::class.java)
                }
            }
        }
        return api
    }
}
