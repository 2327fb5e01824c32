/*
 * Bottom-sheet dialog for one smart-table column header that edits the header's name and text
 * formatting. The style toggles (bold, italic, underline, strikethrough) call dispatcherHost's
 * dispatcher, flip the matching flag on the shared EditTableColumnTitleEvent and redraw the icons
 * from it. The other tools clear one FrameLayout container and put a FontSizeView, FontColorView,
 * FontHighlightView or SmartTableAlignView into it, each given the same event and host. onCreate
 * must call setContentView before any view lookup, the keyboard is raised 200 ms after creation,
 * and both ways of closing hide the keyboard first.
 */
package com.obnevio.peltelio.views

import app.ai.AiTextHelper
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.widget.NestedScrollView
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.R
import app.notes.NoteCategory
import theme.NoteColors

class SmartTableFormatDialog(context: Context, internal val dispatcherHost: FormattingBarView.FormattingListener?, private val columnEvent: EditTableColumnTitleEvent) : AppCompatDialog(context, R.style.PelteLioFontStyleBottomDialog), View.OnClickListener {

    /**
     * Holds the constructor's event. The toggles below change its flags in place, so every panel
     * given eventData sees the same object.
     */
    private val eventLazy: EditTableColumnTitleEvent by lazy { columnEvent }

    /**
     * A lazy keeps whatever its first findViewById returned, even null, so the first read of
     * container or inputField must come after setContentView in onCreate.
     */
    private val containerLazy: FrameLayout? by lazy { findViewById<FrameLayout>(R.id.smart_table_container) }

    private val inputLazy: EditText? by lazy { findViewById<EditText>(R.id.smart_table_edt_insert) }

    internal val eventData get() = eventLazy
    private val container get() = containerLazy
    private val inputField get() = inputLazy

    /**
     * Assigned in onCreate from the bottom_sheet view and null before that.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_smart_table_format)
        val window: Window? = window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialog_Animation)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params

        // The container's height in pixels is whatever NoteColors.getCurrentColor() returns, and
        // the same value is added to the peek height below.
        val childLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            NoteColors.getCurrentColor()
        )
        container?.layoutParams = childLayoutParams
        // The container starts hidden and is shown only when a panel tool is tapped, through
        // resetContainer.
        if (container?.visibility == View.VISIBLE) {
            container?.visibility = View.GONE
        }

        // Draws the swatches, size label and toggle tints from the event before any tap.
        refreshFormatIcons()

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet))
        bottomSheetBehavior?.setBottomSheetCallback(SheetStateCallback(this))
        bottomSheetBehavior?.isHideable = true
        // The peek height is set only for a positive value, as AiTextHelper.dpToPx of 186 plus
        // that value. For example, if dpToPx gives 372 and the value is 300, the peek is 672.
        // Otherwise the behavior keeps its default peek height.
        if (NoteColors.getCurrentColor() > 0) {
            bottomSheetBehavior?.setPeekHeight(
                AiTextHelper.dpToPx(
                    getContext(),
                    186
                ) + NoteColors.getCurrentColor()
            )
        }
        // Opens fully expanded rather than at the peek height.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED

        // Fills the field with the header's current name; the StringBuffer is taken as a
        // CharSequence.
        inputField?.setText(StringBuffer(eventData.currentName))
        inputField?.requestFocus()
        // The keyboard request is posted 200 ms later, and the editor-action listener is attached
        // only when it runs, so Done or Enter does nothing before then.
        inputField?.postDelayed({ showInputAndListen() }, 200)
        inputField?.addTextChangedListener(TableTextWatcher(this))

        // toolIds is set during construction, before onCreate runs, and the null-safe call skips
        // any id missing from the layout.
        for (id in toolIds) {
            findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    private fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        var ret = false
        // Because && binds tighter than ||, this matches Enter with a non-null event, or
        // IME_ACTION_DONE with any event.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard()
            // Calls AppCompatDialog.dismiss directly and skips this class's override, whose only
            // extra step, hiding the keyboard, was done just above.
            super.dismiss()
            ret = true
        }
        return ret
    }

    private fun showInputAndListen() {
        (getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            inputField,
            0
        )

        inputField?.setOnEditorActionListener { textView, actionId, event ->
            onEditorAction(textView, actionId, event)
        }
    }

    private fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            window?.decorView?.windowToken,
            0
        )
    }

    /**
     * Color swatches are set only for non-empty color strings, because Color.parseColor throws
     * IllegalArgumentException on text it cannot parse. A fontsize of 0 or less leaves the size
     * label's earlier text in place.
     */
    private fun refreshFormatIcons() {
        val backgroundLenght = eventData.backgroundcolor.length
        if (backgroundLenght > 0) {
            findViewById<View>(R.id.bg_current_color)?.setBackgroundColor(
                Color.parseColor(
                    eventData.backgroundcolor
                )
            )
        }
        if (eventData.forecolor.length > 0) {
            findViewById<View>(R.id.font_currentcolor)?.setBackgroundColor(
                Color.parseColor(
                    eventData.forecolor
                )
            )
        }
        if (eventData.fontsize > 0) {
            findViewById<TextView>(R.id.text_size)?.text = eventData.fontsize.toString()
        }
        // Each style icon is tinted by NoteColors.getIconColor from its own on/off flag.
        findViewById<ImageView>(R.id.blod)?.drawable?.setTint(NoteColors.getIconColor(context, eventData.bold))
        findViewById<ImageView>(R.id.italics)?.drawable?.setTint(NoteColors.getIconColor(context, eventData.italic))
        findViewById<ImageView>(R.id.underline)?.drawable?.setTint(NoteColors.getIconColor(context, eventData.underline))
        findViewById<ImageView>(R.id.strikethrough)?.drawable?.setTint(NoteColors.getIconColor(context, eventData.strike))

        // Hiding the container here means a style toggle also closes any open size, color,
        // highlight or align panel.
        if (container?.visibility == View.VISIBLE) {
            container?.visibility = View.GONE
        }
    }

