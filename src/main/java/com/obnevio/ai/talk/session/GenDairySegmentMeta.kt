/*
 * Command metadata with only a cmdType, defaulting to GEN_DAIRY_SEGMENT.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class GenDairySegmentMeta(
    override val cmdType: String = "GEN_DAIRY_SEGMENT",
) : CmdMeta()
