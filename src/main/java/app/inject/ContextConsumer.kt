package app.inject

import android.content.Context
import http.HttpClientFactory
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File

/**
 * Makes the OkHttp client of the downloader's Retrofit from a Context: the app's shared client
 * settings, with responses cached under the context's cache directory.
 */
class ContextConsumer(private val context: Context) {
    fun createClient(): OkHttpClient = HttpClientFactory.getClient().newBuilder()
        .cache(Cache(File(context.cacheDir, "http_cache"), CACHE_SIZE_BYTES))
        .build()

    private companion object {
        const val CACHE_SIZE_BYTES = 10L * 1024 * 1024
    }
}
