/*
 * Shows an AI error's message as a toast, reports it as a status with no request id (an empty
 * string when there is no message), and hides the result buttons.
 */
package com.obnevio.peltelio.ai.view

import com.evernote.android.ce.ai.AiError
import com.evernote.util.ToastUtils
import aimodel.AiModelBase as AiEvent

internal class ErrorRunnable(private val event: AiEvent, private val composer: AiComposer): Runnable {
    override fun run() {
        val message = (event as AiError).message
        ToastUtils.show(message, 1)
        composer.listener?.onStatusChange(message ?: "", null)
        composer.hideResultLayout()
    }

}
