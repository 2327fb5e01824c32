/*
 * Nullable return code and message; @Keep preserves names for reflective parsing.
 */
package com.obnevio.ralverix.databean

import androidx.annotation.Keep

@Keep
class CommonResponse {
    // 返回码
    var code: Int? = null
    // 返回信息
    var msg: String? = null
}
