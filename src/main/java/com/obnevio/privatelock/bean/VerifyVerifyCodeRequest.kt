/*
 * Request data holding a code string and a service type that defaults to 0.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
data class VerifyVerifyCodeRequest(val code: String, val serviceType: Int = 0,)
