/*
 * Request data holding the encrypted current passcode, RSA public key and service type.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
data class VerifyPasswordRequest(
        val encryptedCurrentPasscode: String,
        val rsaPublicKey: String,
        val serviceType: Int = 0,
)
