/*
 * Lazily builds one ChatNoteApi and caches it, but only once the account is logged in. Before
 * that, getApi returns null and the next call tries again. Calls made with the returned API pass
 * through AuthInterceptor for their headers.
 */
package com.obnevio.ai.talk.http

import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.evernote.messaging.notesoverview.CallbackConsumer
import com.evernote.util.AccountUtils
import com.obnevio.ai.talk.service.TalkServiceImpl

import io.reactivex.plugins.RxJavaPlugins as ObservableFactory

import retrofit2.Retrofit

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object ChatNoteApiProvider {

    /**
     * Volatile so the unsynchronized null check sees an instance published by another thread.
     */
    @Volatile
    private var cachedApi: ChatNoteApi? = null

    fun getApi(): ChatNoteApi? {
        if (cachedApi == null) {
            synchronized(this) {
                // This replaces the process-wide RxJava error handler and runs on every getApi
                // call while nothing is cached, including calls made while logged out.
                ObservableFactory.setErrorHandler(CallbackConsumer(ErrorIgnorer, 3))
                val service = AppInitHelper.accountService
                if (AccountUtils.accountManager().getAccount().isLoggedIn()) {
                    // The timeouts are 60 seconds to connect and 600000 ms, which is ten minutes,
                    // to read or write.
                    val okHttpClient: OkHttpClient = OkHttpClient.Builder().connectTimeout(60000L, TimeUnit.MILLISECONDS).readTimeout(600000L, TimeUnit.MILLISECONDS).writeTimeout(600000L, TimeUnit.MILLISECONDS).addInterceptor(AuthInterceptor).build()
                    val builder: Retrofit.Builder = Retrofit.Builder()
                    builder.client(okHttpClient)
                    builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    builder.addConverterFactory(GsonConverterFactory.create())
                    // The base URL comes from the account service and needs the same
                    // TalkServiceImpl cast as in AuthInterceptor.
                    builder.baseUrl((service as TalkServiceImpl).getBaseUrl())
                    cachedApi = builder.build().create(ChatNoteApi::class.java)
                }
            }
        }
        return cachedApi
    }

    object ErrorIgnorer : (Any?) -> Unit {
        // Errors handed to this handler are deliberately ignored.
        override fun invoke(e: Any?) {
        }
    }
}
