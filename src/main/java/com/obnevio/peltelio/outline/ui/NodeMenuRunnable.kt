/*
 * Shows the click menu for a mind map node at a position given in unscaled units, then shows the
 * fragment's view layer. The menu's dismiss listener hides that layer again.
 */
package com.obnevio.peltelio.outline.ui

import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.mindmap.nodemenu.MindMapNodeClickMenuController
import logging3.Timber as Logger

class NodeMenuRunnable(
    private val left: Double?,
    private val top: Double?,
    private val ratio: Double?,
    private val fragment: MindMapBlockEditorFragment,
    private val enableMenu: Boolean?
): Runnable {

    override fun run() {
        // Nothing happens if either coordinate or the ratio is missing. enableMenu may still be
        // null and is passed on as is.
        if (left == null || top == null || ratio == null) {
            return
        }
        // The run also ends without effect if there is no rich text composer or it has no web
        // view.
        val richTextComposerCe = fragment.richTextComposer as RichTextComposerCe? ?: return
        val webView = richTextComposerCe.webView ?: return
        val scale = webView.scale
        val s = "click node: left-$left;top-$top"
        if (!Evernote.isOfflineMode()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "yx_bluetooth" + "mind map log :" + s)
            }
        }
        // Position and ratio are multiplied by the web view's scale, so left 100 at scale 2.5
        // gives x 250.
        val pointX = left * scale
        val pointY = top * scale
        with(MindMapNodeClickMenuController) { webView.showNodeClickMenu(
            richTextComposerCe,
            pointX,
            pointY,
            ratio * scale,
            enableMenu,
            NodeMenuDismissListener(fragment),
            fragment.lifecycleScope
        ) }
        fragment.setViewLayerVisible(true)
    }
}
