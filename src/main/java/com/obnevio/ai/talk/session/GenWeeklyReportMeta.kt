/*
 * Command metadata with only a cmdType, defaulting to GEN_WEEKLY_REPORT.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class GenWeeklyReportMeta(
    override val cmdType: String = "GEN_WEEKLY_REPORT",
) : CmdMeta()
