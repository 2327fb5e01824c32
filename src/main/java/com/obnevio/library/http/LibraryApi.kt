/*
 * Declares the Retrofit endpoints the library calls; LibraryApiProvider turns this interface into
 * a live client bound to the account's service URL. Paths starting with third/ are relative, so
 * they resolve under the base URL's path, and they authenticate with an auth header. Paths
 * starting with a slash resolve from the host root and carry yxbj-auth-token, usually together
 * with yxbj-account-type from getAccountTypeId. The return type sets how a call runs: suspend
 * functions run inside a coroutine, Observable ones go through the RxJava2 adapter and start on
 * subscribe, and Call ones wait for execute or enqueue.
 */
package com.obnevio.library.http

import com.evernote.util.AccountUtils
import com.google.gson.JsonObject
import com.obnevio.library.GetFiltersRsp
import com.obnevio.library.bean.ApiMaterialContent
import com.obnevio.library.bean.ApiTranslate
import com.obnevio.library.bean.ApiTranslateProgress
import com.obnevio.library.bean.ApiTranslateResult
import com.obnevio.library.bean.GetFiltersRequest
import com.obnevio.library.bean.LibrarySearchBean
import com.obnevio.library.bean.ThirdPartyDetailResponse
import com.obnevio.library.bean.ThirdPartyHotWordResponse
import com.obnevio.library.bean.ThirdPartyMaterialDetailRequest
import com.obnevio.library.bean.ThirdPartyMaterialHotWordsRequest
import com.obnevio.library.bean.ThirdPartyMaterialProductResponse
import com.obnevio.library.bean.ThirdPartySearchRequest
import com.obnevio.library.bean.ThirdPartySearchResponse
import com.obnevio.library.types.AccountType
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

interface LibraryApi {

    /**
     * Returns the whole Response, so a non-2xx status does not throw; callers check isSuccessful
     * and can receive a null body.
     */
    @GET("third/product/v1/products/{productCode}")
    @Headers("Content-Type: application/json")
    suspend fun getProduct(@Header("auth") auth: String, @Path("productCode") productCode: String): Response<ThirdPartyMaterialProductResponse?>

    @Headers("Content-Type: application/json")
    @POST("third/3rd-material/detail")
    suspend fun getMaterialDetail(@Header("auth") auth: String, @Body materialDetailRequest: ThirdPartyMaterialDetailRequest): Response<ThirdPartyDetailResponse?>

    @Headers("Content-Type: application/json")
    @POST("third/3rd-material/words")
    suspend fun getHotWords(@Header("auth") auth: String, @Body hotWordsRequest: ThirdPartyMaterialHotWordsRequest): Response<ThirdPartyHotWordResponse?>

    /**
     * The shareId argument is sent as the shardId query parameter. speakerNumber and
     * resultTranslateType also go out as query values, because this POST declares no body.
     */
    @Headers("Content-Type: application/json")
    @POST("/material-lib-service/restful/materials/translate")
    suspend fun translateMaterial(@Header("yxbj-auth-token") token: String,
                                  @Header("yxbj-account-type") accountType: Int,
                                  @Header("User-Agent") userAgent: String,
                                  @Query("materialId") materialId: String,
                                  @Query("deviceName") deviceName: String,
                                  @Query("lang") lang: String,
                                  @Query("shardId") shareId: String,
                                  @Query("speakerNumber") speakerNumber: Int,
                                  @Query("resultTranslateType") translateType: Int): Response<ApiTranslate?>

    @Headers("Content-Type: application/json")
    @POST("third/3rd-material/search")
    suspend fun searchThirdParty(@Header("auth") auth: String, @Body thirdPartySearchRequest: ThirdPartySearchRequest): Response<ThirdPartySearchResponse?>

    /**
     * Unlike the other suspend calls, this one returns the body directly, so a non-2xx status
     * throws retrofit2.HttpException instead of returning a Response.
     */
    @Headers("Content-Type: application/json")
    @POST("third/3rd-material/getFilters")
    suspend fun getFilters(@Header("auth") auth: String, @Body request: GetFiltersRequest): GetFiltersRsp

    @Streaming
    @GET("/files/common-services/binary-datas")
    fun downloadBinary(@Header("yxbj-auth-token") token: String,
                       @Header("yxbj-account-type") type: Int,
                       @Header("User-Agent") userAgent: String,
                       @Header("Range") range: String,
                       @Query("serviceType") serviceType: Int,
                       @Query("serviceData") serviceData: String): Observable<ResponseBody>

    /**
     * Carries no yxbj-account-type header, unlike the translate and search calls.
     */
    @GET("/material-lib-service/restful/materials/result")
    @Headers("Content-Type: application/json")
    suspend fun getMaterialResult(@Header("yxbj-auth-token") token: String,
                                   @Header("User-Agent") userAgent: String,
                                  @Query("materialId") materialId: String,
                                  @Query("deviceName") deviceName: String,
                                  @Query("lang") lang: String): Response<ApiTranslateResult>

