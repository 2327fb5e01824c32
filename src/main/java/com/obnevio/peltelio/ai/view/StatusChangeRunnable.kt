/*
 * Reports an AI status change to the listener. On "complete" or "stop" it asks for the result and
 * shows the disclaimer when the reply arrives; other statuses hide the disclaimer.
 */
package com.obnevio.peltelio.ai.view

import com.evernote.android.ce.ai.AiStatusChange
import aimodel.AiModelBase as AiEvent

internal class StatusChangeRunnable(private val composer: AiComposer, private val event: AiEvent) : Runnable {
    override fun run() {
        composer.listener?.onStatusChange((event as AiStatusChange).status, (event as AiStatusChange).requestId)
        if ((event as AiStatusChange).status == "complete" || (event as AiStatusChange).status == "stop") {
            // The result itself is ignored here; the query only delays the disclaimer until the
            // editor replies.
            composer.queryResult { composer.updateDisclaimer(true) }
        } else {
            composer.updateDisclaimer(false)
        }
    }
}
