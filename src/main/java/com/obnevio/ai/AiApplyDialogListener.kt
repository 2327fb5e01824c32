/*
 * Handles callbacks from the AI apply dialog. Events 1 to 3 become tracking calls under the
 * ai_apply_success category. onStart opens the AI terms page, and onReset stores the user's
 * disclaimer agreement. setEnabled and onStop do nothing.
 */
package com.obnevio.ai

import androidx.fragment.app.FragmentActivity
import network.ApiListener

class AiApplyDialogListener internal constructor(
    private val agreeCallback: (() -> Unit)?,
    private val activity: FragmentActivity
) : ApiListener {
    override fun onEvent(i: Int, vararg objArr: Any) {
        when (i) {
            1 -> {
                AiFeatureGate.trackAiEvent("ai_apply_success", "apply_success_show")
            }

            2 -> {
                // Event 2 is tracked only when two or more arguments arrive and the first one is
                // true. A single argument or a non-Boolean first argument logs nothing.
                if (objArr.size > 1 && objArr[0] is Boolean) {
                    if (objArr[0] as Boolean) {
                        AiFeatureGate.trackAiEvent("ai_apply_success", "statement_click")
                    }
                }
            }
            3 -> {
                AiFeatureGate.trackAiEvent("ai_apply_success", "use_ai_click")
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
    }

    override fun onStart() {
        AiFeatureGate.openAiUrl(activity, "https://www.notes-app.example/legal/tos/ai/")
    }

    override fun onStop() {
    }

    override fun onReset() {
        // The agreement is stored before the callback runs, so any isAiDisclaimerAgreed check
        // inside the callback already sees true.
        AiFeatureGate.setAiDisclaimerAgreed(true)
        agreeCallback?.invoke()
    }

}
