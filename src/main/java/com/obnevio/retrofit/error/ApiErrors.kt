package com.obnevio.retrofit.error

import retrofit2.HttpException
import java.io.IOException

/**
 * Errors of the app's own web API, handed to the request callbacks with a code: the server's
 * status code, [CODE_NETWORK] when the network can't be reached, [CODE_UNKNOWN] for the rest.
 */
object ApiErrors {

    private const val CODE_UNKNOWN = 1000

    private const val CODE_NETWORK = 1002

    class ApiError : Exception {

        val code: Int

        constructor(message: String?, code: Int) : super(message) {
            this.code = code
        }

        constructor(cause: Throwable?, code: Int) : super(cause) {
            this.code = code
        }

        constructor(code: Int) : super(null as String?) {
            this.code = code
        }
    }

    /**
     * An ApiError stays as it is; an HTTP error keeps its status code; an I/O failure gets
     * [CODE_NETWORK]; anything else, null included, [CODE_UNKNOWN].
     */
    @JvmStatic
    fun fromThrowable(e: Throwable?): ApiError = when (e) {
        is ApiError -> e
        is HttpException -> ApiError(e, e.code())
        is IOException -> ApiError(e, CODE_NETWORK)
        else -> ApiError(e, CODE_UNKNOWN)
    }
}
