/*
 * Wraps the LibraryApi calls for material detail, hot words, filters, product info and search,
 * running each on the IO dispatcher and returning an Either. Any thrown error is caught into Left,
 * including a null response body forced with !!. Before each call the code reads the current
 * account's auth token, falls back to an empty string when it is null, and passes it as the first
 * argument. Detail and search also parse each material's content string as JSON into materialImage
 * with the injected Gson.
 */
package com.obnevio.library.repository

import com.google.gson.Gson
import com.obnevio.library.GetFiltersRsp
import com.obnevio.library.bean.GetFiltersRequest
import com.obnevio.library.bean.ResponseStatus
import com.obnevio.library.bean.ThirdPartyDetailResponse
import com.obnevio.library.bean.ThirdPartyHotWordResponse
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.library.bean.ThirdPartyMaterialDetailRequest
import com.obnevio.library.bean.ThirdPartyMaterialHotWordsRequest
import com.obnevio.library.bean.ThirdPartyMaterialImage
import com.obnevio.library.bean.ThirdPartyMaterialProductInfo
import com.obnevio.library.bean.ThirdPartyMaterialProductResponse
import com.obnevio.library.bean.ThirdPartySearchRequest
import com.obnevio.library.bean.ThirdPartySearchResponse
import com.obnevio.library.http.LibraryApi
import either.Either
import error.ErrorException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LibraryRepository constructor(
    val service: LibraryApi,
    private val gson: Gson
) {

    suspend fun detail(detailRequest: ThirdPartyMaterialDetailRequest): Either<Throwable, ThirdPartyMaterial> =
        try {
            // The !! after this block turns a null body into a NullPointerException, which the
            // catch below returns as Left.
            val rsp: ThirdPartyDetailResponse = withContext(Dispatchers.IO) {
                val currentLanguage = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
                service.getMaterialDetail(currentLanguage, detailRequest).body()
            }!!

            if (!rsp.commonResponse.success) {
                // A status equal to SERVER_BUSY's id throws ErrorException and any other failure
                // throws plain Exception, so callers can tell a busy server from other errors by
                // the type inside Left.
                if (rsp.commonResponse.status == ResponseStatus.SERVER_BUSY.id) {
                    throw ErrorException(rsp.commonResponse.msg)
                } else {
                    throw Exception(rsp.commonResponse.msg)
                }
            }

            // Even when the call succeeds, a null data field throws here and ends as Left.
            // materialImage is set on the same object that is then returned as Right.
            val data = rsp.data!!
            data.materialImage =
                gson.fromJson(data.content, ThirdPartyMaterialImage::class.java)
            Either.Right(rsp.data)
        } catch (e: Throwable) {
            Either.Left(e)
        }


    /**
     * Unlike detail and search, this does not check commonResponse.success and returns the whole
     * response as Right.
     */
    suspend fun fetchHotWords(hotWordsRequest: ThirdPartyMaterialHotWordsRequest) =
        try {
            val rsp: ThirdPartyHotWordResponse = withContext(Dispatchers.IO) {
                val currentLanguage = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
                service.getHotWords(currentLanguage, hotWordsRequest).body()
            }!!
            Either.Right(rsp)
        } catch (e: Throwable) {
            Either.Left(e)
        }

    suspend fun getFilter(request: GetFiltersRequest): Either<Throwable, GetFiltersRsp> =
        try {
            // getFilters is used directly rather than through body(), so no null check is applied
            // to its result.
            val rsp: GetFiltersRsp = withContext(Dispatchers.IO) {
                val currentLanguage = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
                service.getFilters(currentLanguage, request)
            }
            Either.Right(rsp)
        } catch (e: Throwable) {
            Either.Left(e)
        }

    suspend fun productInfo(productCode: String): Either<Throwable, ThirdPartyMaterialProductInfo> =
        try {
            // The product field is returned without checking any success flag.
            val rsp: ThirdPartyMaterialProductResponse = withContext(Dispatchers.IO) {
                val currentLanguage = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
                service.getProduct(currentLanguage, productCode).body()
            }!!
            Either.Right(rsp.product)
        } catch (e: Throwable) {
            Either.Left(e)
        }

    suspend fun search(searchRequest: ThirdPartySearchRequest): Either<Throwable, List<ThirdPartyMaterial>> =
        try {
            val rsp: ThirdPartySearchResponse = withContext(Dispatchers.IO) {
                val currentLanguage = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
                service.searchThirdParty(currentLanguage, searchRequest).body()
            }!!

            if (rsp.commonResponse.success) {
                // A null searchResult or data skips this parsing loop, but the !! on the next
                // statement then throws, so the result becomes Left.
                rsp.searchResult?.data?.forEach {
                    it.materialImage = gson.fromJson(it.content, ThirdPartyMaterialImage::class.java)
                }
                Either.Right(rsp.searchResult!!.data)
            } else {
                throw Exception(rsp.commonResponse.msg)
            }
        } catch (e: Throwable) {
            Either.Left(e)
        }
}
