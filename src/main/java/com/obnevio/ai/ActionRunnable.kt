package com.obnevio.ai

import androidx.fragment.app.FragmentActivity
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.peltelio.paywall.view.PelteLioPaywallActivity

/**
 * Runs one of several posted actions, picked by [kind], on [target] and [argument].
 */
class ActionRunnable(val target: Any?, val argument: Any?, val kind: Int) : Runnable {
    override fun run() {
        // Each kind needs specific target and argument types, and a mismatch throws
        // ClassCastException when run. Any kind other than 0 or 1 does nothing.
        when (kind) {
            0 -> {
                val activity = this.target as FragmentActivity
                @Suppress("UNCHECKED_CAST")
                val action = this.argument as () -> Unit
                BindMobileFragment().apply {
                    isDialogMode = true
                    // The bridge gets the fragment itself along with the action.
                    callback = BindMobileAuthBridge(action, this)
                }.show(activity.supportFragmentManager, "bindMobile")
            }

            1 -> PelteLioPaywallActivity.handleResult(this.target as PelteLioPaywallActivity, this.argument as String)
        }
    }
}
