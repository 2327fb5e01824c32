/*
 * Serializable holder for the single integer code of a translation-limit message.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class TranslateLimitBean(
        val code: Int
) : Serializable
