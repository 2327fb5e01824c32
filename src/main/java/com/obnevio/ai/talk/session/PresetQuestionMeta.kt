package com.obnevio.ai.talk.session

import androidx.annotation.Keep

/**
 * 快捷提问（预设问题）
 */
@Keep
data class PresetQuestionMeta(val id: String, val url: String? = null)
