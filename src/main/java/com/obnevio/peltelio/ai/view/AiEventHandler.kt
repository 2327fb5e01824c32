/*
 * Routes AI events by their runtime type. Status changes and errors each become a task posted to
 * the composer, and any other event is only logged. AiResultHandler turns a nullable AI result
 * into the composer's disclaimer flag.
 */
package com.obnevio.peltelio.ai.view

import com.evernote.android.ce.ai.AiError
import com.evernote.android.ce.ai.AiStatusChange
import com.obnevio.peltelio.ai.data.entity.AIResult
import aimodel.AiModelBase as AiEvent
import logging3.Timber as AppLogger

internal class AiEventHandler(
    private val composer: AiComposer
) : (AiEvent) -> Unit {
    override fun invoke(aiEvent: AiEvent) {
        // Events are never handled on the calling thread; each known type is wrapped in a runnable
        // and passed to composer.post.
        when (aiEvent) {
            is AiStatusChange -> {
                composer.post(StatusChangeRunnable(composer, aiEvent))
            }

            is AiError -> {
                composer.post(AiErrorTask(aiEvent, composer))
            }

            else -> {
                // Unknown event types are dropped after this optional warning, so adding a new
                // event subclass needs a new branch here.
                if (AppLogger.isLoggable(5, null)) {
                    AppLogger.log(5, null, null, "unknown notify event!")
                }
            }
        }
    }

    class AiResultHandler(private val composer: AiComposer) : (AIResult?) -> Unit {
        override fun invoke(result: AIResult?) {
            if (result == null) {
                composer.updateDisclaimer(false)
            } else {
                // The flag is true only when blockList is non-null and non-empty. A null result, a
                // null list or an empty list all give false.
                composer.updateDisclaimer(!result.blockList.isNullOrEmpty())
            }
        }
    }
}
