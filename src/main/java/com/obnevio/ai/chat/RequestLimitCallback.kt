/*
 * The success handler for the request-limit query. It logs the received AiRequestLimit at level 4,
 * only when that level is loggable, then hands it to the view model.
 */
package com.obnevio.ai.chat

import com.obnevio.ai.chat.bean.AiRequestLimit
import logging3.Timber as Logger

internal class RequestLimitCallback(private val viewModel: PdfAiChatViewModel) :
    (AiRequestLimit) -> Unit {
    override fun invoke(it: AiRequestLimit) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_AI: requestValidCountInfo $it")
        }
        //请求限制
        viewModel.handleValidCountResponse(it)
    }
}
