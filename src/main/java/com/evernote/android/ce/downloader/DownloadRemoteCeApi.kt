/*
 * Retrofit service that fetches a per-call URL by GET and emits the response body as a String.
 */
package com.evernote.android.ce.downloader

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

interface DownloadRemoteCeApi {

    @GET
    fun fetchHtml(@Url url: String): Single<String>
}
