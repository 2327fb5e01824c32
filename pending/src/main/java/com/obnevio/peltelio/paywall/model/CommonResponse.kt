package com.obnevio.peltelio.paywall.model

import androidx.annotation.Keep
import se.a_2

/**
 * Key msg maps to message; code is an Int here, but a String in PaywallWebviewSetupInfo.
 */
@Keep
data class CommonResponse(
    @a_2("msg")
    val message: String,
    @a_2("code")
    val code: Int,
)
