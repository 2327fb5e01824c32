package com.obnevio.noteLayout

import yy.i_2
import yy.k_2
import yy.o_2

/**
 * The auth header carries the caller's token, or an empty string when none.
 */
interface UserSettingApi {
    /**
     *@描述 拉取服务端全局设置
     */
    @k_2("Content-Type: application/json")
    @o_2("/third/profile/public/restful/profile/getUserSetting")
    suspend fun getUserSetting(@i_2("auth") auth: String): GetUserSettingRsp
}
