/*
 * Dagger factory that builds a Retrofit client from four injected providers, which are read afresh
 * on every get call. The Uri sets the base URL and the context consumer creates the HTTP client.
 * The string converter and the RxJava 2 call adapter let services return Single<String>.
 */
package com.evernote.android.ce.downloader

import android.net.Uri
import app.inject.ContextConsumer
import app.retrofit.StringConverterFactory
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

internal class RetrofitProvider(
    private val uriProvider: javax.inject.Provider<Uri>,
    private val rxJava2CallAdapterFactoryProvider: javax.inject.Provider<RxJava2CallAdapterFactory>,
    private val converterFactoryProvider: javax.inject.Provider<StringConverterFactory>,
    private val okHttpCreatorProvider: javax.inject.Provider<ContextConsumer>
) : dagger.internal.Factory<Retrofit> {

    override fun get(): Retrofit {
        val uri = uriProvider.get()
        val rxJava2CallAdapterFactory = rxJava2CallAdapterFactoryProvider.get()
        val converterFactory = converterFactoryProvider.get()
        val okhttpCreator = okHttpCreatorProvider.get()
        return Retrofit.Builder()
            .baseUrl("${uri.scheme}://${uri.host}${if (uri.port != -1) ":${uri.port}" else ""}/")
            .client(okhttpCreator.createClient())
            .addConverterFactory(converterFactory)
            .addCallAdapterFactory(rxJava2CallAdapterFactory)
            .build()
    }
}
