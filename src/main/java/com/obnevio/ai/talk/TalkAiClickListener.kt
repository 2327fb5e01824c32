/*
 * Handles two clicks selected by kind: kind 0 copies the debug screen's item list to the clipboard
 * and confirms with a short toast, and any other kind closes the answer popup, then forwards the
 * click to the tapped answer row's note-generation icon.
 */
package com.obnevio.ai.talk

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.ai.talk.ui.TalkAIChatAdapter

/**
 * Click listener shared by the debug screen's copy action (kind 0)
 * and the answer popup, which forwards the click to the answer's icon.
 */
class ClickListener(
    val target: Any?,
    val argument: Any?,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val activity = target as TalkDebugActivity
                val items = argument as List<*>?
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Each item is formatted by ItemFormatter and written one per line; a null list
                // still sets a clip, with null text.
                clipboard.setPrimaryClip(
                    ClipData.newPlainText(
                        "Debug data",
                        items?.joinToString("\n", transform = TalkDebugActivity.ItemFormatter)
                    )
                )
                Toast.makeText(activity, "Data copied to clipboard", 0).show()
            }
            else -> {
                val popupWindow = target as PopupWindow
                val holder = argument as RecyclerView.ViewHolder
                // Dismissal comes first, so the popup closes even when the holder has no note icon
                // and the forwarded click is skipped; the holder must be an AnswerViewHolder or
                // the cast throws.
                popupWindow.dismiss()
                (holder as TalkAIChatAdapter.AnswerViewHolder).generateNoteIcon?.performClick()
            }
        }
    }
}
