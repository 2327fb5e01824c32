/*
 * Response model, kept from code shrinking, holding the common status fields and a content string.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

@Keep
class ApiMaterialContent(
        val commonResponse: CommonResponse,

        // 返回文案内容
        val content: String
)
