/*
 * Writes the grant status as one log line at priority 3, checking isLoggable first so the message
 * is only built when it would be logged.
 */
package com.obnevio.ai.talk

import com.obnevio.ai.talk.vm.TalkAiGrantViewModel
import logging3.Timber as Logger

/**
 * Logs the grant status reported while analysing.
 */
internal object TalkAiGrantStatusLogger : (TalkAiGrantViewModel.GrantState?) -> Unit {
    override fun invoke(status: TalkAiGrantViewModel.GrantState?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "inAnalysingStatus status=$status")
        }
    }
}
