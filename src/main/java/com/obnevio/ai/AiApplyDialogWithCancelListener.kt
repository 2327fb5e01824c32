/*
 * Tracks the same events, opens the same terms link and stores agreement the same way as
 * AiApplyDialogListener. The one difference is that onStop runs the optional cancel callback.
 * showAiApplyDialogWithCancel passes in a cancel callback that wraps the caller's cancelCallback,
 * and an agree callback that runs checkBindMobile.
 */
package com.obnevio.ai

import androidx.fragment.app.FragmentActivity
import network.ApiListener

/**
 * AI apply dialog listener that also reports cancellation.
 */
class AiApplyDialogWithCancelListener internal constructor(
    private val cancelCallback: (() -> Unit)?,
    private val agreeCallback: (() -> Unit)?,
    private val activity: FragmentActivity
) : ApiListener {
    override fun onEvent(i: Int, vararg objArr: Any) {
        when (i) {
            1 -> {
                AiFeatureGate.trackAiEvent("ai_apply_success", "apply_success_show")
            }

            2 -> {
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
        // Stopping leaves the stored disclaimer flag untouched. A null callback makes this a
        // no-op.
        cancelCallback?.invoke()
    }

    override fun onReset() {
        // The flag is stored first. The agree callback then runs checkBindMobile, and only after
        // that does the caller's launch callback run.
        AiFeatureGate.setAiDisclaimerAgreed(true)
        agreeCallback?.invoke()
    }

}
