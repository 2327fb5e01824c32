/*
 * Hosts an editor for one mind map block, shown either as a mind map or as an outline, inside a
 * rich text composer backed by a WebView. show() packs the mode, the block's ENML and the note id
 * into arguments and adds the fragment to the back stack; onCreate reads them into initialEnml,
 * noteId and the view model's mode. onViewCreated overlays a custom toolbar, builds the main and
 * remark bottom bars, routes view model LiveData and composer events to them, and loads
 * initialEnml through the composer's bridge. Tab clicks send the chosen mode to the bridge, while
 * the mode LiveData drives tab highlighting and the bottom bar. Views are looked up through a
 * cache that lives only as long as one view hierarchy.
 */
package com.obnevio.peltelio.outline.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import broadcast.ContentClass
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.Evernote
import com.evernote.android.ce.event.MINDMAPClickEvent
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.evernote.android.ce.event.MindMapPayWallEvent
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.NodeChangedEvent
import com.evernote.android.ce.event.NodeClickEvent
import com.evernote.android.ce.event.NodeIconClickEvent
import com.evernote.android.ce.event.NodeRemarkEditing
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.android.ce.event.RichTextStatus
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.MiscUtils
import com.obnevio.R
import com.obnevio.mindmap.MindMapMode
import com.obnevio.mindmap.MindMapMode2 as MindMapType
import com.obnevio.mindmap.link.LinkMenuManager
import com.obnevio.mindmap.nodemenu.MindMapNodeClickMenuController
import com.obnevio.mindmap.paywall.PayWallRouter
import com.obnevio.note.composer.richtext.ce.event.CommonEventHandler
import com.obnevio.peltelio.outline.viewmodel.MindMapBlockEditorViewModel
import com.obnevio.peltelio.views.MMFontStyleView
import com.obnevio.peltelio.views.MMRemarkFontStyleView
import com.obnevio.utils.DarkModeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import dalrirex.DalriRexController
import app.peltelio.tracking.PeltelioTracker

class MindMapBlockEditorFragment : CeNoteFragment() {
    /**
     * Views found by findCachedView, keyed by resource id; entries belong to the current view
     * hierarchy and are dropped in onDestroyView.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Wall-clock milliseconds of the last recordEditStart call; 0 until then.
     */
    internal var lastEditTime2 = 0L
    /**
     * Set at construction to an empty mind map block, then replaced in onCreate from the
     * arguments; onViewCreated and onRefreshRequested load it into the editor.
     */
    var initialEnml: String
        private set
    lateinit var viewModel: MindMapBlockEditorViewModel
    private var mindMapIcon: ImageView? = null
    private var outlineIcon: ImageView? = null
    private var mindMapLabel: TextView? = null
    private var outlineLabel: TextView? = null
    /**
     * Decides what the OK button does: close the editor when false, save the content and the
     * toolbar when true.
     */
    internal var isEditingRemark = false
    /**
     * Built on first use, which is the first showPayWall call.
     */
    internal val paywallManager by lazy { PayWallRouter() }
    /**
     * Filled in onCreate from getNoteGuid; it stays null when the fragment has no arguments, and
     * is passed as is to every tracking call.
     */
    private var noteId: String? = null
    /**
     * Assigned in onViewCreated, so onRemarkEditingChanged, onClearNote, onNodeChanged and
     * updateModeSelection must not run before the view exists.
     */
    internal lateinit var mindMapBottomBar: MindMapBlockBottomBar
    private lateinit var remarkToolBar: RemarkBottomBar

    /**
     * Gives initialEnml a value even when no arguments are set; this reads string resources
     * through the app context at construction time.
     */
    init {
        initialEnml = buildEnml(MindMapMode.MINDMAP.value)
    }

    /**
     * Saving is driven by this editor's own buttons rather than by the base fragment's autosave.
     */
    override fun isAutoSaveEnabled(): Boolean {
        return false
    }

