/*
 * Lazily builds one Retrofit client for the vocabulary service on the first call that finds a
 * logged-in account, and caches it for later calls. It uses OkHttp with fixed timeouts, Gson
 * conversion, RxJava2 call adapters and the account's service URL as the base URL.
 */
package com.obnevio.vocabulary.http

import com.evernote.util.AccountUtils
import okhttp3.OkHttpClient
import io.reactivex.functions.Consumer
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object VocabularyApiProvider {

    /**
     * Cached client; it stays null until a call runs while the account is logged in.
     */
    private var api: VocabularyApi? = null

    @JvmStatic
    fun getVocabularyApi(): VocabularyApi {
        if (api == null) {
            // This runs on every call while api is still null, and it replaces the handler for the
            // whole process.
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(ErrorIgnoringConsumer)
            val accountInfo = AccountUtils.accountManager().account
            if (accountInfo.isLoggedIn()) {
                val builder = OkHttpClient.Builder()
                // 60 * 1000L ms is 60 seconds, and the same value is used for connect, read and
                // write.
                builder.connectTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
                builder.readTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
                builder.writeTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
                val client = builder.build()
                val serviceUrl = AccountUtils.accountManager().account
                    .info().serviceUrl
                val retrofit: Retrofit = Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                    .baseUrl(serviceUrl)
                    .build()
                api = retrofit.create(VocabularyApi::class.java)
            }
        }
        return api!!
    }

    /**
     * The empty accept drops every Throwable sent to the global RxJava error handler.
     */
    private object ErrorIgnoringConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
        }
    }
}
