/*
 * Routes a mind map paywall event by its type string. Images show the fragment's paywall, node
 * icons start the DalriRexController flow, and node limits go to the paywall manager. Outline mode
 * sends the mode to the editor bridge again.
 */
package com.obnevio.peltelio.outline.ui

import com.evernote.android.ce.event.MindMapPayWallEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import dalrirex.DalriRexController

internal class PayWallListener(
    private val fragment: MindMapBlockEditorFragment
) : (MindMapPayWallEvent) -> Unit {

    override fun invoke(it: MindMapPayWallEvent) {
        // Type strings that match no branch are ignored.
        when (it.type) {
            "insertImage" -> {
                fragment.showPayWall()
            }
            "nodeIcon" -> {
                DalriRexController.runMindMapPlanA(
                    fragment.mActivity,
                    fragment.parentFragmentManager,
                    fragment.account.info(),
                    fragment.paywallManager,
                    fragment.getNoteGuid(),
                    6,
                    "",
                    122,
                    fragment.isOutlineMode()
                )
            }
            "nodeLimit" -> {
                fragment.paywallManager.showPaywall(
                    1,
                    fragment.parentFragmentManager,
                    fragment.context,
                    fragment.getNoteGuid(),
                    122,
                    fragment.isOutlineMode()
                )
            }
            "outlineMode" -> {
                (fragment.richTextComposer as RichTextComposerCe).bridge?.let {
                    // This branch acts only when the composer has a bridge; the view model's
                    // sendModeToBridge extension is then called with it and true.
                    with(fragment.viewModel) {
                        sendModeToBridge(it, true)
                    }
                }
            }
        }
    }
}
