/*
 * Carries a response code and an optional message, with SUCCESS as the success code.
 */
package com.obnevio.studentcertify.model

import androidx.annotation.Keep

@Keep
data class Status(val code: Int = 0, val message: String? = null) {
    companion object {
        const val SUCCESS = 8200
    }
}
