/*
 * A compound view for writing a comment: it inflates a layout holding the text field, an
 * add-mention control, a horizontal list of mentioned members and a send button. Callers wire in
 * behaviour through the set…CallBack methods, which store lambdas or attach them as click
 * listeners, and they push the current mentions with setAtMentions. The send button is enabled
 * only while the trimmed text is non-empty or at least one mention exists. That state is
 * recomputed on each mention update and, once setTextChangeListener has been called, on each text
 * change. When the text field loses focus, the exit-edit callback runs.
 */
package com.obnevio.peltelio.comment.view

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.everreccard.ui.MultiActionClickListener
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import kotlinx.coroutines.delay
import logging3.Timber as AppLog

class CommentInputView : LinearLayout, View.OnFocusChangeListener {
    /**
     * These are lazy lookups, so they resolve only when first used, after init has inflated the
     * layout into this view.
     */
    val commentLabel: EditText by lazy { findViewById(R.id.comment_label) }
    private val attentionText: TextView by lazy { findViewById(R.id.comment_input_attention) }
    private val attentionDrawable: View by lazy { findViewById(R.id.comment_input_attention_drawable) }
    private val sendButton: TextView by lazy { findViewById(R.id.comment_input_send) }
    private val mentionsList by lazy { findViewById<RecyclerView>(R.id.mentions_list) }
    private val mentionAdapter by lazy { MentionAdapter() }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    )

    init {
        LayoutInflater.from(context).inflate(R.layout.view_input_comment, this, true)
        // The listener only logs at priority 4, but giving the mask a click listener also makes it
        // take taps.
        findViewById<View>(R.id.input_mask).setOnClickListener {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "app_router\u3010CommentInputView\u3011\u3010init\u3011: mask click")
            }
        }
        mentionsList.adapter = mentionAdapter
        mentionsList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        commentLabel.onFocusChangeListener = this
    }

    /**
     * For example, text "  " with no mentions disables the button, and the same text with one
     * mention enables it.
     */
    private fun updateSendState() {
        sendButton.isEnabled =
            commentLabel.text.trim().isNotEmpty() || mentionAdapter.mentionList.isNotEmpty()
    }

    /**
     * Focus is requested first, then the keyboard request follows 200 ms later. Because this
     * suspends, it must be called from a coroutine.
     */
    suspend fun requestLabelFocus() {
        commentLabel.requestFocus()
        delay(200)
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(
                commentLabel, InputMethodManager.SHOW_IMPLICIT
            )
    }

    fun setCommentText(text: String?) {
        // Skipping identical text avoids resetting the cursor and re-firing text watchers.
        if (commentLabel.text.toString() == text) {
            return
        }
        commentLabel.setText(text)
        // Places the cursor at the end, or at 0 when text is null.
        commentLabel.setSelection(text?.length ?: 0)
    }

    /**
     * Defaults to a no-op, so a focus loss before setExitEditCallBack does nothing.
     */
    private var exitEditCallback: () -> Unit = {}
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            exitEditCallback.invoke()
        }
    }

    /**
     * Focus requests on the container are redirected to the text field.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        return commentLabel.requestFocus(direction, previouslyFocusedRect)
    }

    fun setAddAttentionCallBack(block: () -> Unit) {
        // The label and its icon both trigger the same block.
        attentionText.setOnClickListener { block.invoke() }
        attentionDrawable.setOnClickListener { block.invoke() }
    }

    fun setAtMentions(list: List<AttentionNoteMember>?) {
        // Null is treated as no mentions. The full notify rebinds every chip.
        mentionAdapter.mentionList = list ?: emptyList()
        mentionAdapter.notifyDataSetChanged()
        updateSendState()
    }

    fun setDeleteMentionCallBack(block: (AttentionNoteMember) -> Unit) {
        mentionAdapter.deleteBlock = block
    }

    fun setExitEditCallBack(block: () -> Unit) {
        exitEditCallback = block
    }

    fun setSendCommentCallBack(block: () -> Unit) {
        sendButton.setOnClickListener(MultiActionClickListener(this, block, 3))
    }

    /**
     * Each call adds another watcher, and earlier ones stay attached.
     */
    fun setTextChangeListener(
        afterTextChanged: (Editable?) -> Unit = {},
    ) {
        commentLabel.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSendState()
                afterTextChanged.invoke(s)
            }
        })
    }

    companion object {
        const val NO_FLAG = 0
    }
}
