/*
 * Selection callback that receives a model and its index and opens the fragment's AI assistant
 * with the chosen model's scenarioItemData.
 */
package com.obnevio.peltelio.note

import aicontext.AiContextFactory
import com.evernote.android.ce.javascript.initializers.AiAssistantUiModel

internal class AiAssistantSelectAction(
    private val fragment: PelteLioFragment,
    private val aiAssistantUiModels: List<AiAssistantUiModel>,
) : (AiAssistantUiModel, Int) -> Unit {
    override fun invoke(aiAssistantUiModel: AiAssistantUiModel, index: Int) {
        // The AI context is built from the whole model list held at construction, not only from
        // the selected item.
        fragment.openAiAssistantFromScenario(
            aiAssistantUiModel.scenarioItemData,
            AiContextFactory.create(fragment, aiAssistantUiModels),
        )
    }
}
