/*
 * Drives the editing toolbar of a mind map block. Each button either sends a command through the
 * composer's bridge or opens a dialog, and the buttons are refreshed from toolbar status events.
 * The init block fills viewsByKey, keyed by the status flag each view follows. onStatusUpdated
 * walks that map to dim and disable each image button and to show or hide the root view. setMode
 * swaps the outline and mind map button groups and hides the bar, so it stays hidden until a
 * status event shows it again. The mode also selects the delete path, the guide and the insert
 * menu options, and linkEvent carries the latest node link from status events into the link
 * dialogs.
 */
package com.obnevio.peltelio.outline.ui

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.NodeIconClickEvent
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.util.DialogFactory
import com.evernote.util.MiscUtils
import com.obnevio.R
import com.obnevio.mindmap.MindMapMode
import com.obnevio.mindmap.link.InsertLinkDialogTask
import com.obnevio.mindmap.link.InsertMenuTask
import com.obnevio.mindmap.link.ShowInsertLinkRunnable
import com.obnevio.mindmap.nodemenu.MindMapNodeClickMenuController
import com.obnevio.mindmap.toolbar.runCommand
import com.obnevio.mindmap.toolbar.runCommandOnBridge
import com.obnevio.peltelio.views.MMFontStyleView
import guide.GuideHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.sdk27.coroutines.onClick
import app.peltelio.tracking.PeltelioTracker
import views.ViewProvider

