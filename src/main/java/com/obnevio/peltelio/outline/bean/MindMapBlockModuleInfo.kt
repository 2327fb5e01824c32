/*
 * Optional enml and base64 strings, both null by default, kept through shrinking.
 */
package com.obnevio.peltelio.outline.bean

import androidx.annotation.Keep

@Keep
data class MindMapBlockModuleInfo(
    val enml: String? = null,
    val base64: String?  =null
)
