/*
 * Declares the Retrofit endpoints for blog note preview, blog and clipper publishing, note status
 * lookup, file upload and template lookup. Every method suspends and returns the parsed JSON
 * reply, throwing on failure; paths are relative to the base URL set where the service is built.
 */
package com.obnevio.everhub.repository

import com.obnevio.everhub.bean.BatchGetNoteStatusReply
import com.obnevio.everhub.bean.FileResponse
import com.obnevio.everhub.bean.LatestTemplateByIdReply
import com.obnevio.everhub.bean.PreviewBlogNoteReply
import com.obnevio.everhub.bean.PublishBlogNoteReply
import com.obnevio.everhub.bean.PublishClipperNoteReply
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface NoteApiService {

    companion object{
        const val START = 0
    }

    @POST("third/discovery/client/restful/public/blog-note/preview")
    suspend fun previewBlogNote(@Body requestBody: RequestBody): PreviewBlogNoteReply //预览博文

    /**
     * The body is sent unchanged, so its content type comes from the RequestBody the caller
     * builds.
     */
    @POST("files/common-services/uploaded/single")
    suspend fun uploadFile(@Body requestBody: RequestBody): FileResponse

    @POST("third/discovery/client/restful/public/blog-note/publish")
    suspend fun publishBlogNote(@Body requestBody: RequestBody): PublishBlogNoteReply

    /**
     * Retrofit repeats the query parameter once per list entry; an empty list adds none.
     */
    @GET("third/discovery/client/restful/public/note/status")
    suspend fun getNoteStatus(@Query("noteGuidList") noteGuidList: List<String>):BatchGetNoteStatusReply

    @POST("third/discovery/client/restful/public/clipper-note/publish")
    suspend fun publishClipperNote(@Body requestBody: RequestBody): PublishClipperNoteReply

    @POST("third/advanced-template/restful/advancedtemplate/getLatestTemplateById")
    suspend fun getLatestTemplateById(@Body requestBody: RequestBody): LatestTemplateByIdReply
}
