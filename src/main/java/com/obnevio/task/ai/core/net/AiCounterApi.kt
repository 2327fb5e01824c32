/*
 * Declares the Retrofit calls that fetch the signed-in user's AI request counter, in a plain and a
 * v2 form. Both send the token in the auth header and, unless told otherwise, default app_type to
 * AiFeatureGate's plan code.
 */
package com.obnevio.task.ai.core.net

import com.obnevio.ai.AiFeatureGate
import com.obnevio.task.ai.core.net.model.BaseResponseModel
import com.obnevio.task.ai.core.net.model.LimitCountModel
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * AI 配额接口
 */
interface AiCounterApi {

    @GET("/third/ai-gateway/user-request-counter")
    suspend fun getRequestCounter(@Header("auth") token: String?, @Query("app_type")appType:Int = AiFeatureGate.getAiPlanCode()): BaseResponseModel<LimitCountModel>?

    @GET("/third/ai-gateway/user-request-counter/v2")
    suspend fun getRequestCounterV2(@Header("auth") token: String?, @Query("app_type")appType:Int = AiFeatureGate.getAiPlanCode()): BaseResponseModel<LimitCountModel>?

}
