/*
 * Status code with an optional message; only exactly 200 counts as success.
 */
package com.obnevio.ai.talk.model

import androidx.annotation.Keep

@Keep
data class HttpStatus(val code: Int, val msg: String? = null) {
    fun success(): Boolean {
        return code == 200
    }
}
