/*
 * Retrofit declarations for a user's discovery homepage and for the notes of a module. Both are
 * suspend calls that return the raw Response, so callers handle status and body. The homepage call
 * authenticates with a Cookie header, while the module call uses an "auth" token.
 */
package app.discovery.api

import com.obnevio.discoveryinxiang.model.HubModuleResponse
import com.obnevio.discoveryinxiang.model.UserHomePageInfo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query

interface HubApi {
    /**
     * An empty companion object lets extension functions be attached to HubApi.Companion.
     */
    companion object
    /**
     * Sends the user as both a numeric and an encrypted id, passes lastNoteGuid as a paging
     * position, and sends the with-clipper header as the text true or false.
     */
    @GET("/third/discovery/client/restful/public/blog-user/homepage")
    @Headers("Content-Type: application/json")
    suspend fun getUserHomepage(
        @Header("Cookie") cookie: String,
        @Header("with-clipper") withClipper: Boolean,
        @Query("userId") userId: Int,
        @Query("lastNoteGuid") lastNoteGuid: String,
        @Query("notePageSize") notePageSize: Int,
        @Query("encryptedUserId") encryptedUserId: String,
        @Query("noteType") noteType: Int,
        @Query("needAudit") needAudit: Boolean,
        @Query("needPublishFailedNote") needPublishFailedNote: Boolean
    ): Response<UserHomePageInfo>

    /**
     * Uses the same dotted pagination query names as the category note list.
     */
    @GET("/third/discovery/client/restful/public/note/list/byModuleId")
    @Headers("Content-Type: application/json")
    suspend fun getModuleNoteList(
        @Header("auth") token: String,
        @Query("moduleId") moduleId:Int,
        @Query("pagination.pageSize") pageSize:Int,
        @Query("pagination.pageBreak")pageBreak:String
    ):Response<HubModuleResponse>

}
