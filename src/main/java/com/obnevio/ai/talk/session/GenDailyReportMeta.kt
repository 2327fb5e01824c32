/*
 * Command metadata of type GEN_DAILY_REPORT with no other fields.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class GenDailyReportMeta(
    override val cmdType: String = "GEN_DAILY_REPORT",
) : CmdMeta()
