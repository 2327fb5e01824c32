package com.obnevio.bindmobile.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * @說明 绑定手机响应模币
 */
@Keep
data class BindMobileRespModel(
    val success:Boolean,
    val phoneNumber:String?,
    val errors:List<ErrorModel>?
):Serializable
