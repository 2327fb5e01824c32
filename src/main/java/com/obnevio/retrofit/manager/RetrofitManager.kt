/*
 * Holds one app-wide Retrofit client for the logged-in account's service URL, with Gson conversion
 * and RxJava2 call adapters. The singleton builds it as soon as the class loads. reset() rebuilds
 * it, so after a login or an account change, calling reset() is what makes createApiService()
 * target the new URL.
 */
package com.obnevio.retrofit.manager

import api.RetrofitApiService
import com.evernote.util.AccountUtils
import interceptor.TimeoutInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * Retrofit实例构建管理类，采用单例
 */
class RetrofitManager private constructor() {

    /**
     * 当前使用的 retrofit 实例，账号不可用时可能为空
     */
    var retrofit: Retrofit? = null
        private set

    init {
        initRetrofit()
    }

    companion object {
        @JvmField
        val instance: RetrofitManager = RetrofitManager()

        @JvmStatic
        fun getInstance(): RetrofitManager = instance
    }

    /**
     * When the account is not logged in, the early return leaves the previous client in place
     * rather than clearing it.
     */
    fun reset() {
        initRetrofit()
    }

    /**
     * @return retrofit实例获取的服务接口，每次重新生成一个对象
     */
    fun createApiService(): RetrofitApiService {
        // Needs a client to exist: if no init ever ran with a logged-in account, retrofit is null
        // and !! throws NullPointerException.
        return retrofit!!.create(RetrofitApiService::class.java)
    }

    internal fun initRetrofit() {

        // 忽略 RxJava 中未被处理的异常
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { }
        // The global RxJava error handler above is installed even when this early return skips
        // building the client.
        if (!AccountUtils.accountManager().currentAccount().isLoggedIn()) {
            return
        }

        val httpBuilder = OkHttpClient.Builder()

        // Allows 60 s to connect and 10 min each for reads and writes; TimeoutInterceptor is added
        // as an application interceptor.
        httpBuilder.connectTimeout(60000L, TimeUnit.MILLISECONDS)
        httpBuilder.readTimeout(600000L, TimeUnit.MILLISECONDS)
        httpBuilder.writeTimeout(600000L, TimeUnit.MILLISECONDS)
        httpBuilder.addInterceptor(TimeoutInterceptor())

        val url = AccountUtils.accountManager().currentAccount().accountInfo.serviceUrl()
        // A null serviceUrl falls back to the fixed default host.
        val baseUrl = url ?: "https://app.example"


        val builder = Retrofit.Builder()
        this.retrofit = builder
            .baseUrl(baseUrl)
            .client(httpBuilder.build())
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
            .build()
    }
}
