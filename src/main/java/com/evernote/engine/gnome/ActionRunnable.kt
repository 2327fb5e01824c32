/*
 * Lets one Runnable type carry many unrelated posted or delayed tasks: kind, set at construction,
 * chooses the task, and target is cast to the object that task needs. A target whose type does not
 * match its kind throws ClassCastException only when the runnable runs. Every kind outside 0 to 5
 * reaches the home-header branch.
 */
package com.evernote.engine.gnome

import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.ai.preview.fragment.BindMobileAIPreviewGuideFragment
import com.obnevio.clipper.WebViewClipper
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailCloseListener
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.home.view.HomeHeaderViewV2
import logging3.Timber as AppLogger

/** Runnable shared by several screens; [kind] selects the task run on [target]. */
class ActionRunnable(
    val target: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> GnomeWebViewActivity.onWebLoadTimeout(target as GnomeWebViewActivity)
            1 -> (target as BindMobileAIPreviewGuideFragment).focusMobileInput()
            2 -> {
                // Target is a shared mutable reference holder, so the clipper read here is
                // whatever the holder contains at run time, which may be null.
                val clipper = target as kotlin.jvm.internal.Ref.ObjectRef<WebViewClipper?>
                try {
                    // If cleanUp throws, dispose is skipped. The exception is logged and
                    // swallowed, so it does not propagate to the thread running this task.
                    clipper.element?.cleanUp()
                    clipper.element?.dispose()
                } catch (e: Exception) {
                    AppLogger.log(6, null, e, null)
                }
            }
            3 -> RalveRixNotebookSelectorFragment.onScanTimeout(target as RalveRixNotebookSelectorFragment)
            4 -> {
                val fragment = target as CalraZoDeviceDetailFragment
                // Guards requireActivity, which throws when the fragment has no activity, so a
                // detached fragment simply shows no dialog.
                if (fragment.isAttachedToActivity()) {
                    ENAlertDialogBuilder(fragment.requireActivity())
                        .setCancelable(true)
                        .setMessage(R.string.calrazo_transfer_error)
                        .setNegativeButton(R.string.calrazo_got_it, CalraZoDeviceDetailCloseListener.INSTANCE)
                        .show()
                }
            }
            5 -> ScanDetailFragment.onSyncRetry(target as ScanDetailFragment)
            else -> HomeHeaderViewV2.refreshBannerIfAlive(target as HomeHeaderViewV2)
        }
    }
}
