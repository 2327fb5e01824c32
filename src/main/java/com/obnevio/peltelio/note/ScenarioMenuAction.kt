/*
 * Opens the AI assistant for one named scenario, taken from the current assistant config.
 */
package com.obnevio.peltelio.note

import aicontext.AiContextFactory
import app.functional.NullaryFunction
import com.obnevio.peltelio.ai.utils.AiAssistantConfigUtil
import com.obnevio.peltelio.ai.utils.AiAssistantMenuUtil

internal class ScenarioMenuAction(
    private val scenario: String,
    private val fragment: PelteLioFragment
) : NullaryFunction<Unit> {
    override operator fun invoke() {
        // Reads the flow's current value once instead of waiting, so a config that has not loaded
        // yet gives null.
        val configData = AiAssistantConfigUtil.instance.getConfigFlow().value
        // Null config or an unknown scenario key passes a null scenario on.
        val scenarioModel = configData?.scenario?.get(scenario)
        val noContentMenuItems = AiAssistantMenuUtil.getMenuItems("aiNoContentMenu")
        // The context always comes from the no-content menu, whatever the scenario.
        val context = AiContextFactory.create(fragment, noContentMenuItems)
        fragment.openAiAssistantFromScenario(scenarioModel, context, null)
    }
}
