/*
 * A span that passes its stored link text to the adapter's linkListener when tapped, and is drawn
 * in the adapter's blueColor without an underline.
 */
package com.obnevio.ai.chat

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * 链接Span
 */
class ClickableLinkSpan internal constructor(private val adapter: PdfAiChatAdapter, private val linkText: String) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        // If no linkListener is set, the tap is ignored.
        adapter.linkListener?.onLinkClick(linkText)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        with(ds) {
            color = adapter.blueColor
            isUnderlineText = false
        }
    }
}
