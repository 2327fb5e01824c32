/*
 * Shows a full-screen list of the code block themes carried by the event, with the currently
 * applied theme marked. A tap sends a code block setting command, with the block position and
 * theme name, through the editor session. ThemeSelectCallback receives the command result and, on
 * success, updates the adapter and calls closeDelay, which dismisses the dialog about half a
 * second later. The adapter is built lazily, on first use in onCreateView, so eventContext.context
 * must be non-null at that point.
 */
package com.obnevio.note.codeblock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.event.ShowCodeBlockMenuEvent
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.AttributeMap
import com.evernote.util.CeCommandUtils
import com.obnevio.R
import com.obnevio.note.codeblock.adapters.CodeBlockThemeAdapter
import com.obnevio.note.composer.richtext.ce.event.EventHandlerContext
import com.obnevio.peltelio.base.PelteLioBaseFullScreenDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CodeBlockThemeDialog(internal val event: ShowCodeBlockMenuEvent, private val eventContext: EventHandlerContext,
        internal val onThemeSelected: ((String) -> Unit)?) : PelteLioBaseFullScreenDialog() {
    /**
     * Lazy, so it is created when onCreateView or ThemeSelectCallback first reads it; the `!!`
     * throws if the context is null at that moment.
     */
    internal val adapter by lazy {
        CodeBlockThemeAdapter(
                eventContext.context!!,
                event.themes
        ) {
            onThemeClicked(it)
        }.apply {
            // Preselects the applied theme; if the event state or its theme is null, no row is
            // marked.
            selectedName = event.state?.theme?.name
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.layout_dialog_block_theme, container, false).also { view ->
            view.findViewById<View>(R.id.iv_back).setOnClickListener { dismiss() }
            view.findViewById<RecyclerView>(R.id.rv_theme_list)?.apply {
                adapter = this@CodeBlockThemeDialog.adapter
            }
        }

        return root
    }

    private fun onThemeClicked(position :Int?) {
        val themeList = event.themes ?: return
        // Rejects null or out-of-range positions, for example position 3 in a list of 3 themes, so
        // the list access below cannot throw.
        if (position == null || position < 0 || position >= themeList.size) {
            return
        }

        val theme = themeList[position]

        val extras = AttributeMap.create()
        extras.put("pos", event.pos)
        extras.put("theme", theme.name)
        // The result arrives later in ThemeSelectCallback, and the dialog stays open until that
        // callback reports success.
        CeCommandUtils.executeCommand(eventContext.ceSession, CeJavascriptCommand.CeCommand.CODE_BLOCK_SETTING,
                extras.build(), ThemeSelectCallback(this, theme))
    }

    internal fun closeDelay() {
        // If the fragment is null, nothing is launched and the dialog is not dismissed; the
        // coroutine is tied to the fragment's lifecycle, so it is cancelled when that lifecycle
        // ends.
        eventContext.fragment?.lifecycleScope?.launch {
            delay(500L)
            dismiss()
        }
    }
}
