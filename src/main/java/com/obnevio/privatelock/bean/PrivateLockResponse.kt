/*
 * Generic wrapper pairing an optional payload with a local error or the server's common response,
 * whose code is compared with the companion constants.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PrivateLockResponse<T>(
  var error: PrivateLockError? = null,
  @SerializedName(alternate = ["rsakey", "lockStatus","result"],value = "data")
  var data: T? = null,
  var commonResponse: PrivateLockCommonResponse? = null
) {
  companion object {
    const val SUCCESS = 63200
    const val USER_LOCK_NOT_OPEN = 63201
    const val PERMISSION_DENIED = 63202
    const val TOKEN_EMPTY = 63203
    const val INVALID_PARAM = 63204
    const val REQUEST_NOT_FOUND = 63205
    const val PASSCODE_NOT_EXIST = 63206
    const val PASSCODE_EXISTED = 63207
    const val TOO_OFTEN = 63208
    const val RATE_LIMIT_REACHED = 63209
    const val PASSCODE_INCONSISTENT = 63210
    const val SERVICE_TYPE_ERROR = 63211
    const val SIGN_ERROR = 63212
    const val PASSCODE_ERROR = 63213
    const val LOCK_CLOSED = 63214
    const val SIGN_TIME_OUT = 63215
    const val REQUEST_FAIL = 63400
    const val SERVER_ERROR = 63500
    const val LOCAL_NET_ERROR = -123
    const val NONE = 0
  }

  /**
   * False whenever commonResponse or its code is null, so an error-only response matches no code,
   * not even NONE.
   */
  fun isCode(code: Int) =
    commonResponse?.code?.let { it ==code } ?: false

  fun isSuccess() = isCode(SUCCESS)
}
