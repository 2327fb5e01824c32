/*
 * Handles three click actions chosen by the kind code: copying a chat question's text to the
 * clipboard and closing its popup, starting an upgrade from a device menu, or confirming a speaker
 * name. The untyped target and extra are cast for their kind only when the view is clicked.
 */
package com.obnevio.ai.talk.ui

import android.content.ClipData
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast
import app.util5.getClipboardManager
import com.obnevio.R
import com.obnevio.databinding.DialogNameSpeakerBinding
import com.obnevio.calrazo.bean.CalraZoDevice
import com.obnevio.calrazo.ui.CalraZoDetailMenu
import com.obnevio.peltelio.note.dialogs.NameSpeakerDialog

internal class TalkAIMenuClickListener(
        target: Any?, extra: Any?, kind: Int
) : View.OnClickListener {

    @JvmField val target: Any? = target

    @JvmField val extra: Any? = extra

    @JvmField val kind: Int = kind

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val context = view.context
                val clipboard = getClipboardManager(context)
                val contentView = (target as TalkAIChatAdapter.QuestionViewHolder).contentView
                // The clip label is only a description, and the copied text is whatever the
                // question view currently shows.
                val clip = ClipData.newPlainText("AI content", contentView?.text)
                clipboard.setPrimaryClip(clip)
                // The popup is dismissed only after the copy and the toast, so the menu closes
                // once the action has run.
                Toast.makeText(view.context, R.string.talkai_copy_success, Toast.LENGTH_SHORT).show()
                (extra as PopupWindow).dismiss()
            }
            1 -> {
                CalraZoDetailMenu.onUpgradeClick(target as CalraZoDevice, extra as CalraZoDetailMenu, view)
            }
            else -> {
                NameSpeakerDialog.onConfirmClicked(target as DialogNameSpeakerBinding, extra as NameSpeakerDialog, view)
            }
        }
    }
}
