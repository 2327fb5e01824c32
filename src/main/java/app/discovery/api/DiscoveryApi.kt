/*
 * Retrofit declarations for the discovery category endpoints: paging the blog notes of a category,
 * listing the categories, and updating the user's interested channels. Each is a suspend call that
 * returns the raw Response, so callers check the status and body themselves, and each takes its
 * token in an "auth" header.
 */
package app.discovery.api

import com.obnevio.discoveryinxiang.model.ChannelResponse
import com.obnevio.discoveryinxiang.model.ChannelUpdateRequest
import com.obnevio.discoveryinxiang.model.ListCategoryResponse
import com.obnevio.discoveryinxiang.model.UpdateChannelResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Query

interface DiscoveryApi {
    /**
     * An empty companion object lets extension functions be attached to DiscoveryApi.Companion.
     */
    companion object

    /**
     * Paging goes out under the dotted query names pagination.pageSize and pagination.pageBreak.
     */
    @GET("/third/discovery/client/restful/public/category/blog-note")
    @Headers("Content-Type: application/json")
    suspend fun getBlogNoteList(@Header("auth") token: String,
        @Query("categoryId") categoryId:Int,
        @Query("pagination.pageSize") pageSize:Int,
        @Query("pagination.pageBreak") pageBreak:String
        ): Response<ChannelResponse>

    /**
     * With no leading slash, Retrofit resolves this path against the base URL's path, while the
     * slash-prefixed paths here resolve from the host root.
     */
    @GET("third/discovery/client/restful/public/category/list")
    @Headers("Content-Type: application/json")
    suspend fun getCategoryList(@Header("auth") token:String): Response<ListCategoryResponse>

    @PUT("/third/discovery/client/restful/public/category/interested")
    @Headers("Content-Type: application/json")
    suspend fun updateInterestedChannels(@Header("auth") token:String,
        @Body request:ChannelUpdateRequest):Response<UpdateChannelResponse>
}
