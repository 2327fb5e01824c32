package com.obnevio.peltelio.outline.ui

import com.evernote.android.ce.event.MindMapPayWallEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import dalrirex.DalriRexController

internal class PayWallListener(
    private val fragment: MindMapBlockEditorFragment
) : (MindMapPayWallEvent) -> Unit {

    override fun invoke(it: MindMapPayWallEvent) {
        // Types match exactly and case-sensitively; any other type does nothing.
        when (it.type) {
            "insertImage" -> {
                fragment.showPaywall()
            }
            "nodeIcon" -> {
                // Node icons go through the new-user-tier flow, while image insertion and the node
                // limit call the paywall directly.
                DalriRexController.runMindMapPlanA(
                    fragment.mActivity,
                    fragment.parentFragmentManager,
                    fragment.account.info(),
                    fragment.getPaywallManager(),
                    fragment.getNoteKey(),
                    6,
                    "",
                    122,
                    fragment.isOutlineModeOf()
                )
            }
            "nodeLimit" -> {
                fragment.getPaywallManager().showPaywall(
                    1,
                    fragment.parentFragmentManager,
                    fragment.context,
                    fragment.getNoteKey(),
                    122,
                    fragment.isOutlineModeOf()
                )
            }
            "outlineMode" -> {
                (fragment.getEditor() as RichTextComposerCe).bridge?.let {
                    // The editor must be a RichTextComposerCe or the cast throws; with no bridge,
                    // no switch happens.
                    with(fragment.viewModel) {
                        switchOutlineMode(it, true)
                    }
                }
            }
        }
    }
}
