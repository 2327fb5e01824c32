/*
 * Drives a formatting toolbar for the rich-text note editor. It inflates the bar, sends button
 * taps to the editor command dispatcher that a FormattingListener supplies, and repaints button
 * tints and enabled states whenever attach receives a style registry. A global-layout listener
 * compares the window's visible frame with the display height to decide whether the soft keyboard
 * is up. That state decides whether the font style panel or the keyboard fills the space below the
 * bar. The panel's height comes from the measured keyboard height and is stored through
 * NoteColors.setCurrentColor. Callers install the listener, the keyboard-show block and the
 * tracking callbacks through the setters, because the defaults do nothing.
 */
package com.obnevio.peltelio.views

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.InputDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.graphics.drawable.DrawableCompat
import com.evernote.task.util.AndroidUtils
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.everheadset.floatwindow.FloatWindowUtils
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.note.composer.richtext.editor.TalroLinStyleRegistry
import com.obnevio.note.composer.richtext.editor.EventHandler
import com.obnevio.utils.FoldScreenUtils
import logging3.Timber as Logger
import com.evernote.util.ErrorReporter
import theme.NoteColors


/** The editor's command dispatcher of a formatting listener, as the font panels read it. */
val FormattingBarView.FormattingListener.dispatcher: CeCommandDispatcher?
    get() = getDispatcher()

/**
 * The view is its own click listener for the inflated buttons, and it is also an EventHandler that
 * receives style registries through attach.
 */
class FormattingBarView : LinearLayout, View.OnClickListener, EventHandler {


    companion object {
        const val DEFAULT_FLAG = 0

        /** Runs the keyboard layout check (visible frame vs. screen) once, after a layout pass. */
        @JvmStatic
        fun runLayoutAction(view: FormattingBarView) {
            // Lets outside code force one keyboard check directly; it reads and writes the same
            // fields as the global-layout listener.
            view.keyboardLayoutAction.invoke()
        }
    }

    /**
     * Supplies the editor command dispatcher and is told when the soft keyboard shows.
     */
    interface FormattingListener {
        /**
         * trigger after keyboard shown
         */
        fun onKeyboardShown()

        /**
         * dispatcher of ce
         */
        fun getDispatcher(): CeCommandDispatcher?
    }

    // Set when a layout pass measures a keyboard taller than keyboardDismissHeight, and cleared by
    // the first pass at or below it.
    private var keyboardVisible = false
    // Holds the one-shot listener that the font and highlight taps install while the keyboard is
    // up; checkDismissKeyboard removes it and sets it back to null.
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * keyboard dismiss height
     */
    private var keyboardDismissHeight = 0
    // Holds the display height minus the visible frame bottom from the last check; it can be
    // negative when the frame reaches past the display.
    private var keyboardHeight = 0
    // Stores the height from the last keyboard-shown transition; a different nonzero measurement
    // runs that branch again, so a resized keyboard resizes the panel.
    private var previousKeyboardHeight = 0
    // Set only from a negative difference, for example a frame bottom of 2480 on a 2400-pixel
    // display gives 80; it is added to the keyboard height when sizing the panel.
    private var bottomBarHeight = 0
    // Provides the dispatcher for block inserts and is told when the keyboard appears; it stays
    // null until setCeCommandDispatcher is called.
    private var commandDispatcher: FormattingListener? = null
    // When false, keyboardLayoutAction returns at once, so the keyboard state and the panel
    // visibility stop following layout changes.
    private var concernKeyboard = true

    private val fontStyleView: FontStyleView by lazy {
        findViewById(
            R.id.container
        )
    }

    private val modulesButton: ImageView by lazy { findViewById(R.id.modules) }

    private val highlightColorView: View by lazy { findViewById(R.id.highlight_color) }
    private val commentNewButton: ImageView by lazy { findViewById(R.id.comment_new) }
    private val commentHistoryButton: ImageView by lazy { findViewById(R.id.comment_view) }
    private val aiAssistantButton: ImageView by lazy {
        findViewById(R.id.ai_assistant)
    }

    // The font and highlight taps clear this flag; while it is false, the next dismiss pass leaves
    // a visible panel in place and sets the flag back to true instead of hiding the panel.
    private var keyboardListenerActive = true

    // Holds the last highlight color from the registry and is handed to the highlight picker; it
    // starts as white.
    private var highlightColor: Int = Color.WHITE

