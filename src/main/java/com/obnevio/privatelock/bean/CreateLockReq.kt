/*
 * Request body with encrypted new and confirm passcodes, optional sign.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
data class CreateLockReq(val encryptedNewPasscode:String, val encryptedConfirmPasscode:String, val serviceType: Int = 0, val sign: String? = null)
