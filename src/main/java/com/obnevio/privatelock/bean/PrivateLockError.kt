/*
 * Describes a failed request as a code and message, built either from explicit values or from a
 * caught exception through httpCode.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep
import retrofit2.HttpException

@Keep
class PrivateLockError {
    val code: Int //http code, or -1 when the exception is not an HttpException
    val msg: String //any message

    companion object {
        private fun httpCode(exception: Exception): Int {
            return if (exception is HttpException) exception.code() else -1
        }
    }

    override fun toString(): String {
        return "Error(code=" + code + ", msg='" + msg + "')"
    }

    constructor(code: Int, msg: String) {
        this.code = code
        this.msg = msg
    }

    /**
     * A null exception message becomes an empty string, so msg is never null.
     */
    constructor(exception: Exception) : this(httpCode(exception), exception.message ?: "")
}
