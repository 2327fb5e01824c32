/*
 * Refreshes the home header's AI entrance whenever the AI assistant switch flow emits:
 * LauncherStatusCollector receives each value and posts HeaderRefreshRunnable to the UI thread,
 * which looks up the cached header view.
 */
package com.obnevio.main.activity

import com.obnevio.R
import com.obnevio.ai.EverAiPreferenceConfig
import com.obnevio.home.view.HomeHeaderViewV2

class ListenTalkAiLauncherStatus1 {
    suspend fun listenTalkAiLauncherStatus(activity: MainActivity) {
        EverAiPreferenceConfig.aiAssistantSwitchFlow.collect(LauncherStatusCollector(activity))
    }

    class LauncherStatusCollector(private val activity: MainActivity) : kotlinx.coroutines.flow.FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            // The emitted Boolean itself is unused.
            activity.runOnUiThread(HeaderRefreshRunnable(activity))
        }
    }

    class HeaderRefreshRunnable(private val activity: MainActivity) : Runnable {
        override fun run() {
            val fragment = activity.homeFragment
            // Skipped when there is no home fragment or cached header view.
            if (fragment != null) {
                (fragment.findCachedView(R.id.homeHeaderView) as HomeHeaderViewV2?)?.updateAiEntrance()
            }
        }
    }
}
