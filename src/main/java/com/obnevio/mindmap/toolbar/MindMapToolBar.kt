/*
 * Drives the mind-map editor's toolbar. The constructor looks each control up once, binds most
 * buttons to editor commands sent through the composer's bridge, and registers them under
 * status-flag keys. Each MindMapToolbarStatusEvent passed to updateToolbarState walks those keys:
 * image buttons are dimmed and disabled, and the root view is shown or hidden. setMode swaps the
 * controls shown for mind-map and outline layouts and hides the toolbar until the next status
 * event. Link, insert and icon actions post dialog tasks to the activity's UI thread, and the
 * event's last related link is kept for the link dialog.
 */
package com.obnevio.mindmap.toolbar

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleObserver
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.NodeIconClickEvent
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.DialogFactory
import com.evernote.util.MiscUtils
import com.obnevio.R
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindMapMode
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.link.InsertLinkDialogTask
import com.obnevio.mindmap.link.InsertMenuTask
import com.obnevio.mindmap.link.ShowInsertLinkRunnable
import com.obnevio.mindmap.nodemenu.MindMapNodeClickMenuController
import com.obnevio.peltelio.views.MMFontStyleView
import guide.GuideHelper
import views.ViewProvider
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 思维导图toolbar
 */
class MindMapToolBar constructor(
    private val rootView: View,
    private val composer: RichTextComposerCe,
    private val fragment: MindMapFragment
) : ViewProvider, LifecycleObserver {
    /**
     * Keys must match the strings in isActionEnabled, since an unmatched key falls to the else
     * branch and is treated as false. Image buttons here get enabled or dimmed, and any other view
     * has its visibility toggled.
     */
    private val viewsByKey = HashMap<String, View>()
    /**
     * Cache of lookups by resource id, filled lazily by findView.
     */
    private val viewCache = mutableMapOf<Int, View>()
    override val view: View get() {
        return rootView
    }

    /**
     * Returns the cached view if one exists, otherwise searches rootView and stores only non-null
     * results, so an id that is absent from the layout is searched again on every call.
     */
    fun findView(id: Int): View? {
        var cachedView: View? = viewCache[id]
        if (cachedView != null) {
            return cachedView
        }
        cachedView = rootView.findViewById(id)
        if (cachedView != null) {
            viewCache[id] = cachedView
        }
        return cachedView
    }

    /**
     * The casts here throw at construction if any id is missing from the layout or names a view of
     * another type.
     */
    init {
        // The root view is keyed as "hidden", so the event's hidden flag controls whether the
        // whole toolbar is visible.
        viewsByKey["hidden"] = rootView

        viewsByKey["canIncreaseIndent"] =
            bindCommandClick(findView(R.id.increase_indent) as AppCompatImageView, CeJavascriptCommand.CeCommand.MIND_MAP_INCREASEINDENT)

        viewsByKey["canDecreaseIndent"] =
            bindCommandClick(findView(R.id.decrease_indent) as AppCompatImageView, CeJavascriptCommand.CeCommand.MIND_MAP_DESCREASEINDENT)

        viewsByKey["canAddSibling"] =
            bindCommandClick(findView(R.id.sibling) as AppCompatImageView, CeJavascriptCommand.CeCommand.MIND_MAP_ADD_SIBLING)

        viewsByKey["canAddChild"] =
            bindCommandClick(findView(R.id.child) as AppCompatImageView, CeJavascriptCommand.CeCommand.MIND_MAP_ADD_CHILD)

        // Link is registered for enable state only, because its click opens the link dialog
        // instead of sending a command.
        viewsByKey["canEditLink"] = findView(R.id.link) as AppCompatImageView
        viewsByKey["undo"] =
            bindCommandClick(findView(R.id.undo) as AppCompatImageView, CeJavascriptCommand.CeCommand.MIND_MAP_UNDO)

        viewsByKey["redo"] =
            bindCommandClick(findView(R.id.redo) as AppCompatImageView, CeJavascriptCommand.CeCommand.MIND_MAP_REDO)

        viewsByKey["canDeleteNode"] =
            bindCommandClick(findView(R.id.delete) as AppCompatImageView, CeJavascriptCommand.CeCommand.MIND_MAP_DELETE_NODE)

        // texttype and insert get their own click listeners below, and these keys only drive their
        // enabled state.
        viewsByKey["texttype"] = findView(R.id.texttype) as AppCompatImageView
        viewsByKey["insert"] = findView(R.id.insert) as AppCompatImageView

        (findView(R.id.link) as AppCompatImageView).setOnClickListener { onLinkClick(it) }
        (findView(R.id.insert) as AppCompatImageView).setOnClickListener { onInsertClick(it) }
        (findView(R.id.texttype) as AppCompatImageView).setOnClickListener { onTextSettingsClick(it) }

        (findView(R.id.font_container) as MMFontStyleView).apply {
            // When the font panel blocks the keyboard, it asks the composer to refresh.
            setShowKeyBoardBlock { onKeyboardBlock() }
            // Font-panel commands go straight to the bridge and are dropped while the bridge is
            // null.
            setComposerCallback { cmd, json ->
                composer.bridge?.run { runCommand(this, cmd, json) }
            }
            setTrackDataCallback { action, label ->
                MindMapAnalytics.trackFragmentEvent(fragment, action, label)
            }
        }
    }

    /**
     * Read on each click and status update, so it affects the delete confirmation, the guide key
     * and the insert menu.
     */
    internal var mode = MindMapMode.MINDMAP

    /**
     * Related link from the latest status event, handed to the link dialog. The dialog's callback
     * may replace it, and clearLinkEvent resets it.
     */
    private var linkEvent: OpenNodeLinkEvent? = null

    fun clearLinkEvent() {
        linkEvent = null
    }

    fun setMode(mode: MindMapMode) {
        this.mode = mode
        arrayOf(
            findView(R.id.decrease_indent) as AppCompatImageView,
            findView(R.id.increase_indent) as AppCompatImageView,
            findView(R.id.outline_top_layout) as LinearLayout
        ).forEach {
            // Indent buttons and the outline header appear only in outline mode.
            it.visibility = if (mode == MindMapMode.OUTLINE) View.VISIBLE else View.GONE
        }
        arrayOf(
            findView(R.id.sibling) as AppCompatImageView,
            findView(R.id.child) as AppCompatImageView,
            findView(R.id.top_layout) as LinearLayout
        ).forEach {
            // Sibling and child buttons and the mind-map header appear only in mind-map mode.
            it.visibility = if (mode == MindMapMode.MINDMAP) View.VISIBLE else View.GONE
        }

        // INVISIBLE rather than GONE keeps the align row's space in outline mode, so the layout
        // does not shift.
        if (mode == MindMapMode.OUTLINE) {
            (findView(R.id.align_layout) as LinearLayout).visibility = View.INVISIBLE
        } else {
            (findView(R.id.align_layout) as LinearLayout).visibility = View.VISIBLE
        }

        // The toolbar stays hidden after any mode change until a status event arrives whose hidden
        // flag is not true.
        rootView.visibility = View.GONE

    }

    /**
     * Posts a dialog whose change action sends the open-icon command with 'true' and whose delete
     * action sends the delete-icon command, each followed by an analytics event.
     */
    internal fun onNodeIconClick(event: NodeIconClickEvent) {
        fragment.requireActivity().runOnUiThread(
            InsertLinkDialogTask(fragment, onChange = {
                composer.bridge?.let {
                    runCommand(it, CeJavascriptCommand.CeCommand.MIND_MAP_OPEN_NODE_ICON, "'true'")
                }
                MindMapAnalytics.trackFragmentEvent(fragment, "insert", "change_icon")
            }, onDelete = {
                composer.bridge?.let {
                    runCommand(it, CeJavascriptCommand.CeCommand.MIND_MAP_DEL_NODE_ICON, "'true'")
                }
                MindMapAnalytics.trackFragmentEvent(fragment, "insert", "delete_icon")
            })
        )
    }

    internal fun updateToolbarState(event: MindMapToolbarStatusEvent) {
        // Stored before the views are updated, so a link click always sees the currently selected
        // node's link, which is null when the event has none.
        linkEvent = event.relatedUrl

        viewsByKey.entries.forEach { (key, view) ->
            if (view is AppCompatImageView) {
                // Every flag is read as nullable, so a missing flag disables the button.
                val show = isActionEnabled(key, event)
                view.apply {
                    // For example, undo=false gives alpha 0.3 with clicks disabled, and undo=true
                    // gives full opacity with clicks enabled.
                    alpha = if (show) 1f else 0.3f
                    isEnabled = show
                }
            } else {
                val enabled = isActionEnabled(key, event)
                // The logic is inverted: a true flag hides the view. With hidden=true the toolbar
                // becomes GONE, while null or false makes it VISIBLE.
                view.visibility = if (enabled) View.GONE else View.VISIBLE
                if (view.visibility == View.VISIBLE) {
                    (rootView.context as? Activity)?.run {
                        val parent = findViewById<LinearLayout>(R.id.ll_mode_menu)
                        GuideHelper.showGuide(
                            parent,
                            this,
                            if (mode == MindMapMode.MINDMAP) "guide_add_node" else "guide_adjust_indent"
                        )
                    }
                }
            }
        }
        (findView(R.id.font_container) as MMFontStyleView).handleToolbarEvent(event)
    }

    /**
     * Returns the same view, so the init block can bind it and store it in viewsByKey in one
     * expression.
     */
    private fun bindCommandClick(
        view: AppCompatImageView,
        cmd: CeJavascriptCommand.CeCommand
    ): AppCompatImageView {
        view.onClick {
            // Only delete in a non-mind-map mode asks for confirmation first, and the command runs
            // only on the positive button. Every other case sends the command at once.
            if (mode != MindMapMode.MINDMAP && view.id == R.id.delete) {
                DialogFactory.createPaddedEnAlertDialogBuilder(view.context)
                    .setMessage(R.string.dialog_outline_delete_title)
                    .setPositiveButton(R.string.dialog_outline_delete_ok) { dialog, _ ->
                        dialog.dismiss()
                        runCommand(cmd)
                    }
                    .setNegativeButton(
                        R.string.dialog_outline_delete_no,
                        DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                    .create().show()
            } else {
                runCommand(cmd)
            }
        }
        return view
    }

    /**
     * Each branch compares with true, so a null event field or null richTextStatus counts as
     * false, and an empty or unknown key also returns false.
     */
    private fun isActionEnabled(s: String, event: MindMapToolbarStatusEvent): Boolean {
        if (s.isEmpty()) {
            return false
        }
        return when (s) {
            "canEditRichtext" -> {
                event.canEditRichText == true
            }
            "canEditLink" -> {
                event.canEditLink == true
            }
            "canAddSibling" -> {
                event.canAddSibling == true
            }
            "canAddChild" -> {
                event.canAddChild == true
            }
            "insert" -> {
                // Insert stays usable if either a link or an icon can be edited, because both can
                // be added from that menu.
                event.canEditLink == true || event.canEditNodeIcon == true
            }
            "canEditNodeIcon" -> {
                event.canEditNodeIcon == true
            }
            "canIncreaseIndent" -> {
                event.canIncreaseIndent == true
            }
            "canDecreaseIndent" -> {
                event.canDecreaseIndent == true
            }
            "undo" -> {
                event.undo == true
            }
            "redo" -> {
                event.redo == true
            }
            "canDeleteNode" -> {
                event.canDeleteNode == true
            }
            "hidden" -> {
                // A true result here hides the root view, so the usual meaning is reversed (see
                // updateToolbarState).
                event.hidden == true
            }
            "isTextBold" -> {
                event.richTextStatus?.isTextBold == true
            }
            "isTextItalic" -> {
                event.richTextStatus?.isTextItalic == true
            }
            "isTextStrikethrough" -> {
                event.richTextStatus?.isTextStrikethrough == true
            }
            "texttype" -> {
                event.canEditRichText == true
            }
            else -> {
                false
            }
        }
    }


    /**
     * Called from the font panel's keyboard-block callback that is set in init.
     */
    private fun onKeyboardBlock() {
        composer.scheduleRefresh()
    }

    /**
     * Toggles the font panel on each click, then records the entry.
     */
    private fun onTextSettingsClick(view: View?) {
        (findView(R.id.font_container) as MMFontStyleView).apply {
            toggle()
        }
        MindMapAnalytics.trackFragmentEvent(fragment, "textsettings", "entrance")
    }

    /**
     * Closes any open node menu before showing the link dialog, so the two popups never overlap.
     */
    private fun onLinkClick(view: View) {
        MiscUtils.runOnMainThread {
            MindMapNodeClickMenuController.dismissNodeMenu()
        }
        fragment.requireActivity().runOnUiThread(
            ShowInsertLinkRunnable(fragment, composer, linkEvent) {
                // Keeps the link chosen in the dialog, so reopening it before the next status
                // event shows the new value.
                linkEvent = it
            }
        )
    }

    /**
     * The outline flag lets the menu adapt to the current mode. Each callback either sends a
     * bridge command or starts an action such as choosing an image.
     */
    private fun onInsertClick(view: View) {
        fragment.requireActivity().runOnUiThread(
            InsertMenuTask(
                fragment,
                false,
                mode == MindMapMode.OUTLINE,
                pictureInsert = {
                    MindMapAnalytics.trackFragmentEvent(fragment, "insert", "icon")
                    composer.bridge?.run {
                        runCommand(this, CeJavascriptCommand.CeCommand.MIND_MAP_OPEN_NODE_ICON, "'true'")
                    }
                },
                linkInsert = {
                    fragment.requireActivity().runOnUiThread(
                        ShowInsertLinkRunnable(fragment, composer, linkEvent, null)
                    )
                },
                imageInsert = {
                    MindMapAnalytics.trackFragmentEvent(fragment, "insert", "pic")
                    fragment.chooseImage()
                },
                summaryInsert = {
                    composer.bridge?.run {
                        runCommand(this, CeJavascriptCommand.CeCommand.MIND_MAP_INSERT_SUMMARY)
                    }
                },
                remarkInsert = {
                    MindMapAnalytics.trackFragmentEvent(fragment, "insert", "memo")
                    composer.bridge?.run {
                        runCommand(this, CeJavascriptCommand.CeCommand.MIND_MAP_INSERT_REMARK)
                    }
                }
            )
        )
        // This is recorded when the menu is posted, before the user picks anything.
        MindMapAnalytics.trackFragmentEvent(fragment, "insert", "entrance")
    }

    /**
     * Shared by all buttons bound through bindCommandClick. It dismisses the node menu on the main
     * thread, then sends the command, which is silently dropped while the bridge is null.
     */
    private fun runCommand(cmd: CeJavascriptCommand.CeCommand) {
        MiscUtils.runOnMainThread {
            MindMapNodeClickMenuController.dismissNodeMenu()
        }
        composer.bridge?.run { runCommand(this, cmd) }
    }

    companion object {
        /** The link button's click, as the button's own listener does. */
        @JvmStatic
        fun onLinkClick(toolBar: MindMapToolBar, view: View) = toolBar.onLinkClick(view)

        /** The insert button's click, as the button's own listener does. */
        @JvmStatic
        fun onInsertClick(toolBar: MindMapToolBar, view: View) = toolBar.onInsertClick(view)
    }
}
