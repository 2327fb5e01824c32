/*
 * Holds a result code and message; only code 8200 counts as success.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class Status(val code: Int = 0, val message: String = "") {
    fun isSuccess() = code == 8200
}
