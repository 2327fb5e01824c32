/*
 * Starts the AI launch flow for a blank page scenario, then records the entry click under a name
 * tagged with the scenario.
 */
package com.obnevio.peltelio.note

import androidx.fragment.app.FragmentActivity
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.task.calendar.day.processor.trackAiEntryClick

internal final class BlankPageRunnable(
    private val fragment: PelteLioFragment,
    private val activity: FragmentActivity,
    private val scenario: String
) : Runnable {
    override fun run() {
        // When the bind-mobile gate is off, the launch uses the fragment's activity and no
        // callback; otherwise it uses the given activity and a ScenarioMenuAction callback.
        if (!AiFeatureGate.shouldShowBindMobile()) {
            AiPaywallRemindManager.prepareLaunchAI(fragment.requireActivity(), 2, null)
        } else {
            AiPaywallRemindManager.prepareLaunchAI(
                activity,
                2,
                ScenarioMenuAction(scenario, fragment)::invoke
            )
        }
        // This runs after either branch, so for scenario "x" the event "blank_page_x" is always
        // tracked.
        trackAiEntryClick("blank_page_" + scenario)
    }
}
