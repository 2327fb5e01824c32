/*
 * Shows a picker of block formats for rich text and converts the current block to the one the user
 * taps. One map ties each option's view id to a block type and drives both the tint of the current
 * option and the click handling. Any click, even on an id outside the map, closes the dialog.
 */
package com.obnevio.peltelio.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import dialog.BaseDialog
import app.notes.NoteBlockType

/**
 * 富文本块格式  BlockFormatDialog
 */
class BlockFormatDialog(context: Context?, private val dispatcher: CeCommandDispatcher?, private val type: Int, private val blockType: NoteBlockType)
    : BaseDialog(requireNotNull(context)) {

    /**
     * Every id here must exist in dialog_block_formatting, because bindClickListeners calls
     * setOnClickListener on each lookup result. Adding an entry gives that option both tinting and
     * conversion.
     */
    private val idToBlockType = mapOf(
            R.id.t to NoteBlockType.PARAGRAPH,
            R.id.h1 to NoteBlockType.HEADER1,
            R.id.h2 to NoteBlockType.HEADER2,
            R.id.h3 to NoteBlockType.HEADER3,
            R.id.quote to NoteBlockType.BLOCK_QUOTE,
            R.id.callOut to NoteBlockType.CALLOUT,
            R.id.todolist to NoteBlockType.TODOLIST,
            R.id.project_list to NoteBlockType.UL,
            R.id.num_list to NoteBlockType.OL,
            R.id.inline_code to NoteBlockType.CODE_BLOCK
    )

    override fun getLayoutId(): Int = R.layout.dialog_block_formatting

    override fun updateTint() {
        // This is a reverse lookup from the current block type to its view id. The values are
        // distinct, so at most one option is tinted, and none is tinted if blockType is not in the
        // map.
        idToBlockType.filterValues {
            it == blockType
        }.keys.firstOrNull()?.let {
            val imageView = findViewById<ImageView>(it)
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(context.resources.getColor(R.color.everhub_search_cancle_text)))
        }
    }

    override fun bindClickListeners() {
        idToBlockType.forEach {
            findViewById<View>(it.key).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            // This local type shadows the constructor field. this.type passes the dialog's int
            // unchanged as the first argument, and type.type is the chosen block's value.
            val type = idToBlockType[it.id]
            if (type != null) {
                dispatcher?.convertBlock(this.type, type.type)
            }
        }
        dismiss()
    }

}