    /**
     * The view model is scoped to this fragment, so it survives configuration changes of the
     * fragment but not its removal.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(MindMapBlockEditorViewModel::class.java)
        arguments?.let {
            it.getBoolean(EXTRA_CREATE_MIND_MAP_BLOCK)
            val mindMapMode = it.getInt(EXTRA_MIND_MAP_MODE)
            // Only the outline value selects OUTLINE; any other int, including the 0 returned for
            // a missing key, selects MINDMAP.
            val mode = if (mindMapMode == MindMapType.OUTLINE.value) MindMapMode.OUTLINE else MindMapMode.MINDMAP
            // The fallback applies only when the key is absent or null; show() always stores a
            // non-empty ENML here.
            initialEnml = it.getString(EXTRA_ENML, buildEnml(mode.value))
            noteId = getNoteGuid()
            // Same mapping as mode above, written the other way round; the tracking in
            // onViewCreated and isOutlineMode read this value.
            viewModel.mode.value = if (mindMapMode != MindMapType.OUTLINE.value) MindMapMode.MINDMAP else MindMapMode.OUTLINE
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return createEditorView(inflater, container, savedInstanceState)
    }

    override fun getMenuIcon(): MaterialMenuDrawable.IconState {
        return MaterialMenuDrawable.IconState.ARROW
    }

    /**
     * Cached views belong to the destroyed hierarchy; without clearing, a recreated view would get
     * stale views from findCachedView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * The coroutine runs in lifecycleScope, so it is cancelled if the fragment is destroyed first.
     */
    override fun onBeforeSave() {
        lifecycleScope.launch {
            notifyUserLevel()
        }
    }

