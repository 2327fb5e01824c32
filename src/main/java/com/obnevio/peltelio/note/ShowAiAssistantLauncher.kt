/*
 * Enables the AI client, asks the command dispatcher for a menu key, loads that menu's items off
 * the main thread and shows them for selection.
 */
package com.obnevio.peltelio.note

import androidx.lifecycle.lifecycleScope
import app.functional.NullaryFunction
import com.obnevio.peltelio.ai.utils.AiAssistantMenuUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class ShowAiAssistantLauncher(
    private val fragment: PelteLioFragment
) : NullaryFunction<Unit> {
    override operator fun invoke() {
        fragment.lifecycleScope.launch {
            fragment.commandDispatcher?.setAiClientEnabled(true)
            // The IO block suspends until MenuKeyResumeCallback resumes it with the key;
            // cancelling the lifecycle scope cancels the wait.
            val aiAssistantUiModels = withContext(Dispatchers.IO) {
                // Without a dispatcher there is no menu key to wait for
                val menuKey = fragment.commandDispatcher?.let { dispatcher ->
                    suspendCancellableCoroutine<String> { continuation ->
                        dispatcher.showAiMenu(MenuKeyResumeCallback(continuation))
                    }
                }
                if (menuKey == null) {
                    logging3.Timber.d { "menuKey is null" }
                    return@withContext null
                }
                return@withContext AiAssistantMenuUtil.getMenuItems(menuKey)
            }
            // A missing key or empty menu is logged and nothing is shown.
            if (aiAssistantUiModels.isNullOrEmpty()) {
                logging3.Timber.d { "aiAssistantUiModels isNullOrEmpty" }
                return@launch
            }
            // Selection is handled by AiAssistantSelectAction, which receives the same list.
            fragment.showAiAssistantContent(
                aiAssistantUiModels,
                AiAssistantSelectAction(fragment, aiAssistantUiModels)
            )
        }
    }

}
