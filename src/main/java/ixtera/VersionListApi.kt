/*
 * Retrofit interface for one GET that lists versions, with shard, guid, offset timestamp and page
 * size as path segments and the token and account type as headers. It returns the raw
 * ResponseBody, which callers must parse themselves.
 */
package ixtera

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path

interface VersionListApi {
    @GET("/third/rte/version/list/{shardID}/{guid}/offset/{timestamp}/limit/{pageSize}")
    @Headers("Content-Type: application/json")
    fun listVersions(
        @Path("shardID") shardID: String,
        @Path("guid") guid: String,
        @Path("timestamp") timestamp: Long,
        @Path("pageSize") pageSize: Int,
        @Header("auth") token: String,
        @Header("yxbj-account-type") accountType: Int
    ): Call<ResponseBody>


    companion object {
    }
}
