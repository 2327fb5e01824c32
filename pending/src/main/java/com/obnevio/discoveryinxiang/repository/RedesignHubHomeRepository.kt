package com.obnevio.discoveryinxiang.repository

import app.discovery.api.HubApi
import calladapter.CallAdapterFactories
import com.evernote.util.AccountUtils
import com.obnevio.discoveryinxiang.model.HubModuleResponse
import com.obnevio.discoveryinxiang.model.UserHomePageInfo
import converter.ConverterFactories
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class RedesignHubHomeRepository {

    companion object {
        /**
         * Evaluated once, on first use of the companion, so the base URL of the account signed in
         * at that moment is fixed for the process lifetime.
         */
        private val hubApiService: HubApi = run {
            var okHttpClient = OkHttpClient.Builder()
            okHttpClient = okHttpClient.e(60 * 1000, TimeUnit.MILLISECONDS)
            okHttpClient = okHttpClient.o(10 * 60 * 1000, TimeUnit.MILLISECONDS)
            okHttpClient = okHttpClient.r(10 * 60 * 1000, TimeUnit.MILLISECONDS)
            val myOkHttpClient = okHttpClient.c()
            val builder = Retrofit.Builder()
            val retrofit = builder.e(myOkHttpClient)
                    .a(CallAdapterFactories.create())
                    .b(ConverterFactories.create())
                    .c(AccountUtils.accountManager().getAccount().getInfo().getServiceBaseUrl())
                    .d()
            retrofit.create(HubApi::class.java)
        }
    }

    /**
     * `boolean` true sets isRecommend and clears isLazy. `sort` is sent as the cursor, while
     * `sortType` is sent as the sort value.
     */
    suspend fun fetchHomePageNoteList(sort: String?, page: Int, lastIdentifier: String?, pageSize: Int, boolean: Boolean, sortType: Int): UserHomePageInfo? {
        return hubApiService.getUserHomepage(
                auth = "auth=${AccountUtils.accountManager().getAccount().getInfo().getAuthToken()}",
                isUpgrade = true,
                sort = sortType,
                cursor = sort,
                page = page,
                lastId = lastIdentifier,
                top = pageSize,
                isLazy = !boolean,
                isRecommend = boolean
        ).a()
    }

    suspend fun fetchModuleById(moduleIdentifier: Int, page: Int, lastIdentifier: String?): HubModuleResponse? {
        return hubApiService.getModuleNoteList(
                auth = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: "",
                moduleId = moduleIdentifier,
                page = page,
                lastId = lastIdentifier
        ).a()
    }
}
