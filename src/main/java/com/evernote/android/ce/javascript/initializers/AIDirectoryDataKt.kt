package com.evernote.android.ce.javascript.initializers

const val AI_WRITING_INTERVAL = 100

const val SCENARIO_TYPE_GENERATE = 3
const val SCENARIO_DEFAULT = "ask-ai-anything"
const val SCENARIO_TRANSLATION = "translation"

/**
 * Resolves scenario names in the given list against this object's scenario map.
 */
fun AIDirectoryData.covertAiDirectoryListToUiModel(covertLists: MutableList<AISimpleContentMenuItem>): MutableList<AiAssistantUiModel> {
    return coverAiDirectoryToUiModel(covertLists, scenario)
}

/**
 * covert [AISimpleContentMenuItem] to UI model
 */
private fun coverAiDirectoryToUiModel(
    covertLists: MutableList<AISimpleContentMenuItem>,
    scenario: HashMap<String, ScenarioItemData>
): MutableList<AiAssistantUiModel> {
    // return empty list when covertLists is empty
    if (covertLists.isEmpty()) {
        return mutableListOf()
    }

    val assistantList = mutableListOf<AiAssistantUiModel>()
    // Order per item: its own text entry first, then one entry per matching scenario name, in the
    // item's order.
    covertLists.forEach {
        if (it == null) return@forEach

        // it do include text from [AISimpleContentMenuItem] and covert to a Dynamic item item like void ai menu, at this time scenarioItemData is null.
        if (!it.text.isNullOrEmpty() || !it.enText.isNullOrEmpty()) {
            assistantList.add(AiAssistantUiModel(it.text ?: "", it.enText ?: ""))
        }

        // Based on scenario to get the prompt required
        it.scenarios?.forEach { itemScenario ->
            // it do include text from [ScenarioItemData] directly.
            scenario.filterKeys { itemScenario == it }.forEach { entryItem ->
                val value = entryItem.value
                assistantList.add(
                    AiAssistantUiModel(
                        value.text ?: "", value.enText ?: "", scenarioItemData = value
                    )
                )
            }
        }
    }
    return assistantList
}
