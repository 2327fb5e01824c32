/*
 * Implements a text-style panel for a mind map editor that both sends formatting commands and
 * shows the current formatting. Button taps become quoted JSON payloads passed with a command to
 * composerCallback, while analytics go to trackDataCallback or straight to the tracker.
 * applyRichTextStatus runs the reverse path, tinting icons from a status object and caching the
 * node type and finished flag for setControlsEnabled. The panel shares the screen with the soft
 * keyboard: a global layout listener reads the visible window frame, and toggle swaps the panel
 * and the keyboard. The callbacks default to doing nothing, so they must be set before taps
 * arrive.
 */
package com.obnevio.peltelio.views

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.evernote.android.ce.event.MindMapTextStyle
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.RichTextStatus
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.google.gson.Gson
import com.obnevio.R

open class MMFontStyleView : RelativeLayout, View.OnClickListener {

    /**
     * Screen height minus the bottom of the visible window frame; any positive value is read as a
     * keyboard on screen.
     */
    private var keyboardHeight = 0
    /**
     * Keyboard height from the last hide, used to spot a keyboard that changes size while it stays
     * open.
     */
    private var lastKeyboardHeight = 0
    /**
     * True from the moment a keyboard is seen until a layout pass finds it gone again.
     */
    private var waitingForKeyboard = false
    /**
     * When false, the next keyboard-gone pass leaves a visible panel shown and only sets this back
     * to true, instead of hiding the panel.
     */
    private var isReady = false
    /**
     * Cached finished flag from the last status, used to restore the finished icon's tint and to
     * pick the analytics label on a tap.
     */
    private var isFinished = false
    /**
     * Last node type passed to highlightType, reapplied when the controls are enabled again.
     */
    private var currentType: String? = null
    /**
     * One-shot listener armed by toggle; it shows the panel once the keyboard is gone, then
     * removes itself.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * The JVM setter is renamed so it does not clash with the explicit setShowKeyBoardBlock
     * function below; the other two callbacks follow the same pattern.
     */
    @set:JvmName("showKeyBoardBlockValue")
    var showKeyBoardBlock: () -> Unit = {}
    @set:JvmName("composerCallbackValue")
    var composerCallback: (CeCommand, String) -> Unit = { _, _ -> }
    @set:JvmName("trackDataCallbackValue")
    var trackDataCallback: (String, String) -> Unit = { _, _ -> }

    /**
     * The bold, italic, strikethrough and align icons are dereferenced without null checks, so any
     * layout from getLayoutId must contain them.
     */
    private val boldIcon by lazy { findViewById<ImageView>(R.id.blod) }
    private val italicIcon by lazy { findViewById<ImageView>(R.id.italics) }
    private val strikethroughIcon by lazy { findViewById<ImageView>(R.id.strikethrough) }
    private val alignRightIcon by lazy { findViewById<ImageView>(R.id.align_right) }
    private val alignLeftIcon by lazy { findViewById<ImageView>(R.id.align_left) }
    private val alignMiddleIcon by lazy { findViewById<ImageView>(R.id.align_middle) }

    /**
     * The outline and underline icons are used with safe calls, so a layout may leave them out.
     */
    private val outlineParagraphIcon by lazy { findViewById<ImageView>(R.id.outline_paragraph) }
    private val outlineH1Icon by lazy { findViewById<ImageView>(R.id.outline_H1) }
    private val outlineH2Icon by lazy { findViewById<ImageView>(R.id.outline_H2) }
    private val outlineH3Icon by lazy { findViewById<ImageView>(R.id.outline_H3) }
    private val outlineBoldIcon by lazy { findViewById<ImageView>(R.id.outline_blod) }
    private val outlineUnderlineIcon by lazy { findViewById<ImageView>(R.id.outline_underline) }
    private val outlineItalicIcon by lazy { findViewById<ImageView>(R.id.outline_italics) }
    private val outlineStrikethroughIcon by lazy { findViewById<ImageView>(R.id.outline_strikethrough) }
    private val outlineFinishedIcon by lazy { findViewById<ImageView>(R.id.outline_finished) }
    private val mindMapUnderlineIcon by lazy { findViewById<ImageView>(R.id.mindmap_underline) }

