package com.obnevio.task.ai.core.fragment

import com.obnevio.ai.commercial.AiPaywallRemindManager

internal suspend fun TaskAiResultFragment.executeInputContinuation(input: String) {
    if (AiPaywallRemindManager.isCommercialEnabled()) {
        launchInitialRequest(input)
    } else {
        // Busy-waits up to 10 seconds for the view model to become ready
        val startTime = System.currentTimeMillis()
        while (!aiViewModelOf.isReady() && System.currentTimeMillis() - startTime <= 10000L);
        // Runs even when the wait times out, whether or not the view model is ready.
        launchInitialRequest(input)
    }
}