    // Does nothing until setShowKeyBoardBlock is called; it runs wherever the panel closes and the
    // keyboard should come back.
    private var showKeyboardAction: () -> Unit = {}
    private var trackDataCallback: (String) -> Unit = {}
    private var trackCalloutAction = {}

    private val numListButton: ImageView by lazy { findViewById(R.id.numlist) }
    private val projectListButton: ImageView by lazy { findViewById(R.id.projectlist) }
    private val todoButton: ImageView by lazy { findViewById(R.id.todo) }
    private val calloutButton: ImageView by lazy { findViewById(R.id.callout) }

    /**
     * smallest keyboard height that is accepted as a real keyboard
     */
    private val minKeyboardHeight = 100

    // Inflates the bar into this layout and makes this view the click listener for the listed
    // buttons, then applies the fold-device threshold and registers the keyboard listener. The
    // modules and AI assistant buttons get their listeners from the setters; the comment buttons
    // are listed, but onClick ignores their ids and the setters replace their listeners.
    constructor(context: Context?) : super(context) {
        val ids = intArrayOf(
            R.id.font,
            R.id.divider,
            R.id.projectlist,
            R.id.numlist,
            R.id.todo,
            R.id.checkbox,
            R.id.callout,
            R.id.highlight,
            R.id.comment_new,
            R.id.comment_view
        )
        LayoutInflater.from(getContext()).inflate(R.layout.view_formattingbar, this, true)
        for (i in ids) {
            findViewById<View>(i).setOnClickListener(this)
        }
        adjustForFoldDevice()
        registerKeyboardListener()
    }


    // Does the same setup as the one-argument constructor, for inflation from XML with attributes.
    constructor(context: Context?, attr: AttributeSet?) : super(context, attr) {
        val ids = intArrayOf(
            R.id.font,
            R.id.divider,
            R.id.projectlist,
            R.id.numlist,
            R.id.todo,
            R.id.checkbox,
            R.id.callout,
            R.id.highlight,
            R.id.comment_new,
            R.id.comment_view
        )
        LayoutInflater.from(getContext()).inflate(R.layout.view_formattingbar, this, true)
        for (i in ids) {
            findViewById<View>(i).setOnClickListener(this)
        }
        adjustForFoldDevice()
        registerKeyboardListener()
    }