class MindMapBlockBottomBar(
    private val rootView: View,
    private val composer: RichTextComposerCe,
    private val editorFragment: MindMapBlockEditorFragment,
    private val editorId: String,
) : ViewProvider, LifecycleObserver {

    override val view: View
        get() = rootView

    /**
     * Holds views already found by findViewById, keyed by resource id, so later lookups skip the
     * search of the root view.
     */
    val viewCache: MutableMap<Int, View> =
        mutableMapOf()

    /**
     * Drops the stored link, so the next link dialog opens with a null link until a status event
     * or the dialog callback stores another one.
     */
    fun clearLinkEvent() {
        linkEvent = null
    }
    /**
     * Maps each status-flag name to the view it controls; onStatusUpdated reads every entry, and
     * only the keys stored here are ever updated.
     */
    private val viewsByKey = HashMap<String, View>()

    private var mode: MindMapMode = MindMapMode.MINDMAP

    private val isMindMapMode: Boolean
        get() = mode == MindMapMode.MINDMAP

    /**
     * Latest related URL from a status event, or the value returned by the link dialog; both link
     * entry points hand it to ShowInsertLinkRunnable.
     */
    private var linkEvent: OpenNodeLinkEvent? = null

    init {
        // The root view goes under "hidden". It is not an image view, so onStatusUpdated changes
        // its visibility instead of its alpha.
        viewsByKey["hidden"] = rootView
        viewsByKey["canIncreaseIndent"] = bindCommandClick(
            findViewById(R.id.increase_indent) as AppCompatImageView,
            CeCommand.MIND_MAP_INCREASEINDENT
        )
        viewsByKey["canDecreaseIndent"] = bindCommandClick(
            findViewById(R.id.decrease_indent) as AppCompatImageView,
            CeCommand.MIND_MAP_DESCREASEINDENT
        )
        viewsByKey["canAddSibling"] = bindCommandClick(
            findViewById(R.id.sibling) as AppCompatImageView,
            CeCommand.MIND_MAP_ADD_SIBLING
        )
        viewsByKey["canAddChild"] = bindCommandClick(
            findViewById(R.id.child) as AppCompatImageView,
            CeCommand.MIND_MAP_ADD_CHILD
        )
        // Link, texttype and insert are stored for enable state only; their click handlers are set
        // below rather than through bindCommandClick.
        viewsByKey["canEditLink"] = findViewById(R.id.link) as AppCompatImageView
        viewsByKey["undo"] = bindCommandClick(findViewById(R.id.undo) as AppCompatImageView, CeCommand.MIND_MAP_UNDO)
        viewsByKey["redo"] = bindCommandClick(findViewById(R.id.redo) as AppCompatImageView, CeCommand.MIND_MAP_REDO)
        viewsByKey["canDeleteNode"] = bindCommandClick(
            findViewById(R.id.delete) as AppCompatImageView,
            CeCommand.MIND_MAP_DELETE_NODE
        )
        viewsByKey["texttype"] = findViewById(R.id.texttype) as AppCompatImageView
        viewsByKey["insert"] = findViewById(R.id.insert) as AppCompatImageView
        (findViewById(R.id.link) as AppCompatImageView)
            .setOnClickListener { this.onLinkClick(it) }
        (findViewById(R.id.insert) as AppCompatImageView)
            .setOnClickListener { this.onMenuClick(it) }
        (findViewById(R.id.texttype) as AppCompatImageView).setOnClickListener {
            // Records the style tab tap three ways; the action event is sent only in mind map
            // mode. The click changes no view itself.
            val isMindMap = isMindMapMode
            PeltelioTracker.trackEvent(
                isMindMap,
                "mindmap_editor",
                "tab_with_style"
            )
            PeltelioTracker.trackPeltelioEvent(
                mode,
                "note_editor_block",
                "tab",
                "style"
            )
            if (isMindMap) {
                PeltelioTracker.trackAction("MindMapEditor, Style Tab")
            }
        }

        (findViewById(R.id.font_container)
                as MMFontStyleView).setShowKeyBoardBlock { dismissKeyboard() }
        // Font style changes pass their command name and argument straight to the bridge; nothing
        // is sent while the bridge is null.
        val fontView = findViewById(R.id.font_container) as MMFontStyleView
        fontView.setComposerCallback { name, arg1 ->
            composer.bridge?.run {
                runCommand(this, name, arg1)
            }
        }
    }

    /**
     * OUTLINE shows the indent buttons and outline_top_layout, while MINDMAP shows sibling, child
     * and top_layout; any other mode hides both groups.
     */
    fun setMode(newMode: MindMapMode) {
        mode = newMode
        listOf<View>(
            findViewById(R.id.decrease_indent) as AppCompatImageView,
            findViewById(R.id.increase_indent) as AppCompatImageView,
            findViewById(R.id.outline_top_layout) as LinearLayout
        ).forEach { view ->
            view.visibility = if (newMode == MindMapMode.OUTLINE) View.VISIBLE else View.GONE
        }
        listOf<View>(
            findViewById(R.id.sibling) as AppCompatImageView,
            findViewById(R.id.child) as AppCompatImageView,
            findViewById(R.id.top_layout) as LinearLayout
        ).forEach { view ->
            view.visibility = if (newMode == MindMapMode.MINDMAP) View.VISIBLE else View.GONE
        }
        // In outline mode align_layout becomes INVISIBLE, so it keeps its layout space instead of
        // collapsing as GONE would.
        if (newMode == MindMapMode.OUTLINE) {
            (findViewById(R.id.align_layout) as LinearLayout).visibility = View.INVISIBLE
        } else {
            (findViewById(R.id.align_layout) as LinearLayout).visibility = View.VISIBLE
        }
        // Hides the whole bar after every mode change; the next onStatusUpdated decides from the
        // "hidden" flag whether it reappears.
        rootView.visibility = View.GONE
    }

    private fun isEnabledFor(
        key: String,
        newEvent: MindMapToolbarStatusEvent
    ): Boolean = when (key.length) {
        // An empty key is never enabled. The trailing elvis turns a null flag into false. For
        // example, "insert" with canEditLink null and canEditNodeIcon true gives true, and a key
        // not listed gives false.
        0 -> false
        else -> when (key) {
            "hidden" -> newEvent.hidden
            "undo" -> newEvent.undo
            "redo" -> newEvent.redo
            "isTextBold" -> newEvent.richTextStatus?.isTextBold == true
            "isTextItalic" -> newEvent.richTextStatus?.isTextItalic == true
            "isTextStrikethrough" -> newEvent.richTextStatus?.isTextStrikethrough == true
            "canIncreaseIndent" -> newEvent.canIncreaseIndent
            "canDecreaseIndent" -> newEvent.canDecreaseIndent
            "canAddSibling" -> newEvent.canAddSibling
            "canAddChild" -> newEvent.canAddChild
            "canDeleteNode" -> newEvent.canDeleteNode
            "insert" -> newEvent.canEditLink == true || newEvent.canEditNodeIcon == true
            "canEditLink" -> newEvent.canEditLink
            "canEditNodeIcon" -> newEvent.canEditNodeIcon
            // the texttype button follows canEditRichText
            "canEditRichtext", "texttype" -> newEvent.canEditRichText
            else -> false
        } ?: false
    }

    /**
     * A cached view is returned at once; otherwise the root view is searched and a non-null result
     * is cached. A missing id yields null each time and is searched again on every call.
     */
    fun findViewById(id: Int): View? = viewCache[id] ?: rootView.findViewById<View>(id)?.also {
        viewCache[id] = it
    }

    /**
     * Returns the same view so the init block can register it in viewsByKey in one expression.
     */
    private fun bindCommandClick(
        view: AppCompatImageView,
        cmd: CeCommand
    ): AppCompatImageView =
        view.apply {
            onClick {
                trackCommand(cmd)
                // Only the delete button in a mode other than mind map asks for confirmation
                // first. Every other bound button, and delete in mind map mode, runs the command
                // at once.
                if (!isMindMapMode && id == R.id.delete) {
                    val deleteDialog =
                        DialogFactory
                            .createPaddedEnAlertDialogBuilder(context)
                            .setMessage(R.string.dialog_outline_delete_title)
                            .setPositiveButton(
                                R.string.dialog_outline_delete_ok
                            ) { dialog, id -> onDeleteConfirmed(cmd, dialog, id) }
                            .setNegativeButton(
                                R.string.dialog_outline_delete_no
                            ) { dialog, _ -> dialog.dismiss() }
                            .create()
                    deleteDialog.show()
                } else {
                    executeCommand(cmd)
                }
            }
        }

    /**
     * Records only undo and redo, tagged with the editor id; every other command is ignored here.
     */
    fun trackCommand(cmd: CeCommand) {
        when (cmd) {
            CeCommand.MIND_MAP_UNDO ->
                PeltelioTracker.trackPeltelioEvent(
                    mode,
                    "note_editor_block",
                    "tab_with_repeal",
                    editorId
                )
            CeCommand.MIND_MAP_REDO ->
                PeltelioTracker.trackPeltelioEvent(
                    mode,
                    "note_editor_block",
                    "tab_with_back",
                    editorId
                )
            else -> {}
        }
    }

    /**
     * Opens the node icon dialog on the UI thread. Its two callbacks open or delete the node icon
     * through the bridge, each passing the argument "'true'".
     */
    fun onNodeIconClick(event: NodeIconClickEvent) {
        val fragment = editorFragment
        fragment.requireActivity().runOnUiThread(
            InsertLinkDialogTask(
                fragment,
                {
                    composer.bridge?.run {
                        runCommand(this, CeCommand.MIND_MAP_OPEN_NODE_ICON, "'true'")
                    }
                },
                {
                    composer.bridge?.run {
                        runCommand(this, CeCommand.MIND_MAP_DEL_NODE_ICON, "'true'")
                    }
                }
            )
        )
    }

    fun onStatusUpdated(event: MindMapToolbarStatusEvent) {
        // Stored before the views are updated, so a link dialog opened afterwards sees this
        // event's URL.
        linkEvent = event.relatedUrl
        viewsByKey.forEach { (key, view) ->
            if (view is AppCompatImageView) {
                val enabled = isEnabledFor(key, event)
                // Disabled buttons stay visible at 0.3 alpha and also stop taking clicks.
                view.alpha = if (enabled) 1.0f else 0.3f
                view.isEnabled = enabled
            } else {
                // the bar itself is shown while its "hidden" flag is off
                view.visibility = if (!isEnabledFor(key, event)) View.VISIBLE else View.GONE
                // Each status event that leaves the bar visible asks GuideHelper for a guide
                // anchored on ll_mode_menu: "guide_add_node" in mind map mode,
                // "guide_adjust_indent" otherwise. Nothing is asked when the context is not an
                // Activity.
                if (view.visibility == View.VISIBLE) {
                    (rootView.context as? Activity)?.let { activity: Activity ->
                        val topBar =
                            activity.findViewById<LinearLayout>(R.id.ll_mode_menu)
                        val guideName = if (mode == MindMapMode.MINDMAP) {
                            "guide_add_node"
                        } else {
                            "guide_adjust_indent"
                        }
                        GuideHelper.showGuide(topBar, activity, guideName)
                    }
                }
            }
        }

        // The font panel receives every status event after the buttons are updated.
        val fontView = findViewById(R.id.font_container) as MMFontStyleView
        fontView.handleToolbarEvent(event)
    }

    /**
     * The font view's keyboard callback only schedules a composer refresh.
     */
    private fun dismissKeyboard() {
        composer.scheduleRefresh()
    }

    /**
     * Closes any open node menu on the main thread, then opens the link dialog with the current
     * link. The URL the dialog returns replaces linkEvent.
     */
    fun onLinkClick(view: View) {
        MiscUtils.runOnMainThread { MindMapNodeClickMenuController.dismissNodeMenu() }
        val fragment = editorFragment
        val linkUrl = linkEvent
        val composer = composer

        fragment?.requireActivity()?.runOnUiThread(
            ShowInsertLinkRunnable(
                fragment,
                composer,
                linkUrl
            ) { url -> linkEvent = url }
        )
    }

    /**
     * Dismisses the dialog before closing the node menu and sending the delete command; the button
     * id passed by the dialog is not used.
     */
    internal fun onDeleteConfirmed(
        cmd: CeCommand,
        dialog: DialogInterface,
        id: Int
    ) {
        dialog.dismiss()
        MiscUtils.runOnMainThread { MindMapNodeClickMenuController.dismissNodeMenu() }
        composer.bridge?.run {
            runCommand(this, cmd)
        }
    }

    /**
     * The menu callbacks run only when picked from InsertMenuTask. Adding images is offered only
     * in outline mode.
     */
    internal fun onMenuClick(view: View) {
        val fragment = editorFragment

        fun openIcon() {
            composer.bridge?.run {
                runCommand(this, CeCommand.MIND_MAP_OPEN_NODE_ICON, "'true'")
            }
        }

        // Unlike onLinkClick, this passes no callback, so a link chosen from the insert menu does
        // not update linkEvent.
        fun openLink() {
            fragment?.requireActivity()?.runOnUiThread(
                ShowInsertLinkRunnable(
                    fragment,
                    composer,
                    linkEvent,
                    null
                )
            )
        }

        fun openFile() {
        }

        fun openCamera() {
        }

        // Inserts a remark, records the event, then requests focus on the web view one second
        // later. The delay runs in the fragment's lifecycle scope, so it is cancelled if that
        // lifecycle is destroyed first.
        fun openMemo() {
            composer.bridge?.run {
                runCommand(this, CeCommand.MIND_MAP_INSERT_REMARK)
            }

            PeltelioTracker.trackLabeledEvent(
                "mindmap_editor",
                "insert",
                "memo",
                editorId
            )
            editorFragment.lifecycleScope.launch {
                delay(1_000)
                composer.webView?.requestFocus()
            }
        }

        val isAddImageEnabled = mode == MindMapMode.OUTLINE
        fragment?.requireActivity()?.runOnUiThread(
            InsertMenuTask(
                fragment,
                true,
                isAddImageEnabled,
                { openIcon() },
                { openLink() },
                { openFile() },
                { openCamera() },
                { openMemo() }
            )
        )
    }

    /**
     * Shared path for commands that need no confirmation: the node menu is closed, then the
     * command is sent only if the bridge is non-null.
     */
    private fun executeCommand(cmd: CeCommand) {
        MiscUtils.runOnMainThread { MindMapNodeClickMenuController.dismissNodeMenu() }
        composer.bridge?.run {
            runCommand(this, cmd)
        }
    }

}
