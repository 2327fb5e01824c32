package com.obnevio.servicelevel.entity

import androidx.annotation.Keep

/**
 * The reply of the task service's user info: source is the user's size limit data, kept by the
 * account info when the reply succeeds.
 */
@Keep
data class TimeUserInfo(
    var code: Int?,
    var message: String?,
    var source: String?
) {
    /**
     * Only a body code of 200 counts as success.
     */
    fun success(): Boolean {
        return code == 200
    }
}
