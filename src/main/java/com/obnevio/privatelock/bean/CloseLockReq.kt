/*
 * Request body with an encrypted passcode; serviceType defaults to 0.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
data class CloseLockReq(val encryptedPasscode: String, val serviceType: Int = 0)
