/*
 * Serializable data class that carries only a single integer code.
 */
package com.obnevio.everheadset.bean.websocket

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SoldeLioTranslateLimitBean(val code : Int) : Serializable