    private val activeColor by lazy { Color.parseColor("#00BF66") }
    private val inactiveColor by lazy { Color.parseColor("#999999") }

    private val gson = Gson()

    /**
     * Click listeners are attached through safe calls, so an id missing from the layout is
     * skipped.
     */
    private val styleButtonIds = arrayOf(
        R.id.blod, R.id.italics, R.id.strikethrough, R.id.align_layout, 
        R.id.align_left, R.id.align_middle, R.id.align_right, R.id.mindmap_underline
    )

    private val outlineButtonIds = arrayOf(
        R.id.outline_paragraph, R.id.outline_H1, R.id.outline_H2, R.id.outline_H3,
        R.id.outline_blod, R.id.outline_underline, R.id.outline_italics,
        R.id.outline_strikethrough, R.id.outline_finished
    )

    // Tracks the soft keyboard height and hides this panel when the keyboard comes up
    private val keyboardHiddenBlock: () -> Unit = {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        if (r.bottom > r.top) {
            // Example: with heightPixels 2000 and r.bottom 1200 the height is 800, meaning a
            // keyboard is up; with r.bottom 2000 the height is 0.
            keyboardHeight = resources.displayMetrics.heightPixels - r.bottom

            if (keyboardHeight <= 0) {
                // The hide-or-arm logic below runs only on the first pass after a keyboard goes
                // away, because waitingForKeyboard is cleared here.
                if (waitingForKeyboard) {
                    waitingForKeyboard = false
                    if (visibility != GONE) {
                        if (isReady) {
                            hide()
                        } else {
                            isReady = true
                        }
                    }
                }
            } else {
                // A keyboard that grows from 800 to 900 while open gives last 800 versus 900, so
                // the panel is hidden again and 900 is stored. When last is still 0 the size check
                // is skipped.
                if (!waitingForKeyboard || (lastKeyboardHeight != 0 && lastKeyboardHeight != keyboardHeight)) {
                    waitingForKeyboard = true
                    hide()
                    lastKeyboardHeight = keyboardHeight
                }
            }
        }
    }

    /**
     * All three constructors follow the same steps; getLayoutId is called during construction, so
     * an override must not depend on subclass fields that are not yet initialised.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(this.context).inflate(getLayoutId(), this, true)
        bindClickListeners()
        registerLayoutListener()
        // A color chosen in the color view is turned into a style command by applyColor.
        findViewById<MMFontColorView>(R.id.color_view).setUpdateColorBlock { applyColor(it) }
        isReady = true
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(getLayoutId(), this, true)
        bindClickListeners()
        registerLayoutListener()
        findViewById<MMFontColorView>(R.id.color_view).setUpdateColorBlock { applyColor(it) }
        isReady = true
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(this.context).inflate(getLayoutId(), this, true)
        bindClickListeners()
        registerLayoutListener()
        findViewById<MMFontColorView>(R.id.color_view).setUpdateColorBlock { applyColor(it) }
        isReady = true
    }

    /**
     * Both arrays are wired to the same onClick, which dispatches on the view id.
     */
    private fun bindClickListeners() {
        styleButtonIds.forEach { findViewById<View>(it)?.setOnClickListener(this) }
        outlineButtonIds.forEach { findViewById<View>(it)?.setOnClickListener(this) }
    }

