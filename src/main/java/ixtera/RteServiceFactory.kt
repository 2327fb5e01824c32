/*
 * Lazily builds and caches a Retrofit VersionListApi whose base URL is the logged-in account's
 * serviceUrl, using Gson conversion and an RxJava2 call adapter. It is built only on a call made
 * while logged in; after that the cached instance is returned unchanged, even if the account
 * changes.
 */
package ixtera

import com.evernote.util.AccountUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RteServiceFactory {

    private var service: VersionListApi? = null

    fun getVersionService(): VersionListApi {
        if (service == null && com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
            val okHttpClientBuilder = OkHttpClient.Builder()
            // Connect timeout is 60 s; read and write are 10 minutes each.
            okHttpClientBuilder.connectTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
            okHttpClientBuilder.readTimeout(10 * 60 * 1000L, TimeUnit.MILLISECONDS)
            okHttpClientBuilder.writeTimeout(10 * 60 * 1000L, TimeUnit.MILLISECONDS)
            val client = okHttpClientBuilder.build()

            val mAccountManager = AccountUtils.accountManager()
            val serviceUrl: String = mAccountManager.account.info().serviceUrl

            val builder = Retrofit.Builder()
            builder.client(client)
            builder.addConverterFactory(GsonConverterFactory.create())
            builder.addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
            builder.baseUrl(serviceUrl)
            service = builder.build().create(VersionListApi::class.java)
        }
        // With no cached service and no login, this throws NullPointerException.
        return service!!
    }

}
