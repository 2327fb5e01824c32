package com.obnevio.ai.commercial

import com.obnevio.task.ai.core.net.model.BaseResponseModel
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Both calls are POSTs without a body. The user is identified only by the auth header, with the
 * User-Agent sent alongside it.
 */
interface ChargePopupService {

    /**
     * 获取是否弹窗
     * @param auth 授权token
     * @param userAgent User-Agent
     * @return 弹窗结果
     */
    @POST("/third/ai-registration/v1/checkChargePopUp")
    suspend fun fetchChargePopupState(
        @Header("auth") auth: String,
        @Header("User-Agent") userAgent: String
    ): BaseResponseModel<GetChargePopupResultModel>

    /**
     * 记录弹窗字段
     * @param auth 授权token
     * @param userAgent User-Agent
     * @return 添加结果
     */
    @POST("/third/ai-registration/v1/recordChargePopUp")
    suspend fun recordChargePopupState(
        @Header("auth") auth: String,
        @Header("User-Agent") userAgent: String
    ): BaseResponseModel<RecordChargePopupResultModel>
}