    /**
     * Example: textAlignment "center" tints the middle icon active and the left and right icons
     * inactive, while an unrecognised value leaves all three inactive.
     */
    fun applyRichTextStatus(status: RichTextStatus) {
        boldIcon.drawable.setTint(getTintColor(status.isTextBold))
        italicIcon.drawable.setTint(getTintColor(status.isTextItalic))
        strikethroughIcon.drawable.setTint(getTintColor(status.isTextStrikethrough))
        alignLeftIcon.drawable.setTint(getTintColor(status.textAlignment == "left"))
        alignMiddleIcon.drawable.setTint(getTintColor(status.textAlignment == "center"))
        alignRightIcon.drawable.setTint(getTintColor(status.textAlignment == "right"))

        outlineBoldIcon?.drawable?.setTint(getTintColor(status.isTextBold))
        outlineItalicIcon?.drawable?.setTint(getTintColor(status.isTextItalic))
        outlineStrikethroughIcon?.drawable?.setTint(getTintColor(status.isTextStrikethrough))
        // A null isFinished leaves both the cache and the icon untouched; while the icon is
        // disabled, only the cache is updated, so the grey tint from setControlsEnabled stays.
        status.isFinished?.also { isFinished = it; if (outlineFinishedIcon?.isEnabled == true) outlineFinishedIcon?.drawable?.setTint(getTintColor(it)) }
        status.isTextUnderline?.also { 
            outlineUnderlineIcon?.drawable?.setTint(getTintColor(it))
            mindMapUnderlineIcon?.drawable?.setTint(getTintColor(it))
        }

        // Type highlighting is skipped while the outline type controls are disabled, so their grey
        // tint is kept and currentType is not updated.
        if (outlineParagraphIcon?.isEnabled == true) {
            status.type?.let { highlightType(it) }
        }

        // A color string that fails to parse leaves the previously shown color. An empty string
        // shows the fixed fallback color instead.
        if (status.textColor.isNotEmpty()) {
            try {
                findViewById<MMFontColorView>(R.id.color_view).setCurrentColor(Color.parseColor(status.textColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            findViewById<MMFontColorView>(R.id.color_view).setCurrentColor(Color.parseColor("#FFFFF0"))
        }
    }

    /**
     * Subclasses override this to inflate a different layout into the same logic.
     */
    open fun getLayoutId(): Int = R.layout.view_fontstyle_mm

    fun handleToolbarEvent(event: MindMapToolbarStatusEvent) {
        // canEditRichText is nullable, so the panel hides for both false and null and stays only
        // when it is exactly true.
        if (event.canEditRichText == true) {
            return
        }
        hide()
    }

    fun triggerShowKeyboard() {
        showKeyBoardBlock()
    }

    fun hide() {
        if (visibility != GONE) visibility = GONE
    }

    /**
     * Only the type and finished controls are disabled; style buttons stay usable. Enabling
     * restores tints from the cached currentType and isFinished rather than from a fresh status.
     */
    fun setControlsEnabled(enabled: Boolean) {
        outlineParagraphIcon?.isEnabled = enabled
        outlineH1Icon?.isEnabled = enabled
        outlineH2Icon?.isEnabled = enabled
        outlineH3Icon?.isEnabled = enabled
        outlineFinishedIcon?.isEnabled = enabled

        if (!enabled) {
            outlineParagraphIcon?.drawable?.setTint(inactiveColor)
            outlineH1Icon?.drawable?.setTint(inactiveColor)
            outlineH2Icon?.drawable?.setTint(inactiveColor)
            outlineH3Icon?.drawable?.setTint(inactiveColor)
            outlineFinishedIcon?.drawable?.setTint(inactiveColor)
        } else {
            currentType?.let { highlightType(it) }
            outlineFinishedIcon?.drawable?.setTint(getTintColor(isFinished))
        }
    }

    /**
     * Every payload is the Gson JSON of a MindMapTextStyle wrapped in single quotes, so the
     * composer receives a string like '{...}'.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.blod, R.id.outline_blod -> {
                composerCallback.invoke(CeCommand.MIND_MAP_STYLE_NODE, "'${gson.toJson(MindMapTextStyle("bold", richTextEditorType = styleScope))}'")
                trackDataCallback.invoke("textsettings", "bold")
            }
            R.id.italics, R.id.outline_italics -> {
                composerCallback.invoke(CeCommand.MIND_MAP_STYLE_NODE, "'${gson.toJson(MindMapTextStyle("italic", richTextEditorType = styleScope))}'")
                trackDataCallback.invoke("textsettings", "italic")
            }
            R.id.strikethrough, R.id.outline_strikethrough -> {
                composerCallback.invoke(CeCommand.MIND_MAP_STYLE_NODE, "'${gson.toJson(MindMapTextStyle("strikethrough", richTextEditorType = styleScope))}'")
                trackDataCallback.invoke("textsettings", "strike_through")
            }
            R.id.align_left -> {
                composerCallback.invoke(CeCommand.MIND_MAP_ALIGN_NODE, "'${gson.toJson(MindMapTextStyle("align", "left", styleScope))}'")
                trackDataCallback.invoke("textsettings", "align_left")
            }
            R.id.align_middle -> {
                composerCallback.invoke(CeCommand.MIND_MAP_ALIGN_NODE, "'${gson.toJson(MindMapTextStyle("align", "center", styleScope))}'")
                trackDataCallback.invoke("textsettings", "align_center")
            }
            R.id.align_right -> {
                composerCallback.invoke(CeCommand.MIND_MAP_ALIGN_NODE, "'${gson.toJson(MindMapTextStyle("align", "right", styleScope))}'")
                trackDataCallback.invoke("textsettings", "align_right")
            }
            // Node type and underline payloads are built without styleScope, and these buttons
            // report to the tracker directly instead of through trackDataCallback.
            R.id.outline_paragraph -> {
                com.evernote.client.tracker.Tracker.trackEvent("mindmap_outline", "textsettings", "t", null)
                composerCallback.invoke(CeCommand.MIND_MAP_NODE_TYPE, "'${gson.toJson(MindMapTextStyle("paragraph"))}'")
            }
            R.id.outline_H1 -> {
                com.evernote.client.tracker.Tracker.trackEvent("mindmap_outline", "textsettings", "h1", null)
                composerCallback.invoke(CeCommand.MIND_MAP_NODE_TYPE, "'${gson.toJson(MindMapTextStyle("h1"))}'")
            }
            R.id.outline_H2 -> {
                com.evernote.client.tracker.Tracker.trackEvent("mindmap_outline", "textsettings", "h2", null)
                composerCallback.invoke(CeCommand.MIND_MAP_NODE_TYPE, "'${gson.toJson(MindMapTextStyle("h2"))}'")
            }
            R.id.outline_H3 -> {
                com.evernote.client.tracker.Tracker.trackEvent("mindmap_outline", "textsettings", "h3", null)
                composerCallback.invoke(CeCommand.MIND_MAP_NODE_TYPE, "'${gson.toJson(MindMapTextStyle("h3"))}'")
            }
            R.id.outline_underline, R.id.mindmap_underline -> {
                if (v?.id == R.id.outline_underline) {
                    com.evernote.client.tracker.Tracker.trackEvent("mindmap_outline", "textsettings", "underline", null)
                } else if (v?.id == R.id.mindmap_underline) {
                    com.evernote.client.tracker.Tracker.trackEvent("mindmap_editor", "textsettings", "underline", null)
                }
                composerCallback.invoke(CeCommand.MIND_MAP_STYLE_NODE, "'${gson.toJson(MindMapTextStyle("underline"))}'")
            }
            R.id.outline_finished -> {
                // The label reflects the state before the tap: a node already finished reports
                // complete_cancel. The command carries an empty argument and relies on the
                // composer to flip the state.
                if (isFinished) {
                    com.evernote.client.tracker.Tracker.trackEvent("mindmap_outline", "textsettings", "complete_cancel", null)
                } else {
                    com.evernote.client.tracker.Tracker.trackEvent("mindmap_outline", "textsettings", "complete", null)
                }
                composerCallback.invoke(CeCommand.MIND_MAP_NODE_FINISHED, "")
            }
        }
    }

    private fun applyColor(color: String) {
        composerCallback.invoke(CeCommand.MIND_MAP_STYLE_NODE, "'${gson.toJson(MindMapTextStyle("color", color, styleScope))}'")
        trackDataCallback.invoke("textsettings", "text_color")
    }

    fun setComposerCallback(cb: (CeCommand, String) -> Unit) { composerCallback = cb }
    fun setShowKeyBoardBlock(block: () -> Unit) { showKeyBoardBlock = block }
    fun setTrackDataCallback(cb: (String, String) -> Unit) { trackDataCallback = cb }

    /**
     * Sent as the richTextEditorType of style, align and color payloads; subclasses override it to
     * target another editor.
     */
    open val styleScope: Int
        get() = 1

    /**
     * The inactive tint comes from a color resource, while the active tint is the parsed literal.
     */
    private fun getTintColor(isActive: Boolean) = if (isActive) activeColor else ContextCompat.getColor(context, R.color.peltelio_edit_bar_icon)

    // Shows the panel again once the keyboard is gone, then stops listening
    private fun checkKeyboardVisibility() {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        // Uses the same height test as keyboardHiddenBlock: zero or less means no keyboard, so the
        // panel is shown and this one-shot listener detaches.
        if (resources.displayMetrics.heightPixels - r.bottom <= 0) {
            if (visibility != VISIBLE) visibility = VISIBLE
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            layoutListener = null
        }
    }

    /**
     * Called from every constructor; onAttachedToWindow registers again only after
     * onDetachedFromWindow has cleared the field.
     */
    open fun registerLayoutListener() {
        val listener = MMFontStyleLayoutListener(this)
        keyboardLayoutListener = listener
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (keyboardLayoutListener == null) registerLayoutListener()
    }

    override fun onDetachedFromWindow() {
        // Removing the listener on detach stops layout passes from reaching a view that is no
        // longer in the window.
        keyboardLayoutListener?.let { rootView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        keyboardLayoutListener = null
        super.onDetachedFromWindow()
    }

    /**
     * All four type icons are reset before one is tinted, so an unknown type leaves none
     * highlighted while still being stored in currentType.
     */
    private fun highlightType(type: String) {
        currentType = type
        outlineParagraphIcon?.drawable?.setTint(getTintColor(false))
        outlineH1Icon?.drawable?.setTint(getTintColor(false))
        outlineH2Icon?.drawable?.setTint(getTintColor(false))
        outlineH3Icon?.drawable?.setTint(getTintColor(false))

        when (type) {
            "paragraph" -> outlineParagraphIcon?.drawable?.setTint(getTintColor(true))
            "h1" -> outlineH1Icon?.drawable?.setTint(getTintColor(true))
            "h2" -> outlineH2Icon?.drawable?.setTint(getTintColor(true))
            "h3" -> outlineH3Icon?.drawable?.setTint(getTintColor(true))
        }
    }

    /**
     * Exposes the private block to MMFontStyleLayoutListener.
     */
    internal val runKeyboardHiddenBlock: () -> Unit
        get() = keyboardHiddenBlock

    /**
     * Panel visible and no keyboard: hide it and ask the host to show the keyboard. Keyboard up:
     * clear isReady, replace any earlier one-shot listener, then dismiss the keyboard so the
     * listener can show the panel. Otherwise just show the panel and dismiss the input.
     */
    open fun toggle() {
        if (!waitingForKeyboard && visibility != GONE) {
            hide(); triggerShowKeyboard()
        } else {
            if (waitingForKeyboard) {
                isReady = false
                layoutListener?.let { rootView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
                layoutListener = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboardVisibility() }
                rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            } else {
                if (visibility != VISIBLE) visibility = VISIBLE
            }
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * Forwards every global layout pass of the root view to keyboardHiddenBlock.
     */
    private class MMFontStyleLayoutListener(private val owner: MMFontStyleView) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            owner.runKeyboardHiddenBlock()
        }
    }
}
