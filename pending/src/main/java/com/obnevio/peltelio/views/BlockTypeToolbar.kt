/*
 * Dialog for changing one note block's type. A single map from button id to block type drives all
 * three overrides. highlightSelected tints the button that matches the block's current type.
 * bindButtons sends every mapped button's clicks to onClick. onClick reports the chosen type's
 * value, with blockId, to the listener and then closes the dialog.
 */
package com.obnevio.peltelio.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import app.core.block.dialog.BaseBlockDialog
import app.notes.NoteBlockType as BlockType
import app.talrolin.BlockTypeListener
import com.obnevio.R

class BlockTypeToolbar(context: Context, private val listener: BlockTypeListener?, private val blockId: Int, private val blockType: BlockType): BaseBlockDialog(context) {

    /**
     * Keys are view ids from the dialog layout. The values here are all distinct, so a type leads
     * back to at most one button. Adding a button only needs a new entry here.
     */
    private val buttonTypes = mapOf<Int, BlockType>(
        R.id.t to BlockType.PARAGRAPH,
        R.id.h1 to BlockType.HEADER1,
        R.id.h2 to BlockType.HEADER2,
        R.id.h3 to BlockType.HEADER3,
        R.id.quote to BlockType.BLOCK_QUOTE,
        R.id.callOut to BlockType.CALLOUT,
        R.id.todolist to BlockType.TODOLIST,
        R.id.project_list to BlockType.UL,
        R.id.num_list to BlockType.OL,
        R.id.inline_code to BlockType.CODE_BLOCK
    )

    override fun highlightSelected() {
        // Reverse lookup: it keeps the entries whose value is the current type and takes the first
        // key. If no button maps to that type, number is null and nothing is tinted.
        val number = buttonTypes.filter { it.value == blockType }.keys.firstOrNull()
        number?.let { id ->
            findViewById<ImageView>(id).run {
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(this@BlockTypeToolbar.context.resources.getColor(R.color.everhub_search_cancle_text)))
            }
        }
    }

    override fun bindButtons() {
        buttonTypes.keys.forEach { id ->
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            buttonTypes[v.id]?.let {
                listener?.onBlockTypeSelected(blockId, it.type)
            }
        }
        // This runs for every handled click, even when the id is not in the map or the listener is
        // null, so the dialog always closes.
        dismiss()
    }
}
