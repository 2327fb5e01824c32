/*
 * Handles three click actions by kind. Kind 0 closes a popup and then clicks the copy icon on a
 * chat answer's view holder. Kind 1 hands the EditText's current text to an optional callback. Any
 * other kind forwards a string and the view to the student certification payment click handler.
 */
package com.obnevio.ai.talk.ui

import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.studentcertify.StudentCertifyPaymentActivity

/**
 * Shared click listener; [kind] selects which click action runs on the given arguments.
 */
class TalkAiPopupClickListener(
    private val first: Any?,
    private val second: Any?,
    private val kind: Int
) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val popup = first as PopupWindow
                val holder = second as RecyclerView.ViewHolder
                popup.dismiss()
                holder.let { viewHolder ->
                    (viewHolder as TalkAIChatAdapter.AnswerViewHolder).copyIcon?.performClick()
                }
            }
            1 -> {
                // A null callback makes this click do nothing.
                val callback = first as ((String) -> Unit)?
                val editText = second as EditText
                callback?.invoke(editText.text.toString())
            }
            else -> StudentCertifyPaymentActivity.onPaymentClick(first as StudentCertifyPaymentActivity, second as String, v)
        }
    }
}
