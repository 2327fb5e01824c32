/*
 * Decides the next step from the server's record flag. When a record exists, it marks the paywall
 * as shown and runs the launch callback at once. Otherwise it shows the charge popup on the
 * activity and passes the launch callback along to it.
 */
package com.obnevio.ai.commercial

import androidx.fragment.app.FragmentActivity

internal class LaunchCheckCallback(
    private val launchCallback: (() -> Unit)?,
    private val activity: FragmentActivity
) : ((Boolean) -> Unit) {
    override fun invoke(hasRecord: Boolean) {
        // 服务端有记录，直接跳AI
        if (hasRecord) {
            AiPaywallRemindManager.logDebug(
                "checkShowAIPaywallUpComingRemind server had record, launch ai"
            )
            AiPaywallRemindManager.recordServerPaywallShown()
            launchCallback?.invoke()
            return
        }
        // 服务端未记录，显示提醒
        if (!hasRecord) {
            AiPaywallRemindManager.logDebug(
                "checkShowAIPaywallUpComingRemind server pending record, show ai paywall upcoming remind"
            )
            AiPaywallRemindManager.showAIChargePopup(activity, launchCallback)
        }
    }
}
