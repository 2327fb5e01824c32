/*
 * Refreshes the home header's PelteLio icon each time the PelteLio switch flow emits, with
 * HeaderUpdateCollector doing the update directly in the collecting coroutine's context.
 */
package com.obnevio.main.activity

import com.obnevio.R
import com.obnevio.ai.EverAiPreferenceConfig
import com.obnevio.home.view.HomeHeaderViewV2

class ListenTalkAiLauncherStatus2 {
    suspend fun listenTalkAiLauncherStatus(activity: MainActivity) {
        EverAiPreferenceConfig.pelteLioSwitchFlow.collect(HeaderUpdateCollector(activity))
    }

    class HeaderUpdateCollector(private val activity: MainActivity) : kotlinx.coroutines.flow.FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            // The emitted value is unused, and a missing fragment or header view skips the update.
            val fragment = activity.homeFragment
            if (fragment != null) {
                (fragment.findCachedView(R.id.homeHeaderView) as HomeHeaderViewV2?)?.updatePelteLioIcon()
            }
        }
    }
}
