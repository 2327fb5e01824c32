/*
 * Sealed base for every device reply: cmd names the command, and state 0 means success.
 */
package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * EverRecCard 响应基类
 */
@Keep
sealed class EverRecCardResponse {
    abstract val cmd: Int
    abstract val state: Int
    
    fun isSuccess(): Boolean = state == 0
}
