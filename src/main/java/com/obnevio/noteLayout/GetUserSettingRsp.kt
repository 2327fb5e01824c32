/*
 * Response holding a status code, an optional settings list and an update time.
 */
package com.obnevio.noteLayout

import androidx.annotation.Keep

@Keep
data class GetUserSettingRsp(val code: Int, val message: String? = null, val userSettings: List<UserSettingData>? = null, val updateTime: Long ) {

    /**
     * True only when code equals 200.
     */
    fun isSuccess(): Boolean {
        return code == 200
    }

}
