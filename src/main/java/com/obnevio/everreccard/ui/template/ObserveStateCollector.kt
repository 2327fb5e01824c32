package com.obnevio.everreccard.ui.template

import androidx.lifecycle.Lifecycle
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import kotlinx.coroutines.flow.collect

/**
 * Observe state collector.
 *
 * Collects [com.obnevio.everreccard.ui.template.mvi.AiSummaryTemplateState] updates while the
 * screen is started and forwards each state to the activity.
 */
class ObserveStateCollector(private val activity: EverRecCardAiSummaryTemplateActivity) {

    suspend fun collect() {
        // Every emitted state goes to renderState while the block runs. The call suspends until
        // LifecycleRepeater returns, so start it in a separate coroutine.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.viewModel.state.collect { activity.observeState(it) }
        }
    }
}
