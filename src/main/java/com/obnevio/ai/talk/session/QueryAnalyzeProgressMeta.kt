package com.obnevio.ai.talk.session

import androidx.annotation.Keep

/**
 * 查询分析进度
 */
@Keep
data class QueryAnalyzeProgressMeta(override val cmdType: String = "QUERY_ANALYZE_PROGRESS") : CmdMeta()
