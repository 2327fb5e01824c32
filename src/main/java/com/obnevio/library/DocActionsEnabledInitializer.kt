/*
 * Supplies the AI feature gate's entry check as a lambda, so each call re-evaluates it.
 */
package com.obnevio.library

import com.obnevio.ai.AiFeatureGate

private val docActionsEnabledInitializer: () -> Boolean = {
    AiFeatureGate.shouldShowEntryAi()
}
