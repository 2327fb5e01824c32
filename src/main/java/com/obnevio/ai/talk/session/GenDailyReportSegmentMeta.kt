/*
 * Command metadata with only a cmdType, defaulting to GEN_DAILY_REPORT_SEGMENT.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class GenDailyReportSegmentMeta(
    override val cmdType: String = "GEN_DAILY_REPORT_SEGMENT",
) : CmdMeta()
