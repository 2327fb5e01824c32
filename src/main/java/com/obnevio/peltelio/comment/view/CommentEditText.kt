/*
 * An EditText for comment input that intercepts the two paste actions. When the clipboard
 * description says text/html and the clip's string form contains the JPEG data-type marker, it
 * shows a toast and consumes the action instead of pasting. Every other paste and every other
 * context-menu action falls through to the default handling.
 */
package com.obnevio.peltelio.comment.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.evernote.Evernote
import com.evernote.util.DisplayUtil as ClipboardUtils
import com.evernote.util.ToastUtils
import com.obnevio.R

class CommentEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            val description = ClipboardUtils.getClipboardManager(Evernote.getAppContext()).primaryClipDescription
            val clip = ClipboardUtils.getClipboardManager(Evernote.getAppContext()).primaryClip
            // HTML clips that carry JPEG images are rejected for comments
            if (description?.hasMimeType("text/html") == true) {
                if (clip?.toString()?.contains("data-type=\"image/jpeg\"") == true) {
                    ToastUtils.show(R.string.comment_input_not_support)
                    // Returning true marks the item as handled, so the superclass never pastes
                    // this clip.
                    return true
                }
            }
        }
        return super.onTextContextMenuItem(id)
    }
}
