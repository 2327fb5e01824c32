/*
 * Shows a dialog where a LaTeX formula is written in a web view editor, then handed to the
 * dispatcher as a new or updated math block. initView connects a controller and a JavaScript
 * bridge to the web view before the editor page loads. The page answers through onLatexEvent:
 * parse results turn the apply button on or off, and info results insert or update a block. A
 * bottom panel offers symbol tabs whose adapters all insert through the shared callback. The
 * keyboard button swaps that panel for the soft keyboard.
 */
package com.obnevio.peltelio.views

import android.app.Instrumentation
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.android.ce.EditorController
import com.evernote.android.ce.EditorMode
import com.evernote.android.ce.event.GetLatexInfoEvent
import com.evernote.android.ce.event.LatexEvent
import com.evernote.android.ce.event.LatexEventParser
import com.evernote.android.ce.event.ParseLatexInfoEvent
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.latex.InsertLatexComponent
import com.obnevio.peltelio.latex.LatexCommand
import com.obnevio.peltelio.latex.LatexJsonLoader
import com.obnevio.peltelio.latex.LatexUtil
import com.obnevio.peltelio.latex.LatexWebView
import com.obnevio.peltelio.latex.adapter.LatexFormulaAdapter
import com.obnevio.peltelio.latex.adapter.LatexSymbolAdapter
import com.obnevio.peltelio.latex.bean.LatexCache
import com.obnevio.peltelio.latex.bean.LatexEditorSetup
import com.obnevio.utils.DarkModeUtils
import app.component.ComponentResolver
import dialog.BaseDialog
import app.helper.CommonUtils
import latex.LatexController
import latex.LatexDialogHost
import latex.LatexJsBridge
import logging3.Timber as AppLog
import org.jetbrains.anko.doAsync
import app.util3.AppUtils

/**
 * Host of the LaTeX editor; when dispatcher is null, results are dropped, and when listener is
 * null, the plain event strings such as click_cancel are not reported.
 */