    /**
     * The toolbar is configured before initComposer so the composer is set by the time
     * onViewCreated casts richTextComposer.
     */
    fun createEditorView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): ViewGroup {
        val containerView = inflater?.inflate(R.layout.layout_mind_map_block_editor, container, false)
        val mLayout = containerView as ViewGroup
        val tb = containerView.findViewById<View>(R.id.toolbar) as Toolbar
        this.configureToolbar(tb)
        initComposer(mLayout)
        return mLayout
    }

    override fun createBanner(): ContentClass {
        return ContentClass.EVERMIND
    }

    /**
     * composer stays unchanged when the container or the composer view is missing.
     */
    fun initComposer(container: ViewGroup?) {
        container?.findViewById<RichTextComposerCe>(R.id.rich_text_composer)?.let { composer = it }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_mind_map_block_editor
    }

    fun switchDarkMode(isDarkMode: Boolean) {
        // The single quotes are part of the value, which is sent as the command's data.
        val theme = if (isDarkMode) "'dark'" else "'light'"
        lifecycleScope.launch {
            (richTextComposer as RichTextComposerCe?)?.bridge?.execCommand(
                    CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_THEME).apply { setData(theme) },
                    true, null
            )
        }
    }

    fun showNewComment() {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null,
                    "\u3010MindMapBlockEditorFragment\u3011\u3010showNewComment\u3011: Not yet implemented")
        }
    }

    fun clearFocusAndActiveThreads(activeThreads: List<String>) {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null,
                    "\u3010MindMapBlockEditorFragment\u3011\u3010clearFocusAndActiveThreads\u3011: Not yet implemented")
        }
    }

    fun useDefaultToolbar(): Boolean {
        return false
    }

    /**
     * Marks the time, then activates and focuses the composer's command dispatcher; both calls do
     * nothing if there is no composer.
     */
    fun recordEditStart() {
        lastEditTime2 = System.currentTimeMillis()
        (richTextComposer as RichTextComposerCe?)?.commandDispatcher?.setActive(true)
        (richTextComposer as RichTextComposerCe?)?.commandDispatcher?.focus()
    }

    override fun initNoteHeaderView() {
        super.initNoteHeaderView()
        // The inherited bottom bar is hidden because this editor shows its own bars.
        bottomBar?.visibility = View.GONE
    }

    override fun isVisibleToUser(): Boolean {
        return true
    }

    /**
     * Returns an empty string when there are no arguments or no note id among them.
     */
    override fun getNoteGuid(): String {
        arguments?.let {
            return it.getString(EXTRA_NOTE_ID, "")
        }
        return ""
    }

    override fun isNotMindMap(): Boolean {
        return false
    }

    /**
     * Only vertical moves are forwarded, as a delta: scrolling from t=100 to t=140 moves the node
     * menu by 40; nothing happens while the composer has no WebView.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (t != oldt && (richTextComposer as RichTextComposerCe?)?.webView != null) {
            MindMapNodeClickMenuController.updateNodeClickMenuWhenScroll(t - oldt)
        }
    }

    override fun hasUnsavedChanges(): Boolean {
        return false
    }

    /**
     * Back returns popEditorFragment's result, so with an empty back stack the key is reported as
     * not handled and goes to the host.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            popEditorFragment()
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Comments are shown only in mind map mode, false in outline mode or while mode is unset.
     */
    override fun isCommentsVisible(): Boolean {
        return viewModel.mode.value == MindMapMode.MINDMAP
    }

    internal fun isOutlineMode(): Boolean {
        return viewModel.mode.value == MindMapMode.OUTLINE
    }

    override fun startEditing(focusElement: Runnable?, checkLastElement: Boolean) {
        super.startEditing(focusElement, checkLastElement)
    }

    override fun handleMenuItem(item: MenuItem?): Boolean {
        return true
    }

    /**
     * Every inherited menu item is hidden, and handleMenuItem reports any selection as handled.
     */
    override fun prepareMenuItem(menu: Menu, item: MenuItem) {
        item?.isVisible = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The node menu is dismissed on the main thread so it is not left positioned for the old
        // configuration.
        MiscUtils.runOnMainThread { MindMapNodeClickMenuController.dismissNodeMenu() }
    }

    /**
     * Records a cancel event on every call, even when nothing is popped.
     */
    fun popEditorFragment(): Boolean {
        PeltelioTracker.trackFragmentEvent(
                this,
                "note_editor_block",
                "click_cancel",
                noteId,
        )
        try {
            val hostActivity = requireActivity()
            val fm = hostActivity.supportFragmentManager
            // Returns false when the back stack is empty or when an exception is caught, for
            // example when requireActivity finds no host.
            if (fm.backStackEntryCount > 0) {
                fm.popBackStack()
                // Runs the pop at once, so the fragment is already removed when this returns true.
                fm.executePendingTransactions()
                return true
            }
        } catch (t: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "popFragment throw exception: $t")
            }
        }
        return false
    }

    /**
     * GONE rather than INVISIBLE, so the hidden layer takes no space; errors are logged only on
     * non-release builds.
     */
    internal fun setViewLayerVisible(isVisible: Boolean) {
        try {
            val viewLayer = findCachedView(R.id.mindmap_block_editor_view_layer)
            viewLayer?.apply { visibility = if (isVisible) View.VISIBLE else View.GONE }
        } catch (t: Throwable) {
            if (!buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isReleaseBuild()) {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, t, "mind map log :MindMapBlock showViewLayer error")
                }
            }
        }
    }

    /**
     * The outline flag and the note guid come from this fragment; the other arguments are fixed.
     */
    internal fun showPayWall() {
        DalriRexController.runMindMapPlanA(
                mActivity,
                parentFragmentManager,
                account.info(),
                paywallManager,
                getNoteGuid(),
                7,
                "",
                122,
                isOutlineMode()
        )
    }

    /**
     * Runs after onCreateView has set the composer; the casts of richTextComposer below throw if
     * it is missing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        switchDarkMode(DarkModeUtils.isDarkMode())
        toolbar?.let { baseToolbar ->
            val container =
                    view.findViewById<RelativeLayout>(R.id.ce_new_note_layout_container)
            val inflater =
                    requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val customToolbarView = inflater.inflate(
                    R.layout.layout_mind_map_block_editor_toolbar,
                    null
            )
            // The custom toolbar copies the base toolbar's measured height and is pinned to its
            // top and bottom, so it covers it exactly.
            val height = baseToolbar.measuredHeight
            val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
            )
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.toolbar)
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.toolbar)
            customToolbarView.layoutParams = params
            // It was inflated with no parent, so the layout params above are what place it in the
            // container.
            container?.addView(customToolbarView)

            mindMapIcon = customToolbarView.findViewById(R.id.mind_map_block_img_mindmap)
            outlineIcon = customToolbarView.findViewById(R.id.mind_map_block_img_outline)
            mindMapLabel = customToolbarView.findViewById(R.id.mind_map_block_tv_mindmap)
            outlineLabel = customToolbarView.findViewById(R.id.mind_map_block_tv_outline)
            (findCachedView(R.id.mind_map_block_btn_back) as ImageView)
                    .setOnClickListener { popEditorFragment() }
            (findCachedView(R.id.mind_map_block_btn_mindmap) as LinearLayout?)
                    ?.setOnClickListener {
                        (richTextComposer as RichTextComposerCe).bridge?.let { bridge ->
                            viewModel.sendModeToBridge(bridge, false)
                        }
                        // Tracking compares against the mode held when the tab is clicked;
                        // clicking the tab of the current mode records nothing.
                        if (viewModel.mode.value == MindMapMode.OUTLINE) {
                            PeltelioTracker.trackFragmentEvent(this, "note_editor_block", "tab_with_mindmap", noteId)
                        }
                    }
            (findCachedView(R.id.mind_map_block_btn_outline) as LinearLayout?)
                    ?.setOnClickListener {
                        (richTextComposer as RichTextComposerCe).bridge?.let { bridge ->
                            viewModel.sendModeToBridge(bridge, true)
                        }
                        if (viewModel.mode.value == MindMapMode.MINDMAP) {
                            PeltelioTracker.trackFragmentEvent(this, "note_editor_block", "tab_with_outline", noteId)
                        }
                    }
            (findCachedView(R.id.mind_map_block_btn_ok) as TextView)
                    .setOnClickListener {
                        // While a remark is edited, OK first saves the composer content and only
                        // then saves the toolbar, inside the save callback.
                        if (!isEditingRemark) {
                            popEditorFragment()
                        } else {
                            (richTextComposer as RichTextComposerCe).saveContent {
                                lifecycleScope.launch {
                                    saveToolbar()
                                }
                            }
                        }
                    }
        }

        // Both bars need the composer, so they are created after it is set and before the
        // observers below use them.
        mindMapBottomBar = MindMapBlockBottomBar(
                findCachedView(R.id.mindmap_block_editor_bottom_bar) as LinearLayout,
                richTextComposer as RichTextComposerCe,
                this,
                getNoteGuid()
        )
        remarkToolBar = RemarkBottomBar(
                findCachedView(R.id.remark_bottom_bar) as FrameLayout,
                richTextComposer as RichTextComposerCe,
                this
        )
        // Both bars follow the view's lifecycle.
        viewLifecycleOwner.lifecycle.addObserver(mindMapBottomBar)
        viewLifecycleOwner.lifecycle.addObserver(remarkToolBar)

        with(viewModel) {
            toolbarStatusEvents.observe(viewLifecycleOwner) {
                mindMapBottomBar.onStatusUpdated(it)
            }
            richTextStatuses.observe(viewLifecycleOwner) {
                // Status goes to the remark font panel while the remark bar is visible, otherwise
                // to the main bottom bar's font panel.
                if (remarkToolBar.isVisible()) {
                    (remarkToolBar.findCachedView(R.id.font_container) as MMRemarkFontStyleView).applyRichTextStatus(it)
                } else {
                    (mindMapBottomBar.findViewById(R.id.font_container) as MMFontStyleView).applyRichTextStatus(it)
                }
            }
            // Re-runs tab highlighting on every mode change, including the value set in onCreate.
            mode.observe(viewLifecycleOwner) { updateModeSelection(this@MindMapBlockEditorFragment, it) }
        }

        // Load the initial content into the editor
        (richTextComposer as RichTextComposerCe?)?.bridge?.let { bridge ->
            viewModel.loadContent(bridge, initialEnml)
        }

        // Make the WebView interactive
        (richTextComposer as RichTextComposerCe?)?.setEditable(true, object : RichTextComposerCe.EditableCallback { override fun onComplete() { (richTextComposer as RichTextComposerCe?)?.requestNormalFocus(null) } })
        (richTextComposer as RichTextComposerCe?)?.webView?.apply {
            isHorizontalScrollBarEnabled = true
            isVerticalScrollBarEnabled = true
        }

        // Each event type is registered against this fragment; null events are skipped before the
        // handler built for this fragment is applied.
        CommonEventHandler.register(MindMapToolbarStatusEvent::class.java, this).addListener { it?.let(ToolbarStatusHandler(this)) }
        CommonEventHandler.register(RichTextStatus::class.java, this).addListener { it?.let(RichTextStatusHandler(this)) }
        CommonEventHandler.register(NodeIconClickEvent::class.java, this).addListener { it?.let(NodeIconClickHandler(this)) }
        CommonEventHandler.register(NodeClickEvent::class.java, this).addListener { it?.let(NodeClickHandler(this)) }
        CommonEventHandler.register(OpenNodeLinkEvent::class.java, this).addListener { it?.let(OpenNodeLinkHandler(this)) }
        CommonEventHandler.register(MindMapModeChangedEvent::class.java, this).addListener { it?.let(ModeChangedListener(this)) }
        CommonEventHandler.register(MINDMAPClickEvent::class.java, this).addListener { it?.let(MindMapClickListener(this)) }
        CommonEventHandler.register(MindMapPayWallEvent::class.java, this).addListener { it?.let(PayWallListener(this)) }

        // One shared listener instance serves every view layer.
        findCachedView(R.id.mindmap_block_editor_view_layer)?.setOnTouchListener(
                MindMapTouchListener.INSTANCE
        )

        // Track note editor block display when entering block editor fragment
        if (isOutlineMode()) {
            PeltelioTracker.trackFragmentEvent(
                    this,
                    "note_editor_block",
                    "show_outline_editwindow",
                    noteId
            )
        } else {
            PeltelioTracker.trackFragmentEvent(
                    this,
                    "note_editor_block",
                    "show_mindmap_editwindow",
                    noteId
            )
        }
    }

    /**
     * The custom bottom bar is hidden as well, when it exists.
     */
    override fun exitEditMode() {
        super.exitEditMode()
        (findCachedView(R.id.mindmap_block_editor_bottom_bar) as LinearLayout?)?.visibility = View.GONE
    }

    /**
     * Starting a remark edit swaps the main bar for the remark bar and, after a 100 ms delay,
     * dismisses the node and link menus on the main thread; ending it swaps the bars back.
     */
    override fun onRemarkEditingChanged(event: NodeRemarkEditing) {
        super.onRemarkEditingChanged(event)
        if (event.status) {
            lifecycleScope.launch {
                delay(100)
                MiscUtils.runOnMainThread { MindMapNodeClickMenuController.dismissNodeMenu() }
                MiscUtils.runOnMainThread { LinkMenuManager.dismissShowingLinkMenu() }
            }
            mindMapBottomBar.view.visibility = View.GONE
            remarkToolBar.view.visibility = View.VISIBLE
        } else {
            mindMapBottomBar.view.visibility = View.VISIBLE
            remarkToolBar.view.visibility = View.GONE
        }
    }

    /**
     * Clearing the note clears the bottom bar's link state.
     */
    override fun onClearNote() {
        mindMapBottomBar.clearLinkEvent()
    }

    /**
     * Font controls are disabled only when the changed node has id "1", the id buildEnml gives the
     * block's single initial node.
     */
    override fun onNodeChanged(event: NodeChangedEvent) {
        lifecycleScope.launch(Dispatchers.Main) {
            (mindMapBottomBar.findViewById(R.id.font_container) as MMFontStyleView).setControlsEnabled(event.id != "1")
        }
    }

    /**
     * Only successful lookups are cached; a missing view is not stored, so later calls search
     * again.
     */
    fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = getView()?.findViewById(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    companion object {
        /** The mode observer (DispatchObserver's other selector): marks the selected tab and hands the mode to the bottom bar. */
        @JvmStatic
        fun updateModeSelection(fragment: MindMapBlockEditorFragment, mode: MindMapMode): Unit = with(fragment) {
            // Highlighting reads the view model's current mode, while the bottom bar gets the mode
            // parameter.
            val isOutline = viewModel.mode.value == MindMapMode.OUTLINE
            (findCachedView(R.id.mind_map_block_btn_mindmap) as LinearLayout?)?.isSelected = !isOutline
            (findCachedView(R.id.mind_map_block_btn_outline) as LinearLayout?)?.isSelected = isOutline
            // The selected tab's icon and label take one color and the other tab's take the
            // second; outline selected tints the outline icon and label with the first color.
            outlineIcon?.drawable?.setTint(Color.parseColor(if (isOutline) "#00BF66" else "#4D4D4D"))
            mindMapIcon?.drawable?.setTint(Color.parseColor(if (!isOutline) "#00BF66" else "#4D4D4D"))
            mindMapLabel?.setTextColor(Color.parseColor(if (!isOutline) "#00BF66" else "#4D4D4D"))
            outlineLabel?.setTextColor(Color.parseColor(if (!isOutline) "#4D4D4D" else "#00BF66"))
            mindMapBottomBar.setMode(mode)
        }

        /** The back button's click: closes the block editor, as mind_map_block_btn_back's own listener does. */
        @JvmStatic
        fun onBackClick(fragment: MindMapBlockEditorFragment, view: android.view.View) = fragment.popEditorFragment()

        private const val TAG = "MindMapBlockEditorFragment"
        /**
         * Argument keys written by show() and read in onCreate and getNoteGuid.
         */
        private const val EXTRA_CREATE_MIND_MAP_BLOCK = "extra_create_mind_map_block"
        private const val EXTRA_MIND_MAP_MODE = "extra_mind_map_mode"
        private const val EXTRA_ENML = "extra_enml"
        private const val EXTRA_NOTE_ID = "extra_note_id"

        /**
         * A tab button's click: the outline button shows the outline, the other the mind map; a
         * switch away from the current mode is tracked, as the buttons' own listeners do.
         */
        @JvmStatic
        fun onSwitchTab(fragment: MindMapBlockEditorFragment, view: View) =
            switchMode(fragment, view.id == R.id.mind_map_block_btn_outline)

        /** The back button's click: closes the block editor. */
        @JvmStatic
        fun onCloseClick(fragment: MindMapBlockEditorFragment, view: View) {
            fragment.popEditorFragment()
        }

        /** The mind map tab's click: shows the mind map. */
        @JvmStatic
        fun onMindMapTabClick(fragment: MindMapBlockEditorFragment, view: View) = switchMode(fragment, false)

        /**
         * Sends the target mode to the bridge when there is one; tracking fires only for a real
         * switch, e.g. toOutline=true while the mode is MINDMAP records "tab_with_outline".
         */
        private fun switchMode(fragment: MindMapBlockEditorFragment, toOutline: Boolean) {
            (fragment.richTextComposer as RichTextComposerCe).bridge?.let { bridge ->
                fragment.viewModel.sendModeToBridge(bridge, toOutline)
            }
            if (fragment.viewModel.mode.value == (if (toOutline) MindMapMode.MINDMAP else MindMapMode.OUTLINE)) {
                PeltelioTracker.trackFragmentEvent(fragment, "note_editor_block", if (toOutline) "tab_with_outline" else "tab_with_mindmap", fragment.noteId)
            }
        }

        /** A rich text status: goes to the visible font panel, as the richTextStatuses observer does. */
        @JvmStatic
        fun updateFontStyle(fragment: MindMapBlockEditorFragment, status: RichTextStatus) {
            // Routing matches the richTextStatuses observer, so both paths update the same panel.
            if (fragment.remarkToolBar.isVisible()) {
                (fragment.remarkToolBar.findCachedView(R.id.font_container) as MMRemarkFontStyleView).applyRichTextStatus(status)
            } else {
                (fragment.mindMapBottomBar.findViewById(R.id.font_container) as MMFontStyleView).applyRichTextStatus(status)
            }
        }

        /** Loads the block's content into the editor again, as onViewCreated first loads it. */
        @JvmStatic
        fun onRefreshRequested(fragment: MindMapBlockEditorFragment, code: Int?) {
            (fragment.richTextComposer as RichTextComposerCe?)?.bridge?.let { bridge ->
                fragment.viewModel.loadContent(bridge, fragment.initialEnml)
            }
        }

        /**
         * Builds the arguments and adds the editor on top of the current content.
         */
        @JvmStatic
        fun show(
                activity: EvernoteFragmentActivity,
                mode: MindMapType,
                isCreate: Boolean,
                enml: String?,
                noteId: String?
        ) {
            val transaction = activity.supportFragmentManager.beginTransaction()
            val fragment = MindMapBlockEditorFragment()
            val bundle = Bundle()
            // Turns the incoming mode into the display mode used for the default ENML: OUTLINE
            // stays OUTLINE, anything else becomes MINDMAP.
            val displayMode = (if (mode == MindMapType.OUTLINE) MindMapMode.OUTLINE else MindMapMode.MINDMAP).value
            bundle.putBoolean(EXTRA_CREATE_MIND_MAP_BLOCK, isCreate)
            bundle.putInt(EXTRA_MIND_MAP_MODE, mode.value)
            // Null or empty ENML is replaced by an empty block for the display mode, so onCreate
            // always finds content.
            bundle.putString(EXTRA_ENML, if (TextUtils.isEmpty(enml)) buildEnml(displayMode) else enml)
            bundle.putString(EXTRA_NOTE_ID, noteId ?: "")
            fragment.arguments = bundle
            transaction.setCustomAnimations(R.anim.tranlate_dialog_in, R.anim.tranlate_dialog_out)
            // add, not replace, so the content underneath stays in place; the TAG entry on the
            // back stack is what popEditorFragment later pops.
            transaction.add(R.id.new_note_content, fragment, TAG)
            transaction.addToBackStack(TAG)
            // This commit goes through even after the activity has saved its state, at the cost
            // that the change may be lost on restore.
            transaction.commitAllowingStateLoss()
            // Only a NewNoteActivity host is given a reference to the new editor.
            if (activity is NewNoteActivity) {
                activity.attachMindMapBlockEditor(fragment)
            }
        }

        // Builds the initial ENML of an empty block; the block description is kept in a hidden element
        private fun buildEnml(displayeMode: String): String {
            // The untitled name is chosen by display mode: the outline string for OUTLINE, the
            // mind map string otherwise.
            val name = Evernote.getAppContext().getString(
                    if (displayeMode == MindMapMode.OUTLINE.value) R.string.untitled_outline else R.string.untitled_mindmap
            )
            // trimIndent and removing newlines turn this into one line, such as
            // {"id":"1","name":"<name>","mode":"<mode>","module":true}.
            val json = """
        {"id":"1","name":"$name",
        "mode":"$displayeMode","module":true
        }
    """.trimIndent().replace("\n", "")
            // The one-line JSON sits in a center element hidden with display:none inside en-note.
            return """
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>$json</center>
             </en-note>
            """.trimIndent()
        }
    }
}
