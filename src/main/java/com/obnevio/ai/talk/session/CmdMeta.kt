/*
 * Sealed root of command payloads, so a when over its subclasses can be exhaustive.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
sealed class CmdMeta {
    abstract val cmdType: String
}