class InsertLatexDialog(
    context: Context,
    private val dispatcher: CeCommandDispatcher?,
    internal val listener: ((String) -> Unit)?,
) : BaseDialog(context), LatexDialogHost {
    /**
     * Created in initView and given the bridge as its handler; onDetachedFromWindow sets that
     * handler back to null.
     */
    internal var latexController: LatexController? = null
    private var jsBridge: LatexJsBridge? = null
    private var eventParser: LatexEventParser? = null
    /**
     * Set only by the component injection in initView and read only when the editor loader feature
     * is on; reading it before injection throws, as with any lateinit property.
     */
    lateinit var editorManager: EditorController

    /**
     * 布局以及状态
     */
    private val rootLayout by lazy { findViewById<LinearLayout>(R.id.ll_root) }
    private val cancelBtn by lazy { findViewById<TextView>(R.id.cancel) }
    private val sureBtn by lazy { findViewById<TextView>(R.id.apply) }
    private val webView by lazy { findViewById<LatexWebView>(R.id.latex_input_webview) }
    internal val rgTab by lazy { findViewById<RadioGroup>(R.id.rg_tab) }
    private val ivKeyboard by lazy { findViewById<ImageView>(R.id.iv_keyboard) }
    private val flKeyboardContainer by lazy { findViewById<FrameLayout>(R.id.fl_keyboard_container) }
    private val clSymbol by lazy { findViewById<ConstraintLayout>(R.id.cl_keyboard_symbol) }
    private val rvSymbol by lazy { findViewById<RecyclerView>(R.id.rv_symbol) }
    private val rvFormula by lazy { findViewById<RecyclerView>(R.id.rv_formula) }
    private val adapterSpecial by lazy { LatexSymbolAdapter() }
    private val adapterOperator by lazy { LatexSymbolAdapter() }
    private val adapterRelation by lazy { LatexSymbolAdapter() }
    internal val adapterFormula by lazy { LatexFormulaAdapter() }

    // inserts the clicked symbol or formula into the latex editor
    private val callback: (String) -> Unit by lazy {
        { latex: String -> latexController?.insertLatex(latex) }
    }

    private val editorType = EditorMode.LATEX
    private val javaBridgeName = "noteEditor"
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Read in onLatexEvent to choose between updating block currentBlockId and inserting a new
     * block; stays INSERT unless setEditorMode changes it.
     */
    private var currentOperation: LatexCommand = LatexCommand.INSERT
    /**
     * Preset formula typed into the editor by onEditorReady; empty unless setEditorMode supplies
     * one.
     */
    private var latexValue: String = ""

    companion object {
        /** The space key of the symbol panel, as fl_space's own listener does. */
        @JvmStatic
        fun insertSpace(dialog: InsertLatexDialog, view: View) = dialog.insertSpace(view)

        /**
         * One value shared by every dialog instance, not one per dialog; it is read only for
         * UPDATE results, so it must hold the target block before the editor returns its formula.
         */
        var currentBlockId = 0

        /** The cancel button's click, as the dialog's own listener handles it. */
        @JvmStatic
        fun onCancelClick(dialog: InsertLatexDialog, v: View) = dialog.onCancelClick(v)

        /** What the dialog's deferred layout step does: lays the formula grid out. */
        @JvmStatic
        fun setupFormulaGrid(dialog: InsertLatexDialog) {
            dialog.setupFormulaGrid()
        }

        /** The enter key of the symbol panel: inserts a line break. */
        @JvmStatic
        fun insertNewline(dialog: InsertLatexDialog, view: View) = dialog.insertNewline(view)

        /** The down arrow of the symbol panel: scrolls one page of symbols on. */
        @JvmStatic
        fun scrollSymbolsDown(dialog: InsertLatexDialog, view: View) = dialog.scrollSymbolsDown(view)

        /** The delete key of the symbol panel: sends a backspace, off the main thread. */
        @JvmStatic
        fun onClearClick(dialog: InsertLatexDialog, view: View) {
            dialog.doAsync { Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DEL) }
        }

        /** The up arrow of the symbol panel: scrolls one page of symbols back. */
        @JvmStatic
        fun scrollSymbolsUp(dialog: InsertLatexDialog, view: View) = dialog.scrollSymbolsUp(view)

        /** The keyboard mode's deferred step: hides the symbol panel and opens the soft keyboard on the editor. */
        @JvmStatic
        fun showTextInput(dialog: InsertLatexDialog) = dialog.showTextInput()
        const val DEFAULT_INDEX = 0
    }

    /**
     * Kept in a field so showTextInput can detach and re-attach the same listener around
     * clearCheck.
     */
    private lateinit var radioCheckedListener: RadioGroup.OnCheckedChangeListener

    override fun getLayoutId(): Int {
        return R.layout.dialog_math_latex
    }

    override fun getDialogTag(nested: Boolean): String {
        return ""
    }

    /**
     * Needs to run before the page reports ready, because onEditorReady reads latexValue only
     * once; currentOperation is read later, when results arrive.
     */
    fun setEditorMode(command: LatexCommand, latexDefaultValue: String) {
        currentOperation = command
        latexValue = latexDefaultValue
    }

    /**
     * Undoes the wiring from initView: disposes the bridge, unhooks it from the controller and
     * clears the loader's listener.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        jsBridge?.dispose()
        latexController?.handler = null
        LatexJsonLoader.getInstance().setListener(null)
    }

    override fun initView() {
        setCanceledOnTouchOutside(true)
        // Posted because rootLayout.height is still zero before the first layout pass.
        rootLayout.post { adjustWebViewHeight() }

        // The injection looks up the context wrapped by the theme wrapper; a context of any other
        // type makes this cast throw ClassCastException.
        ComponentResolver
            .getFromContext((context as ContextThemeWrapper).baseContext, InsertLatexComponent::class.java)
            .inject(this)
        latexController = LatexController()
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        eventParser = LatexEventParser(moshi)
        jsBridge = LatexJsBridge(this@InsertLatexDialog, eventParser, mainHandler, webView)
        latexController?.handler = jsBridge
        // Registered before any page load, because addJavascriptInterface only takes effect for
        // pages loaded after the call.
        webView.addJavascriptInterface(jsBridge!!, javaBridgeName)
        // With the loader feature on, the injected editor controller loads the page into this web
        // view; otherwise the URL for the LATEX mode is loaded directly.
        val enableWebEditor = AccountUtils.features().isEditorLoaderEnabled()
        if (enableWebEditor) {
            editorManager.loadEditor(editorType, webView)
        } else {
            webView.loadUrl(EditorMode.urlOf(editorType))
        }

        // btn and listener
        cancelBtn.setOnClickListener(::onCancelClick)
        sureBtn.setOnClickListener(::onApplyClick)

        radioCheckedListener =
            RadioGroup.OnCheckedChangeListener { group, checkedId -> onTabChanged(group, checkedId) }
        rgTab.setOnCheckedChangeListener(radioCheckedListener)

        ivKeyboard.setOnClickListener(::showKeyboardMode)

        // Posted like the formula grid below: the column count divides the measured width, which
        // is zero before layout.
        rvSymbol.post {
            setupSymbolGrid()
        }
        findViewById<View>(R.id.fl_delete).setOnClickListener {
            // sends a backspace key event; this must not run on the main thread
            doAsync { Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DEL) }
        }
        findViewById<View>(R.id.fl_up).setOnClickListener(::scrollSymbolsUp)
        findViewById<View>(R.id.fl_down).setOnClickListener(::scrollSymbolsDown)
        findViewById<View>(R.id.fl_enter).setOnClickListener(::insertNewline)
        findViewById<View>(R.id.fl_space).setOnClickListener(::insertSpace)
        rvFormula.post {
            setupFormulaGrid()
        }
        rvFormula.adapter = adapterFormula
        adapterFormula.setItemClickListener(callback)
    }

    /**
     * Grows the web view by the screen height left over after the dialog and the status bar.
     * Example: a 2400 px screen, a 1500 px root and an 80 px status bar add 820 px to the web
     * view's current height. A result of zero or less changes nothing. The status bar height stays
     * 0 when the platform dimen is not found.
     */
    private fun adjustWebViewHeight() {
        val dm: DisplayMetrics = context.resources.displayMetrics
        val screenHeight = dm.heightPixels
        val status = "status_bar_height"
        var statusBarHeight = 0
        val resourceId = context.resources.getIdentifier(status, "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
        }
        val webViewHeight = screenHeight - rootLayout.height - statusBarHeight
        if (webViewHeight > 0) {
            val layoutParams = webView.layoutParams
            layoutParams.height += webViewHeight
            webView.layoutParams = layoutParams
        }
    }

    private fun onCancelClick(v: View) {
        listener?.invoke("click_cancel")
        dismiss()
    }

    /**
     * Reports the click, asks the controller to start the latex input, then dismisses; no block is
     * written here, only in onLatexEvent.
     */
    fun onApplyClick(v: View) {
        listener?.invoke("click_sure")
        latexController?.startLatexInput()
        dismiss()
    }

    private fun onTabChanged(group: RadioGroup?, checkedId: Int) {
        showKeyboardPanel(checkedId)
    }

    /**
     * Shows the container and then either the formula grid or the symbol grid, swapping rvSymbol's
     * adapter per tab; an id matching no tab, such as -1, keeps the current adapter. If keyboard
     * mode was on, it is turned off and the soft keyboard is hidden. FLAG_ALT_FOCUSABLE_IM keeps
     * the input method from interacting with the window while the panel shows.
     */
    private fun showKeyboardPanel(checkedId: Int) {
        flKeyboardContainer.visibility = View.VISIBLE
        if (checkedId == R.id.rb_common_formula) {
            clSymbol.visibility = View.INVISIBLE
            rvFormula.visibility = View.VISIBLE
        } else {
            clSymbol.visibility = View.VISIBLE
            rvFormula.visibility = View.INVISIBLE
            when (checkedId) {
                R.id.rb_operator -> rvSymbol.adapter = adapterOperator
                R.id.rb_relation_symbol -> rvSymbol.adapter = adapterRelation
                R.id.rb_special_character -> rvSymbol.adapter = adapterSpecial
            }
        }
        if (ivKeyboard.isSelected) {
            ivKeyboard.isSelected = false
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(webView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        window?.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    /**
     * The listener is removed around clearCheck because clearing fires onCheckedChanged with -1;
     * that would call showKeyboardPanel and bring the symbol panel straight back.
     */
    private fun showTextInput() {
        flKeyboardContainer.visibility = View.GONE
        ivKeyboard.isSelected = true
        rgTab.setOnCheckedChangeListener(null)
        rgTab.clearCheck()
        rgTab.setOnCheckedChangeListener(radioCheckedListener)

        webView.requestFocus()
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(webView, 0)
    }

    /**
     * Builds a grid whose column count comes from getSymbolColumnCount, with every item one column
     * wide.
     */
    private fun setupSymbolGrid() {
        val flexWrap: RecyclerView = rvSymbol
        val layoutParams = GridLayoutManager(
            context,
            getSymbolColumnCount()
        )
        layoutParams.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = 1
        }
        flexWrap.layoutManager = layoutParams
    }

    /**
     * Integer division of pixels: a 1080 px width, with 50 dp converting to 150 px, gives 7
     * columns and leaves the remainder unused.
     */
    internal fun getSymbolColumnCount(): Int {
        return rvSymbol.width / CommonUtils.dpToPx(context, 50F)
    }

    /**
     * Clears FLAG_ALT_FOCUSABLE_IM first so the window can use the input method again, then runs
     * showTextInput as a later message on the web view's queue.
     */
    internal fun showKeyboardMode(view: View) {
        window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
        webView.post {
            showTextInput()
        }
    }

    private fun insertSpace(view: View) {
        latexController?.insertLatex(" ")
    }

    /**
     * Inserts a newline character through the controller, the same path a symbol click takes.
     */
    private fun insertNewline(view: View) {
        latexController?.insertLatex("\n")
    }

    /**
     * Only the parse result touches views, so only that branch is posted to the main handler. A
     * GetLatexInfoEvent updates block currentBlockId in UPDATE mode and otherwise inserts a new
     * block. Any Throwable is caught and only printed.
     */
    override fun onLatexEvent(eventObject: LatexEvent) {
        try {
            when (eventObject) {
                is ParseLatexInfoEvent -> mainHandler.post { updateApplyState(eventObject) }
                is GetLatexInfoEvent -> {
                    if (currentOperation == LatexCommand.UPDATE) {
                        dispatcher?.updateMathBlock(eventObject.result, currentBlockId)
                    } else {
                        dispatcher?.insertMathBlock(eventObject.result)
                    }
                }
                else -> {
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "ceEvent not handled")
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Enables the apply button exactly when the page reports that the formula parses, and does
     * nothing once the dialog is hidden; the cast holds because only ParseLatexInfoEvent is routed
     * here.
     */
    private fun updateApplyState(eventObject: LatexEvent) {
        if (isShowing) {
            sureBtn.isEnabled = (eventObject as ParseLatexInfoEvent).result
            sureBtn.isClickable = eventObject.result
        }
    }

    override fun initData() {
        // Only special characters load synchronously; the operator, relation and formula tabs
        // are filled when the local cache or the loader delivers them (MathLatexCacheLoader).
        doAsync({ it.printStackTrace() }, MathLatexCacheLoader(this@InsertLatexDialog))
        adapterSpecial.setItemClickListener(callback)
        adapterSpecial.setSymbols(LatexUtil.loadSpecialCharacters(context))
        // Called directly rather than by checking a radio button, so the special characters show
        // while no tab appears selected.
        showKeyboardPanel(R.id.rb_special_character)
    }

    /**
     * Sends the locale language and dark mode to the page as JSON, then focuses the editor and
     * inserts the preset formula. If the locale lookup throws or yields null, zh_CN is used.
     */
    override fun onEditorReady() {
        val language = kotlin.runCatching {
            val locale = AppUtils.getLocaleOrDefault(Evernote.getAppContext().resources.configuration)
            locale.language
        }.getOrNull() ?: "zh_CN"
        val latexSetup = LatexEditorSetup(language, DarkModeUtils.isDarkMode())
        val setupJson = Gson().toJson(latexSetup)
        latexController?.setupLatex(setupJson)
        webView.requestFocus()
        latexController?.insertLatex(latexValue)
    }

    /**
     * Same rule as the symbol grid but with 69 dp cells: a 1080 px width, with 69 dp converting to
     * 207 px, gives 5 columns.
     */
    internal fun getFormulaColumnCount(): Int {
        return rvFormula.width / CommonUtils.dpToPx(context, 69F)
    }

    /**
     * Scrolls by the grid's full visible height, so each press moves one page of symbols.
     */
    private fun scrollSymbolsDown(v: View) {
        rvSymbol.scrollBy(0, rvSymbol.height)
    }

    private fun scrollSymbolsUp(view: View) {
        rvSymbol.scrollBy(0, -rvSymbol.height)
    }

    private fun setupFormulaGrid() {
        val flexWrap: RecyclerView = rvFormula
        val layoutParams = GridLayoutManager(
            context,
            getFormulaColumnCount()
        )
        layoutParams.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = 1
        }
        flexWrap.layoutManager = layoutParams
    }

    /**
     * The listener hears show_formula_edit_window only after super.show has run.
     */
    override fun show() {
        super.show()
        listener?.invoke("show_formula_edit_window")
    }

    /**
     * Receives the loaded cache and makes the operator, relation and formula tabs visible. It then
     * connects their adapters to the shared callback and fills them; the formula adapter takes the
     * medium and large lists together.
     */
    internal fun bindCache(cache: LatexCache) {
        findViewById<RadioButton>(R.id.rb_operator).visibility = View.VISIBLE
        findViewById<RadioButton>(R.id.rb_relation_symbol).visibility = View.VISIBLE
        findViewById<RadioButton>(R.id.rb_common_formula).visibility = View.VISIBLE
        adapterOperator.setItemClickListener(callback)
        adapterRelation.setItemClickListener(callback)
        adapterFormula.setItemClickListener(callback)
        adapterOperator.setSymbols(cache.operatorList)
        adapterRelation.setSymbols(cache.relationSymbolList)
        adapterFormula.setFormulas(cache.mediumFormulaList, cache.largeFormulaList)
    }

    override fun onClick(view: View) {}
}
