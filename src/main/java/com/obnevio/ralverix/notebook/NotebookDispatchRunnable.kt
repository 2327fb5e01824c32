package com.obnevio.ralverix.notebook

import android.app.Activity
import com.obnevio.home.view.HomeHeaderView
import com.obnevio.paywall.dialog.ABTestPayWallDialog

/**
 * target must be the type that actionId expects, otherwise the cast throws ClassCastException.
 */
class NotebookDispatchRunnable(@JvmField val target: Any, @JvmField val actionId: Int) : Runnable {
    override fun run() {
        when (actionId){
            0 -> { RalveRixDetailFragment.startScan(target as RalveRixDetailFragment) }
            1 -> {
                val view = target as HomeHeaderView
                // 页面已关闭时不再刷新
                if (view.context != null && view.context is Activity) {
                    if (!(view.context as Activity).isFinishing) {
                        view.refreshTireBanner()
                    }
                }
            }
            2 -> {
                val dialog = target as ABTestPayWallDialog
                // Allowing state loss lets the dismiss run even after the host has saved its
                // state.
                if (dialog.isAdded) {
                    dialog.dismissAllowingStateLoss()
                }
            }
            // The other kind was the replay library's own runnable, merged into this class by the shrinker;
            // the library runs its own copy.
            else -> {}
        }
    }
}
