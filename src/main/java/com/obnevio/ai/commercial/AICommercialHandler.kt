/*
 * Runs the two charge-popup requests on the IO dispatcher through a repository created on first
 * use, then delivers their results on the Main dispatcher. Each request first checks that an
 * account is logged in: the fetch reports null when it is not, and the record request just
 * returns. A result is delivered only if the caller's scope is still active once the request
 * finishes.
 */
package com.obnevio.ai.commercial

import com.evernote.util.AccountUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

class AICommercialHandler {
    private val repository by lazy { AICommercialRepository() }

    fun fetchChargePopupStatus(
        coroutineScope: CoroutineScope,
        callback: (ready: Boolean?) -> Unit
    ) {
        log("getAIChargePopupStatus")
        if (!AccountUtils.accountManager().isLoggedIn()) {
            log("getAIChargePopupStatus not login, abort")
            callback(null)
            return
        }
        coroutineScope.launch(Dispatchers.IO) {
            val responseData = repository.fetchChargePopupState()
            // If the scope was cancelled while the request ran, no callback is made.
            if (coroutineScope.isActive) {
                withContext(Dispatchers.Main) {
                    // No response at all: the callback is not invoked
                    if (responseData != null) {
                        if (responseData.isSuccess) {
                            log("getAIChargePopupStatus success")
                            // A successful response with no data still reports null, so callers
                            // must treat null as "unknown", not as false.
                            callback(responseData.data?.result)
                        } else {
                            log("getAIChargePopupStatus failed, code = ${responseData.status?.code}")
                            callback(null)
                        }
                    }
                }
            }
        }
    }

    /**
     * The callback is optional; when it is omitted the state is still recorded on the server.
     */
    fun recordAIChargePopupState(
        coroutineScope: CoroutineScope,
        callback: ((ready: Boolean?) -> Unit)?
    ) {
        log("recordAIChargePopupState")
        if (!AccountUtils.accountManager().isLoggedIn()) {
            log("recordAIChargePopupState not login, abort")
            return
        }
        coroutineScope.launch(Dispatchers.IO) {
            val responseData = repository.recordChargePopupState()
            if (coroutineScope.isActive) {
                withContext(Dispatchers.Main) {
                    // Comparing with true treats a null response (the repository returns null on
                    // any exception) the same as an unsuccessful one, so both report null.
                    if (responseData?.isSuccess != true) {
                        log("recordAIChargePopupState failed, code=${responseData?.status?.code}")
                        callback?.invoke(null)
                    } else {
                        log("recordAIChargePopupState success")
                        callback?.invoke(responseData.data?.result)
                    }
                }
            }
        }
    }

    private fun log(message: String) {
        // The message is built and prefixed with a fixed tag only when the logger accepts this
        // level.
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3,
                null,
                null,
                "ai_commercialAICommercialHandler $message"
            )
        }
    }
}
