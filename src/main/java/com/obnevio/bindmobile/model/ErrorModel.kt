/*
 * Serializable error entry that carries only a code string.
 */
package com.obnevio.bindmobile.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ErrorModel(val code:String): Serializable