    // Does the same setup again, with a default style attribute.
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val ids = intArrayOf(
            R.id.font,
            R.id.divider,
            R.id.projectlist,
            R.id.numlist,
            R.id.todo,
            R.id.checkbox,
            R.id.callout,
            R.id.highlight,
            R.id.comment_new,
            R.id.comment_view
        )
        LayoutInflater.from(getContext()).inflate(R.layout.view_formattingbar, this, true)
        for (i in ids) {
            findViewById<View>(i).setOnClickListener(this)
        }
        adjustForFoldDevice()
        registerKeyboardListener()
    }

    // Measures the keyboard from the visible frame: a 2400-pixel display with a frame bottom of
    // 1500 gives keyboardHeight 900. A height at or below keyboardDismissHeight (0, or 100 after
    // the fold adjustment) counts as dismissed and acts only on the change from visible to hidden.
    // Any other height acts on the change from hidden to visible, or on a changed nonzero height.
    private val keyboardLayoutAction: () -> Unit = {
        if (concernKeyboard) {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            // Skips a frame with no height, which would give a meaningless difference.
            if (r.bottom > r.top) {
                val heightDiff = resources.displayMetrics.heightPixels - r.bottom
                keyboardHeight = heightDiff
                if (heightDiff < 0) {
                    bottomBarHeight = -heightDiff
                }
                if (keyboardHeight <= keyboardDismissHeight) {
                    // keyboard dismiss
                    if (keyboardVisible) {
                        keyboardVisible = false
                        if (fontStyleView.visibility != View.GONE) { //only hide on certain conditions
                            // A tap that set keyboardListenerActive to false wants the panel kept,
                            // so this pass uses up the flag instead of hiding the panel.
                            if (keyboardListenerActive) {
                                hideFontStyleView()
                            } else {
                                keyboardListenerActive = true
                            }
                        }
                        refreshFontIcon()
                        updateContainerHeight()
                    }
                } else if (!keyboardVisible || (previousKeyboardHeight != 0 && previousKeyboardHeight != keyboardHeight)) {
                    keyboardVisible = true
                    // The keyboard takes the space, so the panel and its highlight picker close
                    // and the font icon loses its selected tint.
                    hideFontStyleView()
                    fontStyleView.hideHighlight()
                    refreshFontIcon()
                    updateContainerHeight()
                    commandDispatcher?.onKeyboardShown()
                    // Recorded after the dispatcher callback so that the next pass can spot a
                    // change in height.
                    previousKeyboardHeight = keyboardHeight
                }
            }
        }
    }

    // Kept in a field so the same instance can be removed on detach and added again on attach.
    private val keyboardGlobalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener { keyboardLayoutAction.invoke() }

    private fun registerKeyboardListener() {
        // Runs during construction, while rootView is still this view itself.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(keyboardGlobalLayoutListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing the listener first keeps it from being registered twice on the attached
        // window's observer.
        viewTreeObserver.removeOnGlobalLayoutListener(keyboardGlobalLayoutListener)
        viewTreeObserver.addOnGlobalLayoutListener(keyboardGlobalLayoutListener)
    }

    override fun onDetachedFromWindow() {
        // Unregisters the listener so it stops running once the view leaves the window.
        viewTreeObserver.removeOnGlobalLayoutListener(keyboardGlobalLayoutListener)
        super.onDetachedFromWindow()
    }

    private fun adjustForFoldDevice() {
        // Only when FloatWindowUtils.isVivo() and FoldScreenUtils.isFoldDevice() both return true,
        // a difference of up to 100 pixels still counts as a dismissed keyboard.
        if (FloatWindowUtils.isVivo() && FoldScreenUtils.isFoldDevice()) {
            keyboardDismissHeight = minKeyboardHeight
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "FormattingBarViewvivo fold device triggerKeyboardDismissHeight set to $keyboardDismissHeight"
                )
            }
        }
    }

    private fun showFontStyleView() {
        if (fontStyleView.visibility != View.VISIBLE) {
            fontStyleView.visibility = View.VISIBLE
        }
    }

    // Body of the one-shot listener: once the measured difference drops to keyboardDismissHeight
    // or below, the panel is shown in the freed space and the listener removes itself; while the
    // keyboard is still up, it waits for the next pass.
    private fun checkDismissKeyboard() {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val heightDiff = resources.displayMetrics.heightPixels - r.bottom
        if (heightDiff <= keyboardDismissHeight) {
            showFontStyleView()
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
            globalLayoutListener = null
        }
    }

    // Sizes the panel only while the stored NoteColors value is not positive, so the first usable
    // measurement stays for later calls. An external input device selects a third of the screen.
    // Otherwise a measured keyboard gives, for example, 900 + 80 = 980, and any result still under
    // minKeyboardHeight falls back to a third, such as 800 on a 2400-pixel screen.
    private fun updateContainerHeight() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "FormattingBarViewchangeContainerHeight  keyboardHeight $keyboardHeight  bottomBarHeight:${NoteColors.getCurrentColor()}"
            )
        }
        if (NoteColors.getCurrentColor() <= 0) {
            // look for an attached external keyboard
            var hasKeyboard = false
            // Any input device that reports isExternal counts; an error while listing devices is
            // reported and treated as no external device.
            try {
                for (deviceId in InputDevice.getDeviceIds()) {
                    if (InputDevice.getDevice(deviceId).isExternal) {
                        hasKeyboard = true
                        break
                    }
                }
            } catch (e: Exception) {
                ErrorReporter.report(RuntimeException("hasExternalKeyBoard error: ${e.message}", e))
            }
            if (hasKeyboard) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "FormattingBarViewhas external keyboard!")
                }
                NoteColors.setCurrentColor((DisplayUtils.getScreenHeight() / 3).toInt()) // 默认1/3
            } else {
                if (keyboardHeight > 0) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "FormattingBarViewnormal virtual keyboard height!")
                    }
                    val height =
                        if (bottomBarHeight > 0) keyboardHeight + bottomBarHeight else keyboardHeight
                    // Sets the height on the panel's existing layout params object.
                    fontStyleView.layoutParams.height = height
                    NoteColors.setCurrentColor(height)
                }
                if (NoteColors.getCurrentColor() < minKeyboardHeight) {
                    NoteColors.setCurrentColor((DisplayUtils.getScreenHeight() / 3).toInt())
                    fontStyleView.layoutParams.height = NoteColors.getCurrentColor()
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "FormattingBarViewkeyboard height exception,make it stronger!")
                    }
                }
            }
        }
    }

    // The font icon gets the selected tint only while the panel shows the font options, that is,
    // the panel is visible, the highlight picker is closed and the keyboard is hidden; each call
    // tints a freshly wrapped drawable.
    private fun refreshFontIcon() {
        val fontButton = findViewById<ImageView>(R.id.font)
        val tintOrDefault =
            fontStyleView.visibility == View.VISIBLE && !fontStyleView.isHighlightVisible() && !keyboardVisible
        val drawable =
            DrawableCompat.wrap(context.resources.getDrawable(R.drawable.ic_note_formatting_bar_font))
        drawable.setTint(NoteColors.getIconColor(fontButton.context, tintOrDefault))
        fontButton.setImageDrawable(drawable)
    }

    fun hideCommentButtons() {
        commentNewButton.visibility = View.GONE
        commentHistoryButton.visibility = View.GONE
    }

    // Asks the input method manager to close the soft keyboard for this view's window; the layout
    // listener then picks up the change.
    fun hideSoftKeyboard() {
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    fun setAiAssistantVisible(isVisible: Boolean) {
        aiAssistantButton.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun clearFontStyle() {
        fontStyleView.showCloudFontDialog()
    }

    fun showCommentButtons() {
        commentNewButton.visibility = View.VISIBLE
        commentHistoryButton.visibility = View.VISIBLE
    }

    fun applyFontFamily(pathName: String) {
        fontStyleView.setCurrentFontName(pathName)
    }

    override fun attach(registry: TalroLinStyleRegistry) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                """
             "notifyUpdate
             ==========
             style.styleEnabledState: ${registry.enabledState}
             ==========
             style.styleState: ${registry.styleState}
             ==========
             style.styleValue: ${registry.styleValue}"
        """.trimIndent()
            )
        }
        val state = registry.styleState
        numListButton.drawable.setTint(NoteColors.getIconColor(numListButton.context,state.insertOrderedList))
        projectListButton.drawable.setTint(NoteColors.getIconColor(projectListButton.context,state.insertUnorderedList))
        calloutButton.drawable.setTint(NoteColors.getIconColor(calloutButton.context,state.callOut))

        val enableState = registry.enabledState
        commentNewButton.setEnabled(enableState.comment)
        registry.styleValue.highlight?.let { hl ->
            highlightColor = AndroidUtils.parseColor(hl)
            highlightColorView.setBackgroundColor(highlightColor)
        }

        fontStyleView.updateStyleState(registry)
        numListButton.isEnabled = enableState.insertOrderedList
        // Replaces the first tint only when the list is not active, so an active list keeps its
        // active tint.
        if (!state.insertOrderedList) numListButton.drawable.setTint(
            NoteColors.getIconColorCompat(
                numListButton.context,
                enableState.insertOrderedList
            )
        )
        projectListButton.isEnabled = enableState.insertUnorderedList
        if (!state.insertUnorderedList) projectListButton.drawable.setTint(
            NoteColors.getIconColorCompat(
                projectListButton.context,
                enableState.insertUnorderedList
            )
        )
        todoButton.isEnabled = enableState.insertTodoList
        todoButton.drawable.setTint(
            NoteColors.getIconColorCompat(
                todoButton.context,
                enableState.insertTodoList
            )
        )
    }

    // Handles taps: font and highlight switch between the keyboard and the panel, and each block
    // button reports a tracking key, then asks the dispatcher to insert. Ids with no matching
    // branch, including the comment buttons, do nothing here.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.font -> {
                trackDataCallback.invoke("click_a")
                // When the panel already shows the font options and the keyboard is down, a second
                // tap closes the panel and brings the keyboard back.
                if (fontStyleView.visibility != View.GONE && !keyboardVisible && !fontStyleView.isHighlightVisible()) {
                    hideFontStyleView()
                    showKeyboardAction.invoke()
                } else {
                    // While the keyboard is up, the panel cannot show yet, so a one-shot listener
                    // shows it after the keyboard closes; any older one-shot listener is removed
                    // first, so only one stays installed.
                    if (keyboardVisible) {
                        keyboardListenerActive = false
                        globalLayoutListener?.let { rootView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
                        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { checkDismissKeyboard() }
                        rootView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
                    } else {
                        showFontStyleView()
                    }
                    hideSoftKeyboard()
                    // Tapping font while the highlight picker is open switches the panel back to
                    // the font options.
                    if (fontStyleView.isHighlightVisible()) {
                        fontStyleView.hideHighlight()
                    }
                }
                refreshFontIcon()
            }
            R.id.highlight -> {
                trackDataCallback.invoke("click_highlight_color")
                if (keyboardVisible) {
                    keyboardListenerActive = false
                    globalLayoutListener?.let { rootView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
                    globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { checkDismissKeyboard() }
                    rootView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
                } else {
                    showFontStyleView()
                }
                // When toggleHighlight returns false, the panel closes and the keyboard comes
                // back; when it returns true, the panel stays and the soft keyboard closes.
                // Picking a color also closes the panel and brings the keyboard back.
                if (!fontStyleView.toggleHighlight(highlightColor,
                        object : FontHighlightView.ColorChangeListener {
                            override fun onColorChanged(color: String) {
                                applyHighlightColor(color)
                                hideFontStyleView()
                                showKeyboardAction.invoke()
                            }
                        })
                ) {
                    hideFontStyleView()
                    showKeyboardAction.invoke()
                } else {
                    hideSoftKeyboard()
                }
                refreshFontIcon()
            }
            R.id.projectlist -> {
                trackDataCallback.invoke("insert_block_bulleted_list")
                // With no listener or dispatcher set, the insert does nothing, but the tracking
                // key has already been reported.
                commandDispatcher?.getDispatcher()?.insertUnorderedList()
            }
            R.id.numlist -> {
                trackDataCallback.invoke("insert_block_numbered_list")
                commandDispatcher?.getDispatcher()?.insertOrderedList()
            }
            R.id.todo -> {
                trackDataCallback.invoke("insert_block_todo_list")
                commandDispatcher?.getDispatcher()?.insertTodoList()
            }
            R.id.checkbox -> {
                trackDataCallback.invoke("insert_block_checkbox")
                commandDispatcher?.getDispatcher()?.insertTodo()
            }
            R.id.callout -> {
                // The callout button uses its own tracker with no argument instead of
                // trackDataCallback.
                trackCalloutAction.invoke()
                commandDispatcher?.getDispatcher()?.insertCallOut()
            }
            R.id.divider -> {
                trackDataCallback.invoke("insert_block_divider")
                commandDispatcher?.getDispatcher()?.insertHorizontalRule()
            }
        }
    }

    // An empty hex string turns the swatch white and brings the keyboard back. Any other string
    // goes through Color.parseColor, which throws IllegalArgumentException for a string it cannot
    // parse.
    private fun applyHighlightColor(colorHex: String) {
        if (TextUtils.isEmpty(colorHex)) {
            hideFontStyleView()
            showKeyboardAction.invoke()
            highlightColorView.setBackgroundColor(resources.getColor(android.R.color.white))
        } else {
            highlightColorView.setBackgroundColor(Color.parseColor(colorHex))
        }
    }

    fun hideFontStyleView() {
        if (fontStyleView.visibility != View.GONE) {
            fontStyleView.visibility = View.GONE
        }
    }

    // The disabled state also blocks clicks and dims the button to 30 percent opacity.
    fun setAiAssistantEnabled(enabled: Boolean) {
        aiAssistantButton.apply {
            isClickable = enabled
            isEnabled = enabled
            alpha = if (enabled) 1f else 0.3f
        }
    }

    fun setAiAssistantBlock(block: () -> Unit) {
        aiAssistantButton.setOnClickListener {
            block.invoke()
        }
    }

    // Shares the listener with the font panel, so both reach the same dispatcher.
    fun setCeCommandDispatcher(d: FormattingListener) {
        commandDispatcher = d
        fontStyleView.setDispatcher(d)
    }

    fun setCommentHistoryBlock(block: () -> Unit) {
        commentHistoryButton.setOnClickListener {
            block.invoke()
        }
    }

    fun setCommentNewBlock(block: () -> Unit) {
        commentNewButton.setOnClickListener {
            block.invoke()
        }
    }

    fun setConcernKeyboardListener(doConcern: Boolean) {
        concernKeyboard = doConcern
    }

    fun setModulesBlock(block: () -> Unit) {
        modulesButton.setOnClickListener {
            block.invoke()
        }
    }

    fun setShowKeyBoardBlock(block: () -> Unit) {
        showKeyboardAction = block
    }

    // The first callback serves the bar's own taps, the next two go to the font panel, and
    // trackCallOutAction fires only for the callout button.
    fun setTrackDataCallback(
        callback: (String) -> Unit,
        trackCallbackForNoteAction: (String) -> Unit,
        trackFontNoteAction: (String) -> Unit,
        trackCallOutAction: () -> Unit
    ) {
        trackDataCallback = callback
        trackCalloutAction = trackCallOutAction
        fontStyleView.setTrackDataCallback(trackCallbackForNoteAction, trackFontNoteAction)
    }

}
