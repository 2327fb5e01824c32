/*
 * Command metadata with only a cmdType, defaulting to GRANT_NOTEBOOKS.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class GrantNotebooksMeta(
    override val cmdType: String = "GRANT_NOTEBOOKS",
) : CmdMeta()
