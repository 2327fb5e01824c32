/*
 * Shows a full-screen list of block types a code block can be converted to, taken from the event's
 * convertible list. The adapter is created lazily when the view is built and starts with the
 * block's current type marked. Picking a row sends a convert command with the block position and
 * that entry's name. The editor's callback then reports the name to onItemSelected, records it,
 * refreshes the selection and dismisses.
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
import com.obnevio.note.codeblock.adapters.CodeBlockStyleAdapter
import com.obnevio.note.composer.richtext.ce.event.EventHandlerContext
import com.obnevio.peltelio.base.PelteLioBaseFullScreenDialog
import kotlinx.coroutines.launch
import app.notes.NoteBlockType

class CodeBlockStyleSwitchDialog(
    internal val event: ShowCodeBlockMenuEvent,
    private val eventContext: EventHandlerContext,
    internal val onItemSelected: (String?) -> Unit
) : PelteLioBaseFullScreenDialog() {
    /**
     * Icons keyed by NoteBlockType.type strings, ten types from paragraph to code block, handed to
     * the adapter together with the convertible list.
     */
    private val styleIcons: Map<String, Int> = mapOf(
        NoteBlockType.PARAGRAPH.type to R.drawable.ic_svg_text,
        NoteBlockType.HEADER1.type to R.drawable.ic_svg_h1,
        NoteBlockType.HEADER2.type to R.drawable.ic_svg_h2,
        NoteBlockType.HEADER3.type to R.drawable.ic_svg_h3,
        NoteBlockType.UL.type to R.drawable.ic_svg_bullist,
        NoteBlockType.OL.type to R.drawable.ic_svg_sortedlist,
        NoteBlockType.TODOLIST.type to R.drawable.ic_svg_checklist,
        NoteBlockType.CALLOUT.type to R.drawable.ic_svg_priority,
        NoteBlockType.BLOCK_QUOTE.type to R.drawable.ic_svg_quote,
        NoteBlockType.CODE_BLOCK.type to R.drawable.ic_svg_codeblock
    )

    /**
     * Null until a conversion is confirmed; launchLoad falls back to the event's block type name
     * while it stays null.
     */
    private var chosenName: String? = null

    /**
     * Built on first access in onCreateView; eventContext.context must be non-null then or the !!
     * throws. Row taps arrive here as a position.
     */
    val adapter by lazy {
        CodeBlockStyleAdapter(eventContext.context!!, event.convertible, styleIcons as MutableMap<String, Int>) {
            onStyleSelected(it)
        }.apply { selectedName = event.state?.blockType?.name }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_dialog_block_style, container, false).apply {
            // Back closes the list without converting.
            findViewById<View>(R.id.iv_back).setOnClickListener { dismiss() }
            findViewById<RecyclerView>(R.id.rv_style_list)?.adapter = adapter
            event.convertible
        }
    }

    private fun onStyleSelected(position: Int?) {
        event.convertible?.let { list ->
            if (position != null && position in 0..<list.size) {
                val style = list[position]
                val type = style.name

                val json = AttributeMap.create().run {
                    put("pos", event.pos)
                    // The command's blockType is the entry's name, the same string later handed to
                    // onItemSelected.
                    put("blockType", type)
                    build()
                }
                CeCommandUtils.executeCommand(eventContext.ceSession,
                    CeJavascriptCommand.CeCommand.CODE_BLOCK_CONVERT,
                    json,
                    {
                        // The caller is told first (the menu updates its label and closes), then
                        // the choice is recorded and applied, then this dialog dismisses.
                        onItemSelected(type)
                        chosenName = type
                        launchLoad()
                        dismiss()
                    }
                )
            }
        }
    }

    // Runs in the note fragment's scope, which outlives this dialog.
    internal fun launchLoad() {
        eventContext.fragment?.lifecycleScope?.launch {
            // Example: after converting to an entry named X, selectedName becomes X; before any
            // conversion it stays the state's type name.
            adapter.selectedName = chosenName ?: event.state?.blockType?.name
        }
    }
}
