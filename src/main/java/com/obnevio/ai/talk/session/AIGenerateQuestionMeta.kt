/*
 * Describes the target of a question request; only targetContent can change after construction.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class AIGenerateQuestionMeta(
    val targetType: String,
    var targetContent: String,
    val targetGuid: String,
    val targetRole: String,
)
