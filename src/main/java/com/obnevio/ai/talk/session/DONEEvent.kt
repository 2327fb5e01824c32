/*
 * Session event whose event name defaults to DONE; the caller supplies the other fields.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class DONEEvent(
    override var id: String,
    override var role: String?,
    override var text: String?,
    override val event: String = "DONE",
    override var sessionId: String?,
) : Event()
