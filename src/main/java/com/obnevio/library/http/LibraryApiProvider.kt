/*
 * Lazily builds one shared LibraryApi client for the logged-in account and keeps it until clearApi
 * drops it. The next read of instance then builds a new client from the account's service URL at
 * that time.
 */
package com.obnevio.library.http

import com.evernote.util.AccountUtils
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object LibraryApiProvider {
    /**
     * Volatile so that the unlocked first read in instance sees a client published by another
     * thread.
     */
    @Volatile
    internal var api: LibraryApi? = null

    @Synchronized
    fun clearApi() {
        api = null
    }

    val instance: LibraryApi
        get() {
            var current = api
            if (current == null) {
                synchronized(this) {
                    // Drops RxJava errors that have no subscriber left to receive them; without a
                    // handler, RxJava 2 sends them to the thread's uncaught-exception handler.
                    RxJavaPlugins.setErrorHandler(Consumer(IgnoreErrorHandler))
                    current = api
                    // Re-reading under the lock stops two threads from both building a client.
                    // When no account is logged in, no client is built and the !! below throws
                    // NullPointerException.
                    if (current == null && AccountUtils.accountManager().account.isLoggedIn()) {

                        val httpClient = OkHttpClient.Builder()
                                .connectTimeout(60_000, TimeUnit.MILLISECONDS)
                                .readTimeout(600_000, TimeUnit.MILLISECONDS)
                                .writeTimeout(600_000, TimeUnit.MILLISECONDS)
                                .build()

                        val serverUrl = AccountUtils.accountManager().account.info().serviceUrl

                        val retrofit = Retrofit.Builder()
                                .client(httpClient)
                                .addConverterFactory(GsonConverterFactory.create())
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .baseUrl(serverUrl)
                                .build()

                        current = retrofit.create(LibraryApi::class.java)
                        api = current
                    }
                }
            }

            return current!!
        }

    private object IgnoreErrorHandler : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
            // undeliverable RxJava errors are swallowed
        }
    }

}
