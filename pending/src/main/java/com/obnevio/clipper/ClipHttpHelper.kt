package com.obnevio.clipper

import android.net.Uri
import com.evernote.preferences.AppPreferences
import okhttp3.OkHttpClient
import org.jetbrains.anko.AnkoLogger
import java.util.concurrent.TimeUnit

class ClipHttpHelper : AnkoLogger {

    /**
     * Each helper builds one client on first use and then reuses it.
     */
    private val mHttpClient: OkHttpClient by lazy(HttpClientFactory())

    companion object {
        fun getClient(helper: ClipHttpHelper): OkHttpClient = helper.mHttpClient

        // Drops every query parameter whose value is "webp", ignoring case. For example,
        // "a?x=1&fmt=WEBP" becomes "a?x=1". If the "mitano_strip_webp_param" preference is off,
        // the input is returned unchanged; it defaults to on.
        fun stripWebpParam(helper: ClipHttpHelper, originalUrl: String): String {
            var targetUrl = originalUrl
            val uri = Uri.parse(targetUrl)
            if (uri != null && AppPreferences.getInstance().getValue<Boolean>("mitano_strip_webp_param", true)!!) {
                // rebuild the query, leaving out parameters whose value is "webp"
                uri.buildUpon()?.let { uriBuilder ->
                    uriBuilder.clearQuery()
                    // The names form a set and getQueryParameter returns only the first value, so
                    // a repeated key is rebuilt once with that value.
                    uri.queryParameterNames.forEach {
                        val queryParameter = uri.getQueryParameter(it)
                        if (queryParameter != null &&
                                queryParameter.compareTo("webp", true) == 0) {
                            return@forEach
                        }
                        uriBuilder.appendQueryParameter(it, queryParameter)
                    }
                    uriBuilder.build()?.let { newUrl ->
                        targetUrl = newUrl.toString()
                    }
                }
            }

            return targetUrl
        }
    }

    /**
     * Given to lazy, so invoke runs once per helper.
     */
    class HttpClientFactory : Function0<OkHttpClient> {
        override fun invoke(): OkHttpClient {
            val builder = OkHttpClient.Builder()
            builder.e(45, TimeUnit.SECONDS)
            builder.i(0, TimeUnit.SECONDS)
            builder.k(0, TimeUnit.SECONDS)
            return builder.build()
        }
    }

}
