/*
 * Command metadata with no fields beyond cmdType, which defaults to GEN_DAIRY.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class GenDairyMeta(
    override val cmdType: String = "GEN_DAIRY",
) : CmdMeta()
