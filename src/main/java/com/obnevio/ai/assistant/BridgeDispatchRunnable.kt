/*
 * Kind 0 invokes target as a no-argument function, 1 hands it to BindMobileFragment, and any other
 * value dismisses it as a paywall dialog. A target of the wrong type throws ClassCastException.
 */
package com.obnevio.ai.assistant

import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.paywall.dialog.MindMapPayWallDialog

/**
 * Runs one of several posted actions on [target], chosen by [kind].
 */
class BridgeDispatchRunnable(
    val target: Any,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as Function0<*>).invoke()
            1 -> BindMobileFragment.handlePostedRun(target as BindMobileFragment)
            else -> {
                val dialog = target as MindMapPayWallDialog
                // Skipped once the dialog is detached.
                if (dialog.isAdded) {
                    dialog.dismissAllowingStateLoss()
                }
            }
        }
    }
}
