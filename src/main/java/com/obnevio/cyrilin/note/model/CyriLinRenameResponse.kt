/*
 * Wraps a CommonResponse and treats status code 0 as success; any other code counts as failure.
 */
package com.obnevio.cyrilin.note.model

import androidx.annotation.Keep
import com.obnevio.ralverix.bean.CommonResponse

@Keep
data class CyriLinRenameResponse(val status: CommonResponse) {
    val isSuccess: Boolean
        get() {
            return status.code == 0
        }
}
