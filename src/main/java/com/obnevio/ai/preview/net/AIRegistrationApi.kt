/*
 * Retrofit interface with two suspend endpoints on the registration service. The POST submits an
 * application with an auth token, a user agent and a JSON body. The GET reads the status using
 * query parameters. Both return a nullable wrapped CommonDataModel.
 */
package com.obnevio.ai.preview.net

import com.obnevio.ai.preview.model.ApplyForAIRegistrationRequestModel
import com.obnevio.ai.preview.net.model.BaseResponseModel
import com.obnevio.ai.preview.net.model.CommonDataModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface AIRegistrationApi {

    @POST("/third/ai-registration/v1/apply")
    suspend fun submitApplication(
        @Header("auth") jwt: String?,
        @Header("User-Agent") userAgent: String?,
        @Body applyForAIRegistrationRequestModel: ApplyForAIRegistrationRequestModel?
    ): BaseResponseModel<CommonDataModel>?

    @GET("/third/ai-registration/v1/status")
    suspend fun getStatus(
        @Header("auth") jwt: String?,
        @QueryMap map: HashMap<String, String>?
    ): BaseResponseModel<CommonDataModel>?

}
