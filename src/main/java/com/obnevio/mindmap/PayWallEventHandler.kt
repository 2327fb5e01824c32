/*
 * Handles paywall events from the mind map editor by their type string. Node icon and node limit
 * events start DalriRexController.runMindMapPlanA with the fragment's activity, account, paywall
 * controller and note guid. Outline mode events switch the view model's mode through the composer
 * bridge, and insert image events show the fragment's paywall.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.MindMapPayWallEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import dalrirex.DalriRexController

internal class PayWallEventHandler(private val fragment: MindMapFragment) :
    (MindMapPayWallEvent) -> Unit {
    override fun invoke(it: MindMapPayWallEvent) {
        when (it.type) {
            "nodeIcon" -> {
                DalriRexController.runMindMapPlanA(
                    fragment.mActivity,
                    fragment.parentFragmentManager,
                    fragment.account.info(),
                    fragment.getPaywallController(),
                    fragment.getNoteGuid(),
                    6,
                    "",
                    121,
                    fragment.isOutlineMode
                )
            }
            "outlineMode" -> {
                // The cast must succeed on a non-null RichTextComposerCe; only a null bridge skips
                // the toggle.
                val bridge =
                    (fragment.composer as RichTextComposerCe).bridge
                if (bridge != null) {
                    fragment.viewModel.toggleModel(bridge, true)
                }
            }
            "insertImage" -> {
                fragment.showPayWall()
            }
            "nodeLimit" -> {
                // Same call as the nodeIcon case except for 1 in place of 6 and the node-limit
                // context string.
                DalriRexController.runMindMapPlanA(
                    fragment.mActivity,
                    fragment.parentFragmentManager,
                    fragment.account.info(),
                    fragment.getPaywallController(),
                    fragment.getNoteGuid(),
                    1,
                    "ctxt_mindmap_node_limit",
                    121,
                    fragment.isOutlineMode
                )
            }
            else -> {

            }
        }
    }
}
