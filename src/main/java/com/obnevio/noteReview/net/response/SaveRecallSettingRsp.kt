/*
 * Carries the reply to saving recall settings. Success means a non-null status whose code is 8200.
 */
package com.obnevio.noteReview.net.response

import androidx.annotation.Keep
import com.obnevio.studentcertify.model.Status

@Keep
data class SaveRecallSettingRsp(val status: Status? = null) {

    fun isSuccess(): Boolean {
        return status != null && status.code == 8200
    }

}
