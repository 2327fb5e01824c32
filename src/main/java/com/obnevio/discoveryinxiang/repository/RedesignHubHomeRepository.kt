/*
 * Builds one Retrofit client for the hub API and wraps two of its endpoints as suspend calls that
 * return the parsed response body. Each call reads the current account's auth token, but the base
 * URL comes from the account only once, when the shared client is built. Both calls return null
 * whenever Retrofit has no body to give.
 */
package com.obnevio.discoveryinxiang.repository

import app.discovery.api.HubApi
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory as CallAdapterFactories
import com.evernote.util.AccountUtils
import com.obnevio.discoveryinxiang.model.HubModuleResponse
import com.obnevio.discoveryinxiang.model.UserHomePageInfo
import retrofit2.converter.gson.GsonConverterFactory as ConverterFactories
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class RedesignHubHomeRepository {

    companion object {
        /**
         * This runs once, when the companion object is first initialized, so every repository
         * instance shares this service and its base URL. The connect timeout is 60 seconds, and
         * the read and write timeouts are 10 minutes each.
         */
        private val hubApiService: HubApi = run {
            var okHttpClient = OkHttpClient.Builder()
            okHttpClient = okHttpClient.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
            okHttpClient = okHttpClient.readTimeout(10 * 60 * 1000, TimeUnit.MILLISECONDS)
            okHttpClient = okHttpClient.writeTimeout(10 * 60 * 1000, TimeUnit.MILLISECONDS)
            val myOkHttpClient = okHttpClient.build()
            val builder = Retrofit.Builder()
            val retrofit = builder.client(myOkHttpClient)
                    .addCallAdapterFactory(CallAdapterFactories.create())
                    .addConverterFactory(ConverterFactories.create())
                    .baseUrl(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl())
                    .build()
            retrofit.create(HubApi::class.java)
        }
    }

    /**
     * Arguments are passed on by position, not by name: sortType goes out as userId, sort as
     * lastNoteGuid, page as notePageSize, lastIdentifier as encryptedUserId and pageSize as
     * noteType. Null strings become empty, and boolean sets needPublishFailedNote while its
     * negation sets needAudit, so exactly one of the two is true.
     */
    suspend fun fetchHomePageNoteList(sort: String?, page: Int, lastIdentifier: String?, pageSize: Int, boolean: Boolean, sortType: Int): UserHomePageInfo? {
        return hubApiService.getUserHomepage(
                cookie = "auth=${AccountUtils.accountManager().getAccount().getInfo().getAuthToken()}",
                withClipper = true,
                userId = sortType,
                lastNoteGuid = sort.orEmpty(),
                notePageSize = page,
                encryptedUserId = lastIdentifier.orEmpty(),
                noteType = pageSize,
                needAudit = !boolean,
                needPublishFailedNote = boolean
        ).body()
    }

    suspend fun fetchModuleById(moduleIdentifier: Int, page: Int, lastIdentifier: String?): HubModuleResponse? {
        // Here the token is sent as a parameter instead of in a cookie, and it is read through
        // getAccountInfo rather than getInfo.
        return hubApiService.getModuleNoteList(
                token = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: "",
                moduleId = moduleIdentifier,
                pageSize = page,
                pageBreak = lastIdentifier.orEmpty()
        ).body()
    }
}