    /**
     * Removes the earlier panel and shows the container, so it holds at most one panel at a time.
     */
    private fun resetContainer() {
        if ((container?.childCount ?: 0) > 0) {
            container?.removeAllViews()
        }
        if (container?.visibility == View.GONE) {
            container?.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the keyboard first, while the decor view's window token is still attached.
     */
    override fun dismiss() {
        hideKeyboard()
        super.dismiss()
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // Each toggle calls the dispatcher and then flips the local flag. For example, with bold
        // false, setSmartTableColumnHeaderBold(pos, column) is called, bold becomes true, and the
        // icon is tinted with getIconColor(context, true). If dispatcherHost or its dispatcher is
        // null, the flag and icon still change but no call is made.
        if (id == R.id.blod) {
            dispatcherHost?.dispatcher?.setSmartTableColumnHeaderBold(eventData.pos, eventData.column)
            eventData.bold = !eventData.bold
            refreshFormatIcons()
            return
        }
        if (id == R.id.italics) {
            dispatcherHost?.dispatcher?.setSmartTableColumnItalics(eventData.pos, eventData.column)
            eventData.italic = !eventData.italic
            refreshFormatIcons()
            return
        }
        if (id == R.id.underline) {
            dispatcherHost?.dispatcher?.setSmartTableColumnUnderline(eventData.pos, eventData.column)
            eventData.underline = !eventData.underline
            refreshFormatIcons()
            return
        }
        if (id == R.id.strikethrough) {
            dispatcherHost?.dispatcher?.setSmartTableColumnStrikeThrough(eventData.pos, eventData.column)
            eventData.strike = !eventData.strike
            refreshFormatIcons()
            return
        }

        // Each panel tool hides the keyboard, resets the container and adds one new panel bound to
        // eventData and dispatcherHost.
        if (id == R.id.text_size) {
            hideKeyboard()
            resetContainer()
            var fontSizeView = FontSizeView(context, null, 0, dispatcherHost)
            fontSizeView.setDispatcher(NoteCategory.SMART_TABLE, eventData)
            container?.addView(fontSizeView)
            // The size panel is seeded from the label text. refreshFormatIcons sets that text only
            // when fontsize is above 0; otherwise it keeps the layout's own text.
            fontSizeView.setCurrentFontSize(findViewById<TextView>(R.id.text_size)?.text.toString())
            return
        }
        if (id == R.id.font_color) {
            hideKeyboard()
            resetContainer()
            // Font color and background color both use FontColorView, and only the mode differs:
            // SMART_TABLE here, SMART_TABLE_BG below.
            var fontColorView = FontColorView(context, null, 0, dispatcherHost, NoteCategory.SMART_TABLE, eventData)
            container?.addView(fontColorView)
            return
        }
        if (id == R.id.highlight) {
            hideKeyboard()
            resetContainer()
            var highlightView = FontHighlightView(context)
            highlightView.setDispatcher(dispatcherProvider = dispatcherHost, mode = NoteCategory.SMART_TABLE, event = eventData)
            container?.addView(highlightView)
            return
        }
        if (id == R.id.smart_table_align_middle) {
            hideKeyboard()
            resetContainer()
            var alignView = SmartTableAlignView(context)
            alignView.setDispatcher(dispatcherHost, eventData)
            container?.addView(alignView)
            return
        }
        if (id == R.id.bg_color) {
            hideKeyboard()
            resetContainer()
            var bgColorView = FontColorView(context, null, 0, dispatcherHost, NoteCategory.SMART_TABLE_BG, eventData)
            container?.addView(bgColorView)
            return
        }
    }

    /**
     * Every id listed here gets this dialog as its click listener in onCreate. An id must also
     * have a branch in onClick to do anything.
     */
    private val toolIds = arrayOf(
        R.id.blod,
        R.id.italics,
        R.id.underline,
        R.id.strikethrough,
        R.id.text_size,
        R.id.font_color,
        R.id.highlight,
        R.id.smart_table_align_middle,
        R.id.bg_color
    )

    companion object {
        /** CalraZoDetailRunnable type 2: the posted keyboard request, as the input's own delayed runnable does. */
        @JvmStatic
        fun showSoftInputAndListen(dialog: SmartTableFormatDialog) = dialog.showInputAndListen()
    }
}
