/*
 * Declares the Retrofit endpoints for the marker features: unbinding, listing and renaming
 * markers, searching and confirming books, uploading a cover and sharing an excerpt. Every call is
 * a suspending POST that sends the token in an "auth" header and a request object as the body.
 * Because they return bodies rather than Response wrappers, a non-2xx reply or a network error is
 * thrown as an exception for the caller to handle.
 */
package com.obnevio.cyrilin.net

import com.obnevio.cyrilin.excerpt.model.BookConfirmDataModel
import com.obnevio.cyrilin.excerpt.model.BookConfirmRequestModel
import com.obnevio.cyrilin.excerpt.model.BookCoverRemoteModel
import com.obnevio.cyrilin.excerpt.model.BookSearchDataModel
import com.obnevio.cyrilin.excerpt.model.BookSearchRequestModel
import com.obnevio.cyrilin.home.model.EMListRequestModel
import com.obnevio.cyrilin.home.model.EMRemoteDataModel
import com.obnevio.cyrilin.home.model.EMUnBindMarkerRequest
import com.obnevio.cyrilin.net.model.BaseNetModel
import com.obnevio.cyrilin.note.model.CyriLinRenameRequest
import com.obnevio.cyrilin.note.model.CyriLinRenameResponse
import com.obnevio.cyrilin.note.model.CyriLinShareRequest
import com.obnevio.cyrilin.note.model.CyriLinShareResponse

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface CyriLinApi {
    /**
     * Unbinding returns no payload, so only the status fields of BaseNetModel matter.
     */
    @POST("third/pen/marker/unBind")
    suspend fun unbindMarker(@Header("auth") auth: String, @Body unBindRequest: EMUnBindMarkerRequest): BaseNetModel<Unit>

    @POST("third/pen/marker/book/list")
    suspend fun searchBook(@Header("auth") auth: String, @Body requestBody: BookSearchRequestModel): BaseNetModel<BookSearchDataModel>

    @POST("third/pen/marker/book/confirm")
    suspend fun confirmBook(@Header("auth") auth: String, @Body requestBody: BookConfirmRequestModel): BaseNetModel<BookConfirmDataModel>

    /**
     * Takes a prebuilt RequestBody, so the caller chooses the content type and encoding, and the
     * reply is not wrapped in BaseNetModel.
     */
    @POST("files/common-services/uploaded/single")
    suspend fun uploadCover(@Header("auth") auth: String, @Body requestBody: RequestBody): BookCoverRemoteModel

    /**
     * Like renameMarker, this call has its own response type instead of BaseNetModel.
     */
    @POST("third/share/note/v1/markerShare")
    suspend fun shareExtract(@Header("auth") auth: String, @Body requestBody: CyriLinShareRequest): CyriLinShareResponse


    //获取设备列表
    @POST("third/pen/marker/listV2")
    suspend fun requestMarkerList(@Header("auth") auth: String, @Body emListModel: EMListRequestModel): BaseNetModel<EMRemoteDataModel>

    //重命名设备
    @POST("third/pen/marker/rename")
    suspend fun renameMarker(@Header("auth") auth: String, @Body request: CyriLinRenameRequest): CyriLinRenameResponse
}
