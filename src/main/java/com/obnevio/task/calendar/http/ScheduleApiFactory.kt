/*
 * Builds the Retrofit service for the schedule endpoints over an OkHttp client with an
 * eight-second connect timeout, basic request logging through ScheduleHttpLogger and a DeviceInfo
 * interceptor.
 */
package com.obnevio.task.calendar.http

import com.evernote.util.AccountUtils
import retrofit2.converter.gson.GsonConverterFactory as JsonConverterFactory
import java.util.concurrent.TimeUnit
import okhttp3.logging.HttpLoggingInterceptor as LoggingInterceptor
import device.DeviceInfo
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class ScheduleApiFactory {
    /**
     * Built on the first createApi call, then reused by later calls on the same factory instance.
     */
    private val clientLazy: Lazy<OkHttpClient> = lazy {
        val builder = OkHttpClient.Builder().apply {
            connectTimeout(8, TimeUnit.SECONDS)
            // Application interceptors run in the order they are added, so the logger sees each
            // request before DeviceInfo handles it.
            addInterceptor(LoggingInterceptor(ScheduleHttpLogger).apply { level = LoggingInterceptor.Level.BASIC })
            addInterceptor(DeviceInfo())
        }
        builder.build()
    }
    fun createApi(): ScheduleApiService {
        val builder = Retrofit.Builder().apply {
            client(clientLazy.value)
            addConverterFactory(JsonConverterFactory.create())
            // Falls back to the default host when the account's service URL is unavailable.
            baseUrl(runCatching {
                AccountUtils.accountManager().currentAccount().info().serviceUrl()
            }.getOrDefault("https://www.notes.example"))
        }
        return builder.build().create(ScheduleApiService::class.java)
    }
}
