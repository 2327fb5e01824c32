package com.obnevio.ai.talk

import android.view.View

/**
 * Lambda of TalkAIActivity: shows the grant tip, switches the target to 1 and
 * reacts when no notebook is granted.
 */
internal class GrantStatusUpdater(
    private val activity: TalkAIActivity,
    private val currentTarget: Int?
) : () -> Unit {
    override fun invoke() {
        val tip: String? = activity.grantViewModel.progressDesc.value
        // A null or empty tip leaves the tip view as it was.
        if (tip != null && tip.isNotEmpty()) {
            activity.binding?.tipText?.visibility = View.VISIBLE
            activity.binding?.tipText?.text = tip
        }
        // The target is captured before this update, so refresh runs only when the target actually
        // changes to 1.
        activity.viewModel.updateTarget(1)
        if (currentTarget != 1) {
            activity.viewModel.restartSession()
        }
        val notebooks = activity.getNotebookViewModel().results.value
        // A null list counts as no grants.
        val anyGranted = notebooks != null && notebooks.any { it.grantStatus }
        if (!anyGranted) {
            activity.openPluginSelector()
        }
    }
}
