/*
 * Request body with encrypted passcodes, required sign, serviceType defaulting 0.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
data class PLResetPasswordRequest(val encryptedNewPasscode:String, val encryptedConfirmPasscode:String, val sign:String, val serviceType: Int = 0)
