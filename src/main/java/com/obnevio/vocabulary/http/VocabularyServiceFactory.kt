/*
 * Builds one Retrofit VocabularyApi on the first getService call and caches it for later calls. It
 * uses Gson bodies, an RxJava2 call adapter and the logged-in account's service URL as base URL.
 * The service is built only while an account is logged in.
 */
package com.obnevio.vocabulary.http

import com.evernote.util.AccountUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object VocabularyServiceFactory {

    private var service: VocabularyApi? = null

    @JvmStatic
    fun getService(): VocabularyApi {
        if (service == null) {
            // Installs a global RxJava error handler that discards undelivered errors, repeated on
            // each call while no service is cached.
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(ignorer)
            if (AccountUtils.accountManager().account.isLoggedIn()) {
                val builder: OkHttpClient.Builder = OkHttpClient.Builder()
                builder.connectTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
                    .readTimeout(600 * 1000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(600 * 1000L, TimeUnit.MILLISECONDS)
                val client = builder.build()
                val serverHost = AccountUtils.accountManager().account.info().serviceUrl
                val retrofit = Retrofit.Builder()
                retrofit.client(client)
                retrofit.addConverterFactory(GsonConverterFactory.create())
                retrofit.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                retrofit.baseUrl(serverHost)
                service = retrofit.build().create(VocabularyApi::class.java)
            }
        }
        // Throws NullPointerException when no account is logged in, since service then stays null.
        return service!!
    }

    // Swallows errors that reach the global error handler
    private val ignorer: Function1<Throwable, Unit> = {}
}
