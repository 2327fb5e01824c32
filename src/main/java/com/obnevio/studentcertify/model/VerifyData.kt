/*
 * Holds one verification record with its period, school details and expiry and verified flags;
 * text fields default to empty but accept null.
 */
package com.obnevio.studentcertify.model

import androidx.annotation.Keep

@Keep
data class VerifyData(
    val username: String? = "",
    val email: String? = "",
    val startTime: String? = "",
    val endTime: String? = "",
    val major: String? = "",
    val universityName: String? = "",
    val expire: Boolean = false,
    val verified: Boolean = false
)
