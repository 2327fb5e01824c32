/*
 * Request body for changing the lock passcode, with a service type defaulting to 0 and an optional
 * sign.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
data class UpdateLockPwdReq(
  val encryptedOldPasscode: String,//加密后的旧密码
  val encryptedNewPasscode: String,//加密后的新密码
  val encryptedConfirmPasscode: String,//加密后的重复新密码
  val serviceType: Int = 0,//服务类型
  val sign: String? = null
)