    /**
     * Nothing is sent until the Observable is subscribed. lastId, lastScore and pageSize go out
     * unchanged as query values, with the Float written by its toString form.
     */
    @GET("/material-lib-service/restful/materials/search")
    @Headers("Content-Type: application/json")
    fun searchMaterials(@Header("yxbj-auth-token") token: String,
                        @Header("yxbj-account-type") accountType: Int,
                        @Header("User-Agent") userAgent: String,
                        @Query("keyword") keyword: String,
                        @Query("lastId") lastId: String,
                        @Query("lastScore") lastScore: Float,
                        @Query("pageSize") pageSize: Int): Observable<LibrarySearchBean?>

    /**
     * Uses the same endpoint as translateMaterial, but every parameter travels in the JsonObject,
     * which the Gson converter writes as the JSON request body.
     */
    @Headers("Content-Type: application/json")
    @POST("/material-lib-service/restful/materials/translate")
    fun translateMaterialWithBody(@Header("yxbj-auth-token") token: String,
                                  @Header("User-Agent") userAgent: String,
                                  @Body body: JsonObject): Observable<ApiTranslate?>


    /**
     * Has the same query shape as getMaterialResult but answers with ApiTranslateProgress.
     */
    @GET("/material-lib-service/restful/materials/progress")
    @Headers("Content-Type: application/json")
    suspend fun getTranslateProgress(@Header("yxbj-auth-token") token: String,
                                      @Header("User-Agent") userAgent: String,
                                      @Query("materialId") materialId: String,
                                      @Query("deviceName") deviceName: String,
                                      @Query("lang") lang: String): Response<ApiTranslateProgress>


    /**
     * 翻译素材
     * materialId 素材ID
     * deviceName 设备名称
     * lang 语言类型
     */
    @Headers("Content-Type: application/json")
    @POST("/material-lib-service/restful/materials/translate")
    suspend fun translateMaterialSimple(@Header("yxbj-auth-token") token: String,
                                         @Header("yxbj-account-type") accountType: Int,
                                         @Header("User-Agent") userAgent: String,
                                         @Query("materialId") materialId: String,
                                         @Query("deviceName") deviceName: String,
                                         @Query("lang") lang: String): Response<ApiTranslate?>

    /**
     * 获取素材的元数据信息
     */
    @GET("/material-lib-service/restful/materials/metadatas")
    @Headers("Content-Type: application/json")
    fun getMaterialMetadatas(@Header("yxbj-auth-token") token: String,
                        @Header("yxbj-account-type") accountType: Int,
                        @Header("User-Agent") userAgent: String,
                        @QueryMap params: Map<String, String>): Call<ResponseBody>


    /**
     * Takes no account-type header and no deviceName; only materialId and lang select the content.
     */
    @GET("/material-lib-service/restful/materials/materialContent")
    @Headers("Content-Type: application/json")
    suspend fun getMaterialContent(@Header("yxbj-auth-token") token: String,
                                    @Header("User-Agent") userAgent: String,
                                    @Query("materialId") materialId: String,
                                    @Query("lang") lang: String): Response<ApiMaterialContent?>

    /**
     * Returns a raw Call, so the upload runs only when the caller executes or enqueues it. No
     * Content-Type header is declared here, so the RequestBody supplies its own content type.
     */
    @POST("/files/common-services/uploaded/single")
    fun uploadSingle(@Header("yxbj-auth-token") token: String,
                     @Header("yxbj-account-type") accountType: Int,
                     @Header("User-Agent") userAgent: String,
                     @Query(value = "serviceType") serviceType: Int,
                     @Query(value = "serviceData") serviceData: String,
                     @Body body: RequestBody): Call<ResponseBody>

    /**
     * Posts to the same path with the same parameters as uploadSingle. A Retrofit Call can run
     * only once, so each attempt needs a fresh Call from this method.
     */
    @POST("/files/common-services/uploaded/single")
    fun uploadSingleAsync(@Header("yxbj-auth-token") token: String,
                     @Header("yxbj-account-type") accountType: Int,
                     @Header("User-Agent") userAgent: String,
                     @Query(value = "serviceType") serviceType: Int,
                     @Query(value = "serviceData") serviceData: String,
                     @Body body: RequestBody): Call<ResponseBody>

    /**
     * A third binding of the same upload request. The caller must close the ResponseBody it yields
     * after reading it.
     */
    @POST("/files/common-services/uploaded/single")
    fun uploadSingleRaw(@Header("yxbj-auth-token") token: String,
                     @Header("yxbj-account-type") accountType: Int,
                     @Header("User-Agent") userAgent: String,
                     @Query(value = "serviceType") serviceType: Int,
                     @Query(value = "serviceData") serviceData: String,
                     @Body body: RequestBody): Call<ResponseBody>

    companion object {

        // Reads the current account on every call, so the result follows account changes. A
        // business account maps to AccountType.BUSINESS.id and any other account to
        // AccountType.INDIVIDUAL.id.
        fun getAccountTypeId(): Int {
            val isBusiness = AccountUtils.accountManager().account.info().isBusinessAccount()
            return if (isBusiness) {
                AccountType.BUSINESS.id
            } else {
                AccountType.INDIVIDUAL.id
            }
        }
    }
}
