/*
 * Builds one Retrofit client for DiscoveryApi and wraps the channel calls for listing categories,
 * loading a category's notes and saving interested channels. fetchAllChannel and updateChannel run
 * on Dispatchers.IO and fold a missing body, a false success flag or any exception into
 * Either.Left. getCategoryById returns the raw body and leaves exceptions to the caller. Every
 * call sends the account's auth token, or an empty string when there is none.
 */
package com.obnevio.discoveryinxiang.repository

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory as ApiCallAdapterFactory
import com.evernote.util.AccountUtils
import com.obnevio.discoveryinxiang.model.ChannelResponse
import com.obnevio.discoveryinxiang.model.ChannelUpdateRequest
import com.obnevio.discoveryinxiang.model.ListCategoryResponse
import com.obnevio.discoveryinxiang.model.SingleChannelRequest
import retrofit2.converter.gson.GsonConverterFactory as ApiConverterFactory
import either.Either
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import app.discovery.api.DiscoveryApi
import java.util.concurrent.TimeUnit

object ChannelRepository {
    /**
     * Built once, when ChannelRepository is first used; the base URL is read from the account at
     * that moment and kept for every later call.
     */
    private val api = DiscoveryApi.run {
        val httpClient = OkHttpClient.Builder().run {
            // Connect timeout is 60 s; read and write timeouts are 600 s (10 minutes).
            connectTimeout(60000, TimeUnit.MILLISECONDS)
            readTimeout(600000, TimeUnit.MILLISECONDS)
            writeTimeout(600000, TimeUnit.MILLISECONDS)
        }.build()
        Retrofit.Builder().run {
            client(
                httpClient
            )
            addCallAdapterFactory(ApiCallAdapterFactory.create())
            addConverterFactory(ApiConverterFactory.create())
            baseUrl(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl())
        }.build().create(DiscoveryApi::class.java)
    }

    fun getApi(): DiscoveryApi {
        return api
    }

    /**
     * Right carries the list only when commonResponse reports success.
     */
    suspend fun fetchAllChannel(): Either<Throwable, ListCategoryResponse> {
        return try {
            val it = withContext(Dispatchers.IO) {
                getApi().getCategoryList(AccountUtils.accountManager().getAccount().getAuthToken() ?: "").body()
            }
            if (it?.commonResponse?.getSuccess() == true) {
                Either.Right(it!!)
            } else {
                // Caught just below, so the server's msg, which may be null, becomes the message
                // of the Left.
                throw Exception(it?.commonResponse?.msg)
            }
        } catch (e: Throwable) {
            Either.Left(e)
        }
    }

    /**
     * Runs on the caller's dispatcher with no try/catch, so errors reach the caller; returns null
     * when the response has no body.
     */
    suspend fun getCategoryById(request: SingleChannelRequest): ChannelResponse? {
        return api
            .getBlogNoteList(
                AccountUtils.accountManager().getAccount().getAuthToken() ?: "",
                request.categoryId,
                request.pagination.pageSize,
                request.pagination.pageBreak
            )
            .body()
    }

    /**
     * Right always holds true; every failure, including a false success flag, becomes Left.
     */
    suspend fun updateChannel(categoryIds: List<Int>): Either<Throwable, Boolean> {
        return try {
            val it = withContext(Dispatchers.IO) {
                getApi().updateInterestedChannels(
                    AccountUtils.accountManager().getAccount().getAuthToken() ?: "",
                    ChannelUpdateRequest(categoryIds)
                ).body()
            }
            if (it?.commonResponse?.getSuccess() == true) {
                Either.Right(true)
            } else {
                throw Exception(it?.commonResponse?.msg)
            }
        } catch (e: Throwable) {
            Either.Left(e)
        }
    }
}
