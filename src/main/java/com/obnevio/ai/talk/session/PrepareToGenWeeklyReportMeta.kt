package com.obnevio.ai.talk.session

import androidx.annotation.Keep

/**
 * 准备生成周报
 */
@Keep
data class PrepareToGenWeeklyReportMeta(override val cmdType: String = "PREPARE_TO_GEN_WEEKLY_REPORT") : CmdMeta()
