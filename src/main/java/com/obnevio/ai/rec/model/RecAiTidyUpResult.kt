/*
 * Holds one tidy-up outcome: its type, optional parsed text, and a success flag defaulting to
 * false.
 */
package com.obnevio.ai.rec.model

import androidx.annotation.Keep
import com.obnevio.ai.chat.bean.AiParseTextData
import com.obnevio.ai.rec.data.RecAiTidyupType

@Keep
data class RecAiTidyUpResult(val type:RecAiTidyupType,val result:AiParseTextData? = null,
val success: Boolean = false)
