/*
 * Sends every state that the activity's view model emits to the activity's renderState, running
 * the collection inside repeatOnLifecycle at STARTED. ObserveStateLambda sets up that lifecycle
 * block, CollectStateLambda collects the state flow, and StateCollector hands each value on.
 */
package com.obnevio.everreccard.ui.commonwords

import androidx.lifecycle.Lifecycle
import com.obnevio.everreccard.ui.commonwords.mvi.CommonWordsState
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import kotlinx.coroutines.flow.FlowCollector

/**
 * 观察状态的挂起 Lambda
 */
internal class ObserveStateLambda(
    private val activity: EverRecCardCommonWordsActivity
) {
    suspend operator fun invoke() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            CollectStateLambda(activity).invoke()
        }
    }
    
    /**
     * 收集状态的 Lambda
     */
    private class CollectStateLambda(
        private val activity: EverRecCardCommonWordsActivity
    ) {
        suspend operator fun invoke() {
            val viewModel = activity.viewModel
            // Collecting a StateFlow never ends on its own, so this call suspends until its
            // coroutine is cancelled.
            viewModel.state.collect(StateCollector(activity))
        }
        
        /**
         * 状态收集器
         */
        private class StateCollector(
            private val activity: EverRecCardCommonWordsActivity
        ) : FlowCollector<CommonWordsState> {
            override suspend fun emit(value: CommonWordsState) {
                // Each call gets the whole state, not only what changed.
                activity.renderState(value)
            }
        }
    }
}
