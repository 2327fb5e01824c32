/*
 * Builds a Retrofit client for TaskSettingApi on first use and attaches an authorization header to
 * each call. The client is created once per repository instance, so its base URL comes from the
 * account that is current when the first request is made, and later account changes don't reach
 * it. The header is rebuilt on every call, so token changes are picked up.
 */
package com.obnevio.task.matrix.http

import codec.Base64Codec
import com.evernote.util.AccountUtils
import com.obnevio.task.main.model.TaskSettingModel
import com.obnevio.task.main.model.TaskSettingResponse
import device.DeviceInfo
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class TaskSettingRepository {
    /**
     * Default lazy is synchronized, so concurrent first calls still build a single client and API
     * proxy.
     */
    private val apiLazy = lazy<TaskSettingApi> {
        val retrofitBuilder = Retrofit.Builder()
        val httpLoggingInterceptor = HttpLoggingInterceptor(MatrixHttpLogger)
        // At NONE the logger is attached but receives no lines; raise the level to see traffic
        // through MatrixHttpLogger.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.connectTimeout(5, TimeUnit.SECONDS)
        okHttpClientBuilder.writeTimeout(5, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(5, TimeUnit.SECONDS)
        okHttpClientBuilder.addInterceptor(DeviceInfo())
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor)
        retrofitBuilder.client(okHttpClientBuilder.build())
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
        // Any exception while reading the current account or its URL falls back to the fixed host
        // below instead of failing client creation.
        val serviceUrl = runCatching {
            AccountUtils.accountManager().currentAccount().info().serviceUrl()
        }
        retrofitBuilder.baseUrl(serviceUrl.getOrElse { "https://www.notes.example" })
        retrofitBuilder.build().create(TaskSettingApi::class.java)
    }

    private fun authHeaders(): Map<String, String> {
        val authToken = runCatching<String> {
            // A null token is encoded as empty bytes, and any exception here gives an empty
            // authorization value rather than aborting the request.
            Base64Codec.encode((AccountUtils.accountManager().currentAccount().info().authToken() ?: "").toByteArray(Charsets.UTF_8), 2)
                .toString(Charsets.UTF_8)
        }

        return mapOf("authorization" to authToken.getOrElse { "" })
    }

    suspend fun fetchSetting(): Response<TaskSettingResponse> {
        return apiLazy.value.fetchSetting(authHeaders())
    }

    suspend fun updateSetting(model: TaskSettingModel): Response<TaskSettingResponse> {
        return apiLazy.value.updateSetting(authHeaders(), model)
    }
}
