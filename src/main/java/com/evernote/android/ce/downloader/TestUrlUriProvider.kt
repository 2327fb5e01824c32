/*
 * Dagger factory that turns TestUrlHandler's url into a Uri, or into a fixed default page when
 * OkHttp cannot parse it as an http or https URL.
 */
package com.evernote.android.ce.downloader

import android.net.Uri
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class TestUrlUriProvider(
    private val testUrlHandlerProvider: javax.inject.Provider<TestUrlHandler>
) : dagger.internal.Factory<Uri> {

    override fun get(): Uri {
        val url: String = testUrlHandlerProvider.get().url

        val isValid = try {
            url.toHttpUrlOrNull() != null
        } catch (exception: IllegalArgumentException) {
            false
        }
        return if (isValid) {
            Uri.parse(url)
        } else {
            Uri.parse("https://assets.example/ce/demo/latest/android.html")
        }
    }
}
