/*
 * Serializable code and message pair; BaseResponseModel reads the code to judge success.
 */
package com.obnevio.ai.preview.net.model

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class CommonStatusModel(val code: Int, val msg: String) : Serializable
