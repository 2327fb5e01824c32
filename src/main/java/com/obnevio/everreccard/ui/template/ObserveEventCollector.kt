package com.obnevio.everreccard.ui.template

import androidx.lifecycle.Lifecycle
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import kotlinx.coroutines.flow.collect

/**
 * Observe event collector.
 *
 * Collects events while the screen is started and forwards each event to the activity.
 */
class ObserveEventCollector(private val activity: EverRecCardAiSummaryTemplateActivity) {

    suspend fun collect() {
        // Events reach handleEvent only while this block is running. The call suspends, so launch
        // it in its own coroutine.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.viewModel.events.collect { activity.handleEvent(it) }
        }
    }
}
