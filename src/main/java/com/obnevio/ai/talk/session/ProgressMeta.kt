package com.obnevio.ai.talk.session

import androidx.annotation.Keep

/**
 * 进度条
 */
@Keep
data class ProgressMeta(
    val totalSteps: Int,
    val currentStage: String,
    val completeSteps: Int,
    override val cmdType: String = "PROGRESS"
) : CmdMeta()
