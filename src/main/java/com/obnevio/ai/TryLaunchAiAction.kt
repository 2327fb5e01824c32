/*
 * Starts an AI launch by firing a background switch-status sync and then running the
 * mobile-binding check, whose completion invokes the optional launch callback.
 */
package com.obnevio.ai

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging3.Timber as AppLogger

internal class TryLaunchAiAction(
    private val activity: FragmentActivity,
    private val launchCallback: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // Report the enabled AI switch to the server in the background.
        GlobalScope.launch {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "EVER_AI: tryLaunchAI syncing the switch status to server")
            }
            // This coroutine is not awaited, so the binding check below may proceed before the
            // server call finishes.
            AiFeatureGate.repository.syncAiSwitchStatus(true.toString())
        }
        AiFeatureGate.checkBindMobile(activity) {
            launchCallback?.invoke()
        }
    }
}
