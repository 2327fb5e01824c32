/*
 * Runnable that opens the node click menu at a clicked node, scaling the page coordinates and size
 * by the web view's scale, then shows the fragment's view layer. The PopupDismissListener it
 * passes hides that layer again when the menu closes.
 */
package com.obnevio.mindmap

import androidx.lifecycle.lifecycleScope
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.mindmap.nodemenu.MindMapNodeClickMenuController

class NodeClickRunnable(
    private val clickLeft: Double?,
    private val clickTop: Double?,
    private val clickSize: Double?,
    private val fragment: MindMapFragment,
    private val outlineFlag: Boolean?
) : Runnable {
    override fun run() {
        // Any missing coordinate or size ends the run with no log and no menu.
        if (clickLeft == null || clickTop == null || clickSize == null) {
            return
        }
        // If the composer or its web view is null, nothing is logged or shown.
        val richTextComposerCe = fragment.composer as RichTextComposerCe?
        richTextComposerCe?.webView?.let {
            val logMsg = "click node: left-$clickLeft;top-$clickTop"
            logMindMap(logMsg)

            // For example, clickLeft 100 at scale 2.0 places the menu at 200.
            with(MindMapNodeClickMenuController) { it.showNodeClickMenu(
                fragment.composer as RichTextComposerCe,
                clickLeft * it.scale,
                clickTop * it.scale,
                clickSize * it.scale,
                outlineFlag,
                PopupDismissListener(fragment),
                fragment.lifecycleScope,
            ) }

            fragment.setViewLayerVisible(true)
        }
    }
}
