/*
 * Handles an AI error event by its code. Code 1004 shows the limit view and may ask for the
 * paywall. Any other code posts an ErrorRunnable, and code 403 also tells the listener.
 */
package com.obnevio.peltelio.ai.view

import com.evernote.android.ce.ai.AiError
import com.obnevio.ai.commercial.AiPaywallRemindManager
import aimodel.AiModelBase as AiEvent
import logging3.Timber as AppLogger

internal class AiErrorTask(
    private val aiEvent: AiEvent,
    private val composer: AiComposer
) : Runnable {
    override fun run() {
        // The cast succeeds only for AiError instances, and AiEventHandler builds this task only
        // in its AiError branch.
        val error = aiEvent as AiError
        if (1004 == error.code) {
            composer.showLimitView()
            // The limit view is shown in either case. The paywall request is only logged and sent
            // when commercial features are enabled and a listener is set.
            if (AiPaywallRemindManager.isCommercialEnabled()) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "show ai paywall,service call!")
                }
                (composer.listener)?.showPaywall()
            }
        } else {
            // The ErrorRunnable is handed to composer.post, while onForbidden is called directly
            // within this run.
            composer.post(ErrorRunnable(aiEvent, composer))
            if (403 == error.code) {
                (composer.listener)?.onForbidden()
            }
        }
    }
}
