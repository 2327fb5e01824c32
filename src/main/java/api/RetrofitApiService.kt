package api

import com.google.gson.JsonObject
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import com.obnevio.retrofit.bean.velvitra.JoinPermissionResponseBean
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.bean.velvitra.SpaceChildDataBean
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The service RetrofitManager.createApiService() creates, on the base URL it builds from the
 * account's service URL. Mostly the co-space (velvitra) calls: each sends the session token under
 * "auth" and the JSON body the request function built (the session again under "session", plus
 * spaceId, updateCount ...).
 *
 * No path of this service stands anywhere in the code: each path below is named after its method,
 * under one /third/space/v1 prefix, in the form of the project's other Retrofit interfaces.
 */
interface RetrofitApiService {

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/getSpaceList")
    fun getSpaceList(@Header("auth") session: String, @Body body: JsonObject): Observable<SpaceBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/fetchSpaces")
    fun fetchSpaces(@Header("auth") session: String, @Body body: JsonObject): Observable<SpaceBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/getSpacesByIds")
    fun getSpacesByIds(@Header("auth") session: String, @Body body: JsonObject): Observable<SpaceBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/fetchSpaceData")
    fun fetchSpaceData(@Header("auth") session: String, @Body body: JsonObject): Observable<SpaceChildDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/createSpace")
    fun createSpace(@Header("auth") session: String, @Body body: JsonObject): Observable<CreateSpaceBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/deleteSpacesByIds")
    fun deleteSpacesByIds(@Header("auth") session: String, @Body body: JsonObject): Observable<CommonResponseBean>

    /** Takes deleted spaces back out of the trash; the body is the same spaceIds list as deleteSpacesByIds'. */
    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/restoreSpacesByIds")
    fun restoreSpacesByIds(@Header("auth") session: String, @Body body: JsonObject): Observable<CommonResponseBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/joinSpace")
    fun joinSpace(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/generateSpaceLink")
    fun generateSpaceLink(@Header("auth") session: String, @Body body: JsonObject): Observable<GenerateLinkResponseBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/getSpaceLimit")
    fun getSpaceLimit(@Header("auth") session: String, @Body body: JsonObject): Observable<SpaceLimitBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/getUpdateData")
    fun getUpdateData(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/updateCount")
    fun updateCount(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/updateSpace")
    fun updateSpace(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/updateSpaceName")
    fun updateSpaceName(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/updateSpaceNotebook")
    fun updateSpaceNotebook(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/syncSpaceNotebook")
    fun syncSpaceNotebook(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/updateSpaceNotes")
    fun updateSpaceNotes(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/updateNotesNotebook")
    fun updateNotesNotebook(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/postSpaceNotebook")
    fun postSpaceNotebook(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/postSpaceNote")
    fun postSpaceNote(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/postSpaceNotes")
    fun postSpaceNotes(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/getNotebookUpdate")
    fun getNotebookUpdate(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/noteBookList")
    fun noteBookList(@Header("auth") session: String, @Body body: JsonObject): Observable<NoteBookListBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/getNotesMetadata")
    fun getNotesMetadata(@Header("auth") session: String, @Body body: JsonObject): Observable<NotesMetadataListBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/memberList")
    fun memberList(@Header("auth") session: String, @Body body: JsonObject): Observable<MemberListBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/getTombstoneList")
    fun getTombstoneList(@Header("auth") session: String, @Body body: JsonObject): Observable<TombstoneListResponse>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/requestJoin")
    fun requestJoin(@Header("auth") session: String, @Body body: JsonObject): Observable<CommonResponseBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/getJoinPermission")
    fun getJoinPermission(@Header("auth") session: String, @Body body: JsonObject): Observable<JoinPermissionResponseBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/inviteUsers")
    fun inviteUsers(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/updateMemberRole")
    fun updateMemberRole(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/handleJoinRequest")
    fun handleJoinRequest(@Header("auth") session: String, @Body body: JsonObject): Observable<CommonResponseBean.CommonResponseChildBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/removeMember")
    fun removeMember(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    @Headers("Content-Type: application/json")
    @POST("/third/space/v1/verifySpaceKey")
    fun verifySpaceKey(@Header("auth") session: String, @Body body: JsonObject): Observable<CommonResponseBean.CommonResponseChildBean>

    /**
     * Fetches a template image from its full URL with the account's token (TemplateGalleryWebClient
     * reads the bytes of a 200 answer).
     */
    @GET
    fun downloadImage(@Url url: String, @Header("auth") authToken: String): Call<ResponseBody>

    /**
     * Asks the server for the user's promotions (PopTipDialogActivity, fire and forget).
     */
    @GET("/third/marketing/v1/fetchPromotionList")
    suspend fun fetchPromotionList(@Query("userId") userId: String): ResponseBody
}
