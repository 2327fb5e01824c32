/*
 * Handles taps on a mind map node's popup menu. The tapped view's id picks the copy, cut, paste or
 * edit command. Cut and copy run as coroutines in the lifecycle scope, while edit goes straight to
 * runCommand with the composer's bridge. Paste is either a plain command or a command that carries
 * the held paste data and its resources. Afterwards the menu state records the click and the menu
 * is dismissed on the main thread, except when a plain paste returns early.
 */
package com.obnevio.mindmap.nodemenu

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.JsonBuilder
import com.evernote.util.MiscUtils
import com.obnevio.R
import com.obnevio.mindmap.toolbar.runCommand
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import menustate.NodeMenuState
import mindmap.PasteDataHolder
import org.json.JSONObject

class NodeMenuClickListener(
    private val lifecycleScope: LifecycleCoroutineScope,
    private val composer: RichTextComposerCe?,
    private val menuView: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any unmatched id falls back to MIND_MAP_EDIT_NODE, so a new menu item without its own
        // branch here is sent as an edit.
        val type = when (v.id) {
            R.id.tv_copy -> CeJavascriptCommand.CeCommand.MIND_MAP_COPY_NODE
            R.id.tv_cut -> CeJavascriptCommand.CeCommand.MIND_MAP_CUT_NODE
            R.id.tv_paste -> CeJavascriptCommand.CeCommand.MIND_MAP_PASTE_NODE
            else -> CeJavascriptCommand.CeCommand.MIND_MAP_EDIT_NODE
        }
        val msg = "showNodeClickPopupMenu click $type"
        if (!Evernote.isOfflineMode()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "yx_bluetooth" + "mind map log :" + msg)
            }
        }
        when (type) {
            CeJavascriptCommand.CeCommand.MIND_MAP_CUT_NODE -> {
                // Cut passes its command type to the coroutine but copy does not; with a null
                // composer neither one does anything.
                lifecycleScope.launch {
                    composer?.let { CutNodeCoroutine(it, menuView, type).execute() }
                }
            }
            CeJavascriptCommand.CeCommand.MIND_MAP_COPY_NODE -> {
                lifecycleScope.launch {
                    composer?.let { CopyNodeCoroutine(it, menuView).execute() }
                }
            }
            CeJavascriptCommand.CeCommand.MIND_MAP_PASTE_NODE -> {
                if (PasteDataHolder.pasteData == null || PasteDataHolder.pasteData?.resources.isNullOrEmpty()) {
                    // 没有资源时直接执行普通粘贴命令，不关闭菜单
                    composer?.bridge?.let { runCommand(it, type) }
                    // Returning here also skips NodeMenuState.onItemClicked, so the menu state
                    // does not record this click.
                    return
                } else {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "mindmap doPaste pastedata: ${PasteDataHolder.pasteData}")
                    }
                    // The payload holds html, plain and resources keys. The resources key maps
                    // each resource key to the JSON the composer builds for that attachment, or to
                    // null when the entry's value is null.
                    val data = JsonBuilder.create()
                    data.put("html", PasteDataHolder.pasteData?.html)
                    data.put("plain", PasteDataHolder.pasteData?.plain)
                    val resourceJs = JSONObject()
                    val sameNote = composer?.noteGuid == PasteDataHolder.pasteData?.noteGuid
                    PasteDataHolder.pasteData?.resources?.forEach { entry ->
                        // Each resource as the composer sends its own attachments (getAttachmentsAsGsonJson).
                        resourceJs.put(entry.key, entry.value?.let { attachment ->
                            composer?.getAttachmentsAsGsonJson(mapOf(entry.key to attachment), composer.fragment?.isLinkedNote() == true)
                                ?.entrySet()?.firstOrNull()?.value?.toString()?.let { JSONObject(it) }
                        })
                        // When the held data came from a different note guid than the composer's,
                        // each non-null resource is also added to the composer's draft resources.
                        if (!sameNote) {
                            entry.value?.let {
                                composer?.draftResources?.add(it)
                            }
                        }
                    }
                    data.put("resources", resourceJs)
                    composer?.bridge?.execCommand(
                        CeJavascriptCommand.CommandBuilder(
                            type
                        ).apply { setData(data) }, true, null
                    )
                }
            }
            else -> composer?.bridge?.let { runCommand(it, type) }
        }
        // This point is reached right after launching or sending the command, so the cut and copy
        // coroutines may still be running when the menu is dismissed.
        NodeMenuState.onItemClicked()
        MiscUtils.runOnMainThread {
            MindMapNodeClickMenuController.dismissNodeMenu()
        }
    }
}
