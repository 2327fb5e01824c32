/*
 * Response model, kept from shrinking, pairing the common status fields with a progress value.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

@Keep
data class ApiTranslateProgress(val commonResponse: CommonResponse, val progress: Int)
