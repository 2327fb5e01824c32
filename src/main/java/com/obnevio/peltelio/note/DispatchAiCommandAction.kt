/*
 * Sets the dispatcher's AI client flag from the current disclaimer-agreed state, and does nothing
 * when there is no dispatcher.
 */
package com.obnevio.peltelio.note

import com.obnevio.ai.AiFeatureGate

internal class DispatchAiCommandAction(
    private val fragment: PelteLioFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.commandDispatcher?.setAiClientEnabled(
            AiFeatureGate.isAiDisclaimerAgreed())
    }
}
