/*
 * Pairs a response status with verification data, either of which may be null when absent.
 */
package com.obnevio.studentcertify.model

import androidx.annotation.Keep

@Keep
data class GetLastVerifyRsp(
    val status: Status? = null,
    val data: VerifyData? = null
)
