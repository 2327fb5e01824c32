/*
 * Shows an editable note title that can collapse to three lines ending in "..." and expand back,
 * with two icons that swap to offer the opposite action. The full text lives in originTitle, while
 * the field may show a shortened copy. setNoteTitle, collapseTitle and configuration changes post
 * ellipsizeTextLines, which trims the third line to leave room for "..." and the icon. Clicking
 * the shown icon, or gaining and losing focus, calls expandTitle or collapseTitle. These methods
 * touch views directly, so they belong on the UI thread.
 */
package com.evernote.ui.note.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.KeyListener
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.ui.widget.EvernoteEditText
import com.obnevio.R
import logging3.Timber as AppLog

class NoteDetailTitleView : ConstraintLayout {
    private val titleEditText: EvernoteEditText
    private val contractedIcon: ImageView
    private val expandIcon: ImageView
    /**
     * Outside focus listener, called first from onTitleFocusChange.
     */
    private var focusChangeListener: OnFocusChangeListener? = null

    /**
     * Starts null, so the first expandTitle or collapseTitle always runs; after that each returns
     * early when the state already matches. ellipsizeTextLines also sets it to false whenever it
     * shortens the title, without going through collapseTitle.
     */
    @Volatile
    private var expandedState: Boolean? = null
    /**
     * Widths of "..." and of the contracted icon, each measured on the first ellipsizing and
     * reused afterwards; -1 means not yet measured.
     */
    private var ellipsisWidth: Float = -1f
    private var iconWidth: Int = -1
    /**
     * The full title; the field may instead show a shortened copy ending in "...".
     */
    private var originTitle = ""

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_note_detail_title_view, this, true)
        titleEditText = findViewById(R.id.title)
        contractedIcon = findViewById(R.id.iv_contracted_state)
        expandIcon = findViewById(R.id.iv_expand_state)
        titleEditText.setOnFocusChangeListener { v, hasFocus -> onTitleFocusChange(v, hasFocus) }
        titleEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Copies whatever the field now shows into originTitle, so any setText that
                // reaches this watcher replaces the full title; ellipsizeTextLines restores it
                // after its own setText.
                text?.let {
                    originTitle = text.toString()
                }

                if (AppLog.isLoggable(3, null)) {
                    AppLog.log(3, null, null, "NoteDetailTitleView onTextChanged hasFocus = ${titleEditText.hasFocus()}  originTitle.length = ${originTitle.length}")
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                val lineCount = titleLineCount

                if (AppLog.isLoggable(3, null)) {
                    AppLog.log(3, null, null, "NoteDetailTitleView afterTextChanged lineCount = $lineCount")
                }

                // While editing, more than three lines shows expandIcon, the icon whose click
                // collapses the title; three or fewer hides both icons.
                if (lineCount <= 3) {
                    hideIcons()
                } else {
                    contractedIcon.visibility = View.GONE
                    expandIcon.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        contractedIcon.setOnClickListener { handleClick(this, it) }
        expandIcon.setOnClickListener { handleClick(this, it) }
    }

    companion object {
        /** The title field's focus change, also reached through the focus dispatchers. */
        @JvmStatic
        fun onTitleFocusChange(target: NoteDetailTitleView, v: View, hasFocus: Boolean) = target.onTitleFocusChange(v, hasFocus)

        /** The clicks of the two buttons, also reached through the click dispatchers. */
        fun handleClick(target: NoteDetailTitleView, view: View): Unit = with(target) {
            // Any id other than expandIcon, including the contracted icon, falls through to the
            // expand handler.
            when (view.id) {
                R.id.iv_expand_state -> {
                    if (AppLog.isLoggable(3, null)) {
                        AppLog.log(3, null, null, "NoteDetailTitleView ivGoContract 准备收起 onClick hasFocus = ${titleEditText.hasFocus()}")
                    }
                    contractedIcon.visibility = View.VISIBLE
                    expandIcon.visibility = View.GONE
                    collapseTitle()
                }
                else -> handleExpandClick(target, view)
            }
        }

        /** The contracted icon's click: swaps the icons and expands the title. */
        fun handleExpandClick(target: NoteDetailTitleView, view: View): Unit = with(target) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "NoteDetailTitleView ivGoExpand 准备展开 onClick hasFocus = ${titleEditText.hasFocus()}")
            }
            contractedIcon.visibility = View.GONE
            expandIcon.visibility = View.VISIBLE
            expandTitle()
        }
    }

    private fun hideIcons() {
        expandIcon.visibility = View.GONE
        contractedIcon.visibility = View.GONE
    }

    /**
     * Added after this view's own watcher; it also sees the shortened text whenever
     * ellipsizeTextLines uses setText.
     */
    fun addTitleTextChangedListener(textWatcher: TextWatcher) {
        titleEditText.addTextChangedListener(textWatcher)
    }

    val titleView: View
        get() = titleEditText

    /**
     * Returns what the field shows, which can be the shortened text; getOriginTitle returns the
     * full title.
     */
    fun getTitleText(): Editable? = titleEditText.text

    fun getTitleHint(): CharSequence? = titleEditText.hint

    fun getOriginTitle() = originTitle

    fun setClipboardListener(listener: EvernoteEditText.ClipboardListener?) {
        titleEditText.setClipboardListener(listener)
    }

    fun setHorizontallyScrolling(whether: Boolean) {
        titleEditText.setHorizontallyScrolling(whether)
    }

    fun setKeyListener(keyListener: KeyListener?) {
        titleEditText.keyListener = keyListener
    }

    fun setMaxLines(max: Int) {
        titleEditText.maxLines = max
    }

    /**
     *  如果这个title内容由多行内容组成,
     *  则自动计算末尾以...结尾的多行内容
     */
    @JvmOverloads
    fun setNoteTitle(title: String, withoutTriggeringTextChangedListeners: Boolean = false) {
        originTitle = title
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "NoteDetailTitleView setNoteTitle title.length = ${title.length}  withoutTriggeringTextChangedListeners=$withoutTriggeringTextChangedListeners")
        }
        if (withoutTriggeringTextChangedListeners) {
            titleEditText.setTextWithoutTriggeringTextChangedListeners(title)
        } else {
            titleEditText.setText(title)
        }

        if (title.isEmpty()) {
            hideIcons()
        } else {
            // Deferred with post so the field can lay out the new text first; if its layout is
            // still null then, ellipsizeTextLines does nothing. A title over three lines comes
            // back collapsed even if it was expanded before.
            titleEditText.post {
                ellipsizeTextLines(title, withoutTriggeringTextChangedListeners)
            }
        }
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener?) {
        titleEditText.setOnEditorActionListener(listener)
    }

    fun setOnTitleClickListener(listener: OnClickListener?) {
        titleEditText.setOnClickListener(listener)
    }

    fun setOnTitleKeyListener(listener: OnKeyListener?) {
        titleEditText.setOnKeyListener(listener)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setOnTitleTouchListener(listener: OnTouchListener?) {
        titleEditText.setOnTouchListener(listener)
    }

    /**
     * A null title is treated as empty, which hides both icons.
     */
    fun setTextWithoutTriggeringTextChangedListeners(title: String?) {
        setNoteTitle(title ?: "", true)
    }

    fun setTitleEnabled(enabled: Boolean) {
        titleEditText.isEnabled = enabled
    }

    fun setTitleFocusable(enabled: Boolean) {
        titleEditText.isFocusable = enabled
    }

    fun setTitleFocusableInTouchMode(enabled: Boolean) {
        titleEditText.isFocusableInTouchMode = enabled
    }

    fun setTitleHint(hint: String) {
        titleEditText.hint = hint
    }

    fun setTitleNextFocusForwardId(@IdRes id: Int) {
        titleEditText.nextFocusForwardId = id
    }

    /**
     * Stored rather than set on the field, which would replace this view's own focus handler;
     * onTitleFocusChange calls it before updating the icons.
     */
    fun setTitleOnFocusChangeListener(l: OnFocusChangeListener) {
        focusChangeListener = l
    }

    fun setTitleTextColor(color: Int) {
        GalleryUtils.setTextColorRes(titleEditText, color)
    }

    fun setTitleTextSize(unit: Int, size: Float) {
        titleEditText.setTextSize(unit, size)
    }

    fun clearTitleFocus() {
        titleEditText.clearFocus()
    }

    fun isTitleFocused() = titleEditText.hasFocus()

    fun expandTitle() {
        if (expandedState == true) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "NoteDetailTitleView 已经展开了,无需再次展开")
            }
            return
        }
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "NoteDetailTitleView 展开")
        }
        expandedState = true
        //显示出真正的标题
        titleEditText.setTextWithoutTriggeringTextChangedListeners(originTitle)
    }

    fun collapseTitle() {
        if (expandedState == false) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "NoteDetailTitleView 已经收起了,无需再次收起")
            }
            return
        }
        expandedState = false
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "NoteDetailTitleView packUp 收起 originTitle.length = ${originTitle.length}")
        }
        // expandedState is set before clearFocus because losing focus calls onTitleFocusChange,
        // which calls collapseTitle again; the guard above makes that nested call return at once.
        titleEditText.clearFocus()
        if (originTitle.isEmpty()) {
            hideIcons()
        } else {
            // Snapshot of the full title taken now, so the posted ellipsizing uses it even if
            // originTitle changes before it runs.
            val title = originTitle
            titleEditText.post {
                ellipsizeTextLines(title, true)
            }
        }
    }

    private fun ellipsizeTextLines(
        text: String,
        withoutTriggeringTextChangedListeners: Boolean
    ) {
        // Without a layout there are no line counts yet, and titles of three or fewer lines
        // already fit, so both cases leave the text and icons as they are.
        val layout = titleEditText.layout ?: return
        val lineCount = layout.lineCount
        if (lineCount <= 3) {
            return
        }

        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "NoteDetailTitleView setTextLineWithEllipsis hasFocus = ${titleEditText.hasFocus()} lineCount=$lineCount")
        }
        val charIndexEnd = if (lineCount > 3) {
            // Offset just past the third line; the text after it is dropped.
            layout.getLineEnd(2)
        } else {
            layout.getLineEnd(lineCount - 1)
        }

        if (ellipsisWidth == -1f) {
            ellipsisWidth = titleEditText.paint.measureText("...")
        }

        if (iconWidth == -1) {
            iconWidth = contractedIcon.width
        }

        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "NoteDetailTitleView setTextLineWithEllipsis charIndexEnd=$charIndexEnd")
        }

        val cutString = if (charIndexEnd < text.length) {
            ///  android.text.StaticLayout.getLineEnd(int i) 这个是用来表示第i行的最后位置的索引值(how many characters are on it,
            /// which is the offset of the first character on the next line).
            var charIndex = charIndexEnd - 1
            // Walks back from the end of the third line until the measured tail is wider than
            // "..." plus the icon. With 10px characters, a 15px ellipsis, a 24px icon and
            // charIndexEnd 60, tails of 1 to 3 characters fit. The 4-character tail (40px) exceeds
            // 39px, and charIndex is already 55 when the loop breaks, so 55 characters are kept
            // and 5 removed.
            while (charIndex >= 0) {
                val measured = titleEditText.paint.measureText(text.substring(charIndex, charIndexEnd)).toInt()
                charIndex--
                val measuredWidth = measured.toFloat()
                if (measuredWidth > ellipsisWidth + iconWidth) {
                    break
                }
            }
            text.substring(0, charIndex)
        } else {
            ""
        }

        val titleWithEllipsize = if (cutString.isNotEmpty()) {
            cutString
        } else {
            text
        }
        val spannableBuilder = SpannableStringBuilder()
        spannableBuilder.clear()
        spannableBuilder.append(titleWithEllipsize)
        // Shortened text, or text without "...", gets it appended, and the view is marked
        // collapsed with the contracted icon shown.
        if (cutString.isNotEmpty() || !titleWithEllipsize.contains("...")) {
            spannableBuilder.append("...")
            expandIcon.visibility = View.GONE
            contractedIcon.visibility = View.VISIBLE
            expandedState = false
        } else if (lineCount <= 3) {
            hideIcons()
        }

        // setText runs this view's watcher, which stores the shortened text in originTitle, so the
        // full text is put back right after.
        if (withoutTriggeringTextChangedListeners) {
            titleEditText.setTextWithoutTriggeringTextChangedListeners(spannableBuilder.toString())
        } else {
            titleEditText.setText(spannableBuilder)
            originTitle = text
        }
    }

    private fun onTitleFocusChange(v: View, hasFocus: Boolean) {
        // Defaults to 1 before layout, which lands in the first branch and only hides the icons.
        val lineCount = titleEditText.layout?.lineCount ?: 1
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "NoteDetailTitleView setOnFocusChangeListener lineCount = $lineCount  hasFocus = $hasFocus")
        }
        focusChangeListener?.onFocusChange(v, hasFocus)
        when {
            lineCount < 3 -> hideIcons()
            hasFocus -> {
                when (lineCount) {
                    3 -> {
                        val text = titleEditText.text?.toString()
                        // Three lines containing "..." are taken as a shortened display, so
                        // expandIcon is shown; that includes a full title that itself contains
                        // "...". A three-line title without it hides both icons, and expandTitle
                        // still runs after either.
                        if (text == null || text.contains("...")) {
                            contractedIcon.visibility = View.GONE
                            expandIcon.visibility = View.VISIBLE
                        } else {
                            hideIcons()
                        }
                    }
                    else -> {
                        contractedIcon.visibility = View.GONE
                        expandIcon.visibility = View.VISIBLE
                    }
                }
                expandTitle()
            }
            else -> {
                // Losing focus with three or more lines shows the contracted icon and collapses,
                // which re-ellipsizes from originTitle.
                contractedIcon.visibility = View.VISIBLE
                expandIcon.visibility = View.GONE
                collapseTitle()
            }
        }
    }

    private val titleLineCount: Int
        get() = titleEditText.layout?.lineCount ?: 1

    fun requestFocusAtEnd() {
        titleEditText.requestFocus()
        // The length is read after requestFocus, so if gaining focus expanded the title, the
        // cursor lands at the end of the full text.
        titleEditText.setSelection(titleEditText.text?.toString()?.length ?: 0)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "NoteDetailTitleView onConfigurationChanged hasFocus = ${titleEditText.hasFocus()}")
        }
        // Width can change line breaks, so the title is set again from originTitle and
        // re-ellipsized; the cached ellipsis and icon widths are kept.
        setNoteTitle(originTitle, true)
    }
}
