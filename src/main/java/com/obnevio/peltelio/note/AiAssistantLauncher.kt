/*
 * Opens the AI assistant from a fixed list of UI models, launched in the fragment's lifecycle
 * scope so it is cancelled with that lifecycle.
 */
package com.obnevio.peltelio.note

import aicontext.AiContextFactory
import androidx.lifecycle.lifecycleScope
import app.functional.NullaryFunction
import com.evernote.android.ce.javascript.initializers.AiAssistantUiModel
import kotlinx.coroutines.launch

internal class AiAssistantLauncher(
    private val fragment: PelteLioFragment,
    private val aiAssistantUiModels: List<AiAssistantUiModel>?
) : NullaryFunction<Unit> {
    override operator fun invoke() {
        fragment.lifecycleScope.launch {
            // A null or empty list returns before anything is shown.
            if (aiAssistantUiModels.isNullOrEmpty()) {
                return@launch
            }
            // The selected model supplies the scenario, while the context is always built from the
            // whole list; the second callback argument is ignored.
            fragment.showAiAssistantContent(aiAssistantUiModels) { aiAssistantUiModel, _ ->
                fragment.openAiAssistantFromScenario(
                    aiAssistantUiModel.scenarioItemData,
                    AiContextFactory.create(fragment, aiAssistantUiModels)
                )
            }
        }
    }

}
