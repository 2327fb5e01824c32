package com.obnevio.mindmap.link

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.MiscUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.toolbar.runCommandOn
import com.obnevio.mindmap.toolbar.runCommand
import logging3.Timber as Logger

object LinkMenuManager {

    /**
     * Holds the link menu currently shown. ShowLinkMenuTask writes it, and dismissShowingLinkMenu
     * clears it.
     */
    var dialog: LinkClickMenu? = null

    @JvmStatic
    fun dismissShowingLinkMenu() {
        // A menu that is not showing stays in the field. The field is cleared only after a
        // successful dismiss, or when dismissing throws; the error is logged unless the app is in
        // offline mode.
        kotlin.runCatching {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
                dialog = null
            }
        }.onFailure {
            dialog = null
            if (!Evernote.isOfflineMode()) {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, it, "mind map log :dismissShowingLinkMenu error")
                }
            }
        }
    }

    /**
     * Returns false for a null event, because a null type never equals "note".
     */
    fun isNoteType(event: OpenNodeLinkEvent?): Boolean {
        return event?.type == "note"
    }

    private fun isHttpUrl(url: String?): Boolean {
        return isHttpLink(url)
    }

    private fun isHttpLink(url: String?): Boolean {
        // Case-insensitive, so schemes in any letter case count as HTTP.
        return url != null && (url.startsWith("https://", ignoreCase = true) || url.startsWith("http://", ignoreCase = true))
    }

    private fun isEverhubNoteUrl(url: String?): Boolean {
        // Needs an HTTP(S) scheme, the note host and a path under the note prefix.
        if (!isHttpLink(url) || url == null) return false
        val uri = Uri.parse(url)
        val host = uri.host ?: return false
        return (host.equals("notes.example", ignoreCase = true) || host.endsWith(".notes.example", ignoreCase = true)) &&
            uri.path?.startsWith("/everhub/note/") == true
    }

    /**
     * A null fragment does nothing. If the fragment is detached, requireActivity throws; that
     * error is caught, logged unless offline, and swallowed.
     */
    fun openLink(fragment: CeNoteFragment?, event: OpenNodeLinkEvent?, ce: RichTextComposerCe?) {
        kotlin.runCatching {
            fragment?.requireActivity()?.runOnUiThread(OpenLinkTask(event, fragment, ce))
        }.onFailure {
            if (!Evernote.isOfflineMode()) {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, it, "mind map log :openLink error")
                }
            }
        }
    }

    /**
     * Full-screen bottom dialog. Its layout must contain the four TextViews wired in onCreate; if
     * one is missing, setOnClickListener fails on null.
     */
    class LinkClickMenu(
        private val fragment: CeNoteFragment,
        private val composer: RichTextComposerCe?
    ) : Dialog(
        fragment.requireContext(),
        R.style.PelteLioFontStyleBottomDialog
    ), View.OnClickListener {

        private var event: OpenNodeLinkEvent? = null

        /**
         * Must be set before any click, because preview and edit read the event. ShowLinkMenuTask
         * sets it before calling show().
         */
        fun setEvent(event: OpenNodeLinkEvent?) {
            this.event = event
        }


        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_mind_map_link_click_menu)

            window?.apply {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.BottomDialog_Animation)
                setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
                // Match-parent width and height let the half-transparent background cover the
                // whole screen, while bottom gravity keeps the content at the bottom.
                val layoutParams = attributes?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }

                attributes = layoutParams
            }
            findViewById<TextView>(R.id.tv_quick_preview).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_edit_link).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_delete_link).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tv_quick_preview -> openLink(fragment, event, composer)
                // Edit reopens the insert-link flow with the current event. With no composer
                // nothing runs, but the menu still closes.
                R.id.tv_edit_link -> composer?.let {
                    fragment.requireActivity().runOnUiThread(ShowInsertLinkRunnable(fragment, it, event, null))
                }
                R.id.tv_delete_link -> {
                    // Delete sends the unlink command through the editor bridge when one exists,
                    // then always calls onClearNote on the fragment.
                    composer?.bridge?.let { runCommand(it, CeJavascriptCommand.CeCommand.MIND_MAP_UNLINK) }
                    fragment.onClearNote()
                }
            }
            // Every click, cancel included, ends by dismissing the shared menu on the main thread.
            MiscUtils.runOnMainThread { dismissShowingLinkMenu() }
        }
    }

    class OpenLinkTask(
        private val event: OpenNodeLinkEvent?,
        private val fragment: CeNoteFragment,
        private val composer: RichTextComposerCe?
    ) : Runnable {
        override fun run() {
            event?.run {
                val prefix = if (isNoteType(this) || isHttpUrl(url)) {
                    ""
                } else {
                    "http://"
                }

                val fullUrl = buildString {
                    append(prefix)
                    append(url)
                }
                // Note-hub URLs open in the dedicated web activity with data type 1. All other
                // links go to the composer after normalizeScheme lower-cases the scheme.
                if (isEverhubNoteUrl(fullUrl)) {
                    val context = fragment.requireActivity()
                    val intent = Intent(context, EverHubNoteDetailWebActivity::class.java)
                    intent.putExtra("extra_data_type", 0x01)
                    intent.putExtra("extra_url", fullUrl)
                    context.startActivity(intent)
                } else {
                    composer?.openUri(Uri.parse(fullUrl).normalizeScheme(), false)
                }
                // Analytics are sent after either path, reporting whether comments are visible,
                // whether the link is a note link, and the note's id.
                MindMapAnalytics.trackQuickLookLink(
                    canInsertBacklink = fragment.isCommentsVisible(),
                    isInnerLink = isNoteType(this),
                    noteId = fragment.getNoteGuid()
                )
            }
        }
    }
}
