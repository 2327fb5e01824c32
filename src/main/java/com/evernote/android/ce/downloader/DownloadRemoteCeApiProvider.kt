/*
 * Dagger factory that creates the DownloadRemoteCeApi implementation from the Retrofit instance
 * fetched from its provider on every get call.
 */
package com.evernote.android.ce.downloader

import retrofit2.Retrofit

class DownloadRemoteCeApiProvider(
    private val retrofitProvider: javax.inject.Provider<Retrofit>
) : dagger.internal.Factory<DownloadRemoteCeApi> {
    override fun get(): DownloadRemoteCeApi =
        retrofitProvider.get().create(DownloadRemoteCeApi::class.java)
}
