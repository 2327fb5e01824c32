/*
 * Hosts a note editor that shows one document either as a mind map or as an outline, inside a
 * web-based rich text composer. The current mode lives in viewModel.modeLiveData: menu
 * preparation, analytics and the bottom toolbar read it, and its observer rebuilds the options
 * menu whenever it changes. Commands reach the page through the composer's bridge as JavaScript
 * commands. Page events come back through CommonEventHandler registrations, each routed to a
 * handler object that holds this fragment. onCreate must run before onViewCreated, which builds
 * both toolbars before anything that uses them. Image insertion and PNG export are gated by an
 * active trial or a paid account, and otherwise open the paywall.
 */
package com.obnevio.mindmap

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.android.ce.event.ExportImageFinish
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.evernote.android.ce.event.MindMapPayWallEvent
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.NodeChangedEvent
import com.evernote.android.ce.event.NodeClickEvent
import com.evernote.android.ce.event.NodeIconClickEvent
import com.evernote.android.ce.event.NodeImageChangedEvent
import com.evernote.android.ce.event.NodeImageOpenEvent
import com.evernote.android.ce.event.NodeRemarkEditing
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.android.ce.event.RichTextStatus
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.exec
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.AccountUtils
import com.evernote.util.MiscUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.album.ui.AlbumActivity
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.bean.MindMapResourceBaseUrl
import com.obnevio.mindmap.link.LinkMenuManager
import com.obnevio.mindmap.nodemenu.MindMapNodeClickMenuController
import com.obnevio.mindmap.paywall.PayWallRouter
import com.obnevio.mindmap.toolbar.MindMapToolBar
import com.obnevio.mindmap.toolbar.ReMarkToolBar
import com.obnevio.note.composer.richtext.ce.event.CommonEventHandler
import com.obnevio.paywall.dialog.MindMapWelfareDialog
import com.obnevio.peltelio.views.MMFontStyleView
import com.obnevio.peltelio.views.MMRemarkFontStyleView
import com.obnevio.task.util.NetworkUtil
import com.obnevio.utils.AccountPrefs
import com.obnevio.utils.DarkModeUtils
import account.AccountType
import com.evernote.android.ce.EditorMode
import logging3.Timber as Logger
import dalrirex.DalriRexController as PayWallLauncher
import pricing.permission.PermissionFlag
import app.image.ServiceLevel
import app.usestate.UseStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MindMapFragment : CeNoteFragment(), RichTextComposer.RichTextListener {

    companion object {
        const val DEFAULT_INDEX = 0

        /** The top bar's mode switch click, as the menu item's own listener handles it. */
        @JvmStatic
        fun onTopbarSwitchClick(fragment: MindMapFragment, view: android.view.View) = fragment.toggleViewMode()
    }

    /**
     * Stays false until onAfterLoad, so onMindMapModeValue ignores every mode value the page
     * reports while it is still loading.
     */
    private var modeReady = false

    /**
     * Counts forced switches to mind map mode. Once it reaches 2, switchToMindMap returns at once,
     * so each fragment instance performs at most two of them.
     */
    private var switchCount = 0

    /**
     * Assigned in onCreate. Any access before that throws UninitializedPropertyAccessException,
     * including isOutlineMode and isCommentsVisible.
     */
    lateinit var viewModel: MindMapViewModel

    /**
     * Both toolbars are assigned in onViewCreated. onRemarkEditingChanged, onNodeChanged,
     * onClearNote and the mode observer read them, so they must not run before the view exists.
     */
    lateinit var mindMapToolBar: MindMapToolBar
    private lateinit var remarkToolBar: ReMarkToolBar

    /**
     * A null view makes this a no-op. Any exception thrown while looking up or toggling view_layer
     * is caught, and it is logged at WARN only when not in offline mode.
     */
    fun setViewLayerVisible(visible: Boolean) {
        runCatching {
            view?.findViewById<View>(R.id.view_layer)?.isVisible = visible
        }.getOrElse {
            if (!Evernote.isOfflineMode()) {
                if (Logger.isLoggable(Log.WARN, null)) {
                    Logger.log(Log.WARN, null, it, "mind map log :showViewLayer error")
                }
            }
        }
    }

    /**
     * Created on first use. Only the draft-resource listener in onRichTextLoaded needs it, for
     * serializing resource URLs.
     */
    private val gsonLazy by lazy { Gson() }

    /**
     * One router per fragment, created lazily. Both paywall launches in this class receive the
     * same instance through getPaywallController.
     */
    private val paywallLazy by lazy {
        PayWallRouter()
    }

    internal fun getPaywallController() = paywallLazy

    /**
     * Opens the album screen limited to one image. Request code 127 lets the result be matched
     * when the album screen returns.
     */
    private fun openImagePicker() {
        val intent = Intent(mActivity, AlbumActivity::class.java)
        intent.putExtra("EXTRA_CHOOSE_IMG_ONLY", true)
        intent.putExtra("EXTRA_MAX_COUNT", 1)
        startActivityForResult(intent, 127)
    }

    /**
     * False when the LiveData holds MINDMAP and also when it has no value yet.
     */
    val isOutlineMode get() = viewModel.modeLiveData.value == MindMapMode.OUTLINE

    /**
     * The analytics event names the target mode: leaving OUTLINE logs the mind map switch. The
     * event is logged even when the bridge is null and no switch happens. The hard cast throws if
     * the composer is not a RichTextComposerCe.
     */
    private fun toggleViewMode() {
        if (viewModel.modeLiveData.value == MindMapMode.OUTLINE) {
            MindMapAnalytics.trackEvent(this, "click_topbar_switch_mindmap") {
                it.category = "mindmap"
            }
        } else {
            MindMapAnalytics.trackEvent(this, "click_topbar_switch_outline") {
                it.category = "mindmap"
            }
        }

        (richTextComposer as RichTextComposerCe).bridge?.let {
            viewModel.switchToOtherMode(it)
        }
    }

    /**
     * Passes the dark-mode flag as setToolbarVisible's isDark argument, which sends the matching
     * theme to the page.
     */
    internal fun applyThemeFromSettings() {
        setToolbarVisible(DarkModeUtils.isDarkMode())
    }

    /**
     * Sets the LiveData first, so the menu and toolbar update at once, then asks the page to
     * switch through the bridge. Example: onAfterLoad makes the first call and a later non-mindmap
     * value makes the second; a third call returns without doing anything.
     */
    private fun switchToMindMap() {
        if (switchCount >= 2) return
        switchCount++

        viewModel.modeLiveData.value = MindMapMode.MINDMAP
        (richTextComposer as? RichTextComposerCe)?.bridge?.let {
            viewModel.switchMode(it, MindMapMode.MINDMAP)
        }
    }

    /**
     * The last argument tells the paywall whether the user is currently in outline mode.
     */
    internal fun showPayWall() {
        PayWallLauncher.runMindMapPlanA(
            mActivity,
            parentFragmentManager,
            account.info(),
            getPaywallController(),
            getNoteGuid(),
            7,
            "",
            121,
            isOutlineMode
        )
    }

    // Free trial counts only while the network is available and the trial is in use
    private fun isMindMapTrialInUse(): Boolean =
        NetworkUtil.isNetworkConnected() && AccountPrefs.getInt(
            Evernote.getAppContext(),
            "mindmap_freetrail_new_key",
            UseStatus.USE_NOT_START.code
        ) == UseStatus.USING.code

    // 1: current account flagged, 2: another account flagged, 3: logged in, 4: otherwise
    private fun getSendButtonEnable(): Int {
        // The checks run in order and the first match wins. A logged-in business account therefore
        // yields 1, not 3.
        if (AccountUtils.accountManager().account.isBusinessAccount()) {
            return 1
        }
        // This is reached only when the current account is not a business account, so a match here
        // is some other account.
        if (AccountUtils.accountManager().getAccounts().any { it.isBusinessAccount() }) {
            return 2
        }
        return if (AccountUtils.accountManager().account.isLoggedIn()) 3 else 4
    }

    /**
     * The result is ignored. This calls super.handleSave rather than this.handleSave, because the
     * override cancels editing and lands back here, which would loop.
     */
    private fun onSaveClicked(result: Int?) {
        super.handleSave()
        MindMapAnalytics.trackEvent(this, "click_save_button") {
        }
    }

    /**
     * "mindmap" is matched case-insensitively. Any other value, including null, forces mind map
     * mode through switchToMindMap and its two-call limit.
     */
    internal fun onMindMapModeValue(value: String?) {
        if (!modeReady) return

        if ("mindmap".equals(value, true)) {
            viewModel.setModeFromValue(MindMapMode.MINDMAP.value)
        } else {
            switchToMindMap()
        }
    }

    override fun getEditorType(): EditorMode = EditorMode.MIND_MAP

    /**
     * A null account or service level counts as not premium. For example, with no active trial and
     * no account info, the paywall opens instead of the picker.
     */
    fun chooseImage() {
        val serviceLevel = account?.info()?.serviceLevel
        if (isMindMapTrialInUse() || (serviceLevel != null && serviceLevel >= ServiceLevel.PREMIUM)) {
            openImagePicker()
        } else {
            showPayWall()
        }
    }

    override fun hasNoTitle(): Boolean = false

    override fun startEditing(listener: Runnable?, isEdit: Boolean) {
        super.startEditing(listener, isEdit)
    }

    /**
     * lifecycleScope launches on the main dispatcher. injectUserType starts right away when called
     * on the main thread, but the save does not wait for it past its first suspension.
     */
    override fun onBeforeSave() {
        lifecycleScope.launch {
            injectUserType(this@MindMapFragment)
        }
    }

    override fun refreshToolbar() {
        if (Logger.isLoggable(Log.WARN, null)) {
            Logger.log(Log.WARN, null, null, "【MindMapFragment】【showNewComment】: Not yet implemented")
        }
    }

    /**
     * When visible, reactivates and focuses the page's command dispatcher. postRunnable(null) is
     * launched in either case.
     */
    fun onPrepareSuspend() {
        if (isVisibleToUser()) {
            (richTextComposer as? RichTextComposerCe)?.commandDispatcher?.setActive(true)
            (richTextComposer as? RichTextComposerCe)?.commandDispatcher?.focus()
        }

        lifecycleScope.launch {
            postRunnable(null)
        }
    }

    /**
     * Forwards only vertical movement, and only once the web view exists. Example: top 300 and
     * oldTop 250 move the node click menu by 50.
     */
    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
        super.onScrollChanged(left, top, oldLeft, oldTop)
        if (top != oldTop) {
            (richTextComposer as? RichTextComposerCe)?.let {
                if (it.webView != null) {
                    val diff = top - oldTop
                    MindMapNodeClickMenuController.updateNodeClickMenuWhenScroll(diff)
                }
            }
        }
    }

    /**
     * The page's comments are treated as visible only in MINDMAP mode. prepareMenuItem reuses this
     * to enable the export item.
     */
    override fun isCommentsVisible(): Boolean =
        viewModel.modeLiveData.value == MindMapMode.MINDMAP

    /**
     * super runs first, so each case below overrides whatever the base class set for that item.
     */
    override fun prepareMenuItem(menu: Menu, item: MenuItem) {

        super.prepareMenuItem(menu, item)
        val id = item.itemId
        when (id) {
            R.id.attach_btn,
            R.id.format_btn,
            R.id.last_attachment_btn,
            R.id.redo_btn,
            R.id.undo_btn -> item.isVisible = false

            // Shown only for code 3, a logged-in user with no business account, and enabled only
            // in mind map mode.
            R.id.export_to_img -> {
                item.isVisible = getSendButtonEnable() == 3
                item.isEnabled = isCommentsVisible()
            }

            R.id.note_stats -> item.isVisible = false

            R.id.promotion_activity -> item.isVisible = false

            // Existing notes never show the toggle. For new notes it hides only for code 4, the
            // logged-out case.
            R.id.mindmap_toggle -> {
                if (!isNewNote()) {
                    item.isVisible = false
                    return
                }
                item.isVisible = getSendButtonEnable() != 4
                item.isEnabled = true

                // The action view shows the layout for the other mode: while in MINDMAP the
                // outline toggle appears. The listener is attached after each replacement, since a
                // new action view has none.
                if (viewModel.modeLiveData.value == MindMapMode.MINDMAP) {
                    item.setActionView(R.layout.mindmap_toggle_outline)
                } else {
                    item.setActionView(R.layout.mindmap_toggle_mindmap)
                }
                item.actionView?.setOnClickListener { toggleViewMode() }
            }

            R.id.note_view_share -> {
                item.isEnabled = !mIsReadOnlyNote
                item.isVisible = true
                // The drawable is wrapped before tinting so the tint applies through
                // DrawableCompat. Read-only notes get one color and a disabled item; editable
                // notes get the other.
                item.icon = (appContext.resources.getDrawable(
                    R.drawable.redesign_vd_note_share,
                    null
                )).let {
                    DrawableCompat.wrap(it).apply {
                        setTint(Color.parseColor(if (mIsReadOnlyNote) "#9696A5" else "#00BF66"))
                    }
                }
            }

            R.id.note_view_send -> {
                item.isEnabled = !mIsReadOnlyNote
                item.isVisible = true
                item.icon = sendIcon
            }

        }
    }

    /**
     * isDark only picks the theme name. The quotes make the data a JavaScript string literal, so
     * the page receives 'dark' or 'light' through the bridge.
     */
    override fun setToolbarVisible(isDark: Boolean) {
        val theme = if (isDark) {
            "dark"
        } else {
            "light"
        }

        lifecycleScope.launch {
            (richTextComposer as? RichTextComposerCe)?.bridge?.let {
                it.exec(CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_THEME, data = "'${theme}'")
            }
        }
    }

    /**
     * Export gating: PREMIUM and PRO accounts OR the export flag into granted, so the mask test
     * always passes for them. For other accounts the result depends on whether
     * PERMISSION_OUTLINE's bits cover the export flag's. Failing the test opens the paywall unless
     * the trial is in use.
     */
    override fun handleMenuItem(item: MenuItem?): Boolean = when {
        item != null && item.itemId == R.id.export_to_img -> {
            val permission = PermissionFlag.PERMISSION_EXPORT_IMG
            val accountType = AccountUtils.accountManager().account.accountType
            var granted = PermissionFlag.PERMISSION_OUTLINE.value
            if (accountType == AccountType.PREMIUM || accountType == AccountType.PRO) {
                granted = PermissionFlag.PERMISSION_EXPORT_IMG.value or granted
                granted = PermissionFlag.PERMISSION_NOTEBOOK_DIR.value or granted
            }
            if ((permission.value and granted) != permission.value && !isMindMapTrialInUse()) {
                PayWallLauncher.runMindMapPlanA(
                    mActivity,
                    parentFragmentManager,
                    account.info(),
                    getPaywallController(),
                    getNoteGuid(),
                    5,
                    "ctxt_mindmap_png_export",
                    121,
                    false
                )
            } else {
                MindMapAnalytics.trackEvent(this, "click_export_image") {
                    it.label = ""
                }

                val composer = richTextComposer as RichTextComposerCe
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - mindmap export as image")
                }

                // Without storage permission this tap only requests it, and the export command is
                // not sent. trackNoteAction still runs in both branches.
                val permissionHelper: PermissionHelper = PermissionHelper.getInstance()
                if (!permissionHelper.hasPermission(Permission.STORAGE)) {
                    PermissionHelper.getInstance().request(Permission.STORAGE)
                } else {
                    // The page reports completion with an ExportImageFinish event, which
                    // onViewCreated routes to ExportImageHandler.
                    composer.bridge?.execCommand(
                        CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.MIND_MAP_EXPORT_AS_IMAGE),
                        true,
                        null
                    )
                }

                trackNoteAction("more_click_import_image")
            }
            true
        }

        // Covers taps on the menu item itself. When the action view is set, its own click listener
        // calls toggleViewMode instead.
        item != null && item.itemId == R.id.mindmap_toggle -> {
            toggleViewMode()
            true
        }

        else -> {
            // Only these three items get a mode-tagged analytics event, and a null mode gives an
            // empty category. super.handleMenuItem always runs and supplies the return value.
            val eventName = when (item?.itemId) {
                R.id.note_view_work_chat -> "click_share_note"
                R.id.note_view_share -> "click_share_note_publicly"
                R.id.note_view_send -> "click_publish"
                else -> null
            }

            if (eventName != null) {
                MindMapAnalytics.trackEvent(this, eventName) {
                    it.category = when (viewModel.modeLiveData.value) {
                        MindMapMode.OUTLINE -> "mindmap_outline"
                        MindMapMode.MINDMAP -> "mindmap_editor"
                        else -> ""
                    }
                }
            }
            super.handleMenuItem(item)
        }
    }

    /**
     * Runs once the page content is loaded, so the bridge exists and the theme can now reach the
     * page; onViewCreated's earlier call may have found no bridge. New notes also run onResumeNote
     * here.
     */
    override fun onRichTextLoaded() {
        super.onRichTextLoaded()

        lifecycleScope.launch {
            injectUserType(this@MindMapFragment)
        }

        (richTextComposer as? RichTextComposerCe)?.webView?.isHorizontalScrollBarEnabled =
            true
        if (isNewNote()) {
            onResumeNote()
        }

        applyThemeFromSettings()
        (richTextComposer as RichTextComposerCe).setOnDraftResourceListener { draftResource ->
            lifecycleScope.launch(Dispatchers.IO) {
                // Iterates on the IO dispatcher. Entries that are not AttachmentCe, or that have
                // no encoded bitmap, are skipped.
                draftResource.forEach {
                    if (it is AttachmentCe) {
                        val encodedBitmap = it.encodedBitmap ?: return@forEach
                        // Hops back to the main dispatcher for each attachment. One bridge call
                        // per resource sends a one-element list pairing its hash hex with the
                        // encoded bitmap, and postRunnable(null) follows each call.
                        lifecycleScope.launch {
                            (richTextComposer as? RichTextComposerCe)?.bridge?.let { bridge ->
                                bridge.exec(
                                    CeJavascriptCommand.CeCommand.MIND_MAP_SET_RESOURCES_BASE_URLLIST,
                                    data = gsonLazy.toJson(
                                        listOf(MindMapResourceBaseUrl(it.getHashHex(), encodedBitmap))
                                    )
                                )
                            }
                            lifecycleScope.launch {
                                postRunnable(null)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * False when the argument or the arguments bundle is missing.
     */
    override fun isOutlineNote(): Boolean {
        return arguments?.getBoolean("is_outline_note") ?: false
    }


    /**
     * The node menu is dismissed on the main thread after the configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        MiscUtils.runOnMainThread {
            MindMapNodeClickMenuController.dismissNodeMenu()
        }
    }

    /**
     * The ViewModel is scoped to this fragment, so mode state survives recreation. It must be
     * assigned before onViewCreated registers its observers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(MindMapViewModel::class.java)
    }

    /**
     * setForceOutline(false) runs after the base teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        setForceOutline(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.layout_mind_map

    /**
     * The theme is applied before the view-model observers are registered.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyThemeFromSettings()

        if (isNewNote()) {
            viewModel.modeLiveData.value =
                if (isOutlineNote()) MindMapMode.OUTLINE else MindMapMode.MINDMAP

            saveMode(requireContext(),
                account, guid,
                if (isOutlineNote()) MindMapMode2.OUTLINE else MindMapMode2.MIND)
        }

        // Both toolbars need the inflated layout and the composer, and both observe the view
        // lifecycle.
        mindMapToolBar =
            MindMapToolBar(
                requireView().findViewById<FrameLayout>(R.id.mindmap_bottom_bar),
                richTextComposer as RichTextComposerCe,
                this
            )

        remarkToolBar =
            ReMarkToolBar(
                requireView().findViewById<FrameLayout>(R.id.remark_bottom_bar),
                richTextComposer as RichTextComposerCe,
                this
            )

        viewLifecycleOwner.lifecycle.addObserver(mindMapToolBar)
        viewLifecycleOwner.lifecycle.addObserver(remarkToolBar)

        viewModel.toolbarStatusLiveData.observe(viewLifecycleOwner) {
            mindMapToolBar.updateToolbarState(it)
        }

        // While a remark is being edited the remark toolbar's font view gets the status; otherwise
        // the main toolbar's does.
        viewModel.richTextStatusLiveData.observe(viewLifecycleOwner) {
            if (remarkToolBar.view.isVisible)
                (remarkToolBar.findCachedView(R.id.font_container) as MMRemarkFontStyleView).applyRichTextStatus(it)
            else
                (mindMapToolBar.findView(R.id.font_container) as MMFontStyleView).applyRichTextStatus(it)
        }

        // Invalidating the menu makes prepareMenuItem run again, so the toggle layout and the
        // export enabled state follow the mode.
        viewModel.modeLiveData.observe(viewLifecycleOwner) {
            requireActivity().invalidateOptionsMenu()
            mindMapToolBar.mode = it
        }

        if (isNewNote()) {
            // The label defaults to "create_list" and is replaced by the "from" argument when that
            // argument is present.
            MindMapAnalytics.trackEvent(this, "click_new_mindmap") { event ->
                event.label = "create_list"

                arguments?.getString("from")?.also {
                    event.label = it
                }

                event.category = "mindmap_editor"
            }
            if (hasOutlinePermission()) {
                viewModel.modeLiveData.value = MindMapMode.OUTLINE
            }

            (richTextComposer as? RichTextComposerCe)?.let {
                // The new note starts from built content with an empty attachment map and the
                // draft from attachmentManager.
                val noteContent = buildUntitledNote(isOutlineNote())
                val attachmentMap = HashMap<String, Attachment>()
                it.setRichText(noteContent, attachmentMap, attachmentManager?.draft, this)
            }
        } else if (resolveMode(requireContext(), account, guid) == MindMapMode2.OUTLINE) {
            viewModel.modeLiveData.value = MindMapMode.OUTLINE
        } else {
            viewModel.modeLiveData.value = MindMapMode.MINDMAP
        }

        // Each page event type is registered with this fragment as owner and passed to its own
        // handler object. Null events are dropped.
        CommonEventHandler.register(MindMapToolbarStatusEvent::class.java, this)
            .addListener { it?.let(ToolbarStatusHandler(this@MindMapFragment)) }

        CommonEventHandler.register(RichTextStatus::class.java, this)
            .addListener { it?.let(RichTextStatusHandler(this@MindMapFragment)) }

        CommonEventHandler.register(NodeClickEvent::class.java, this)
            .addListener { it?.let(NodeClickHandler(this@MindMapFragment)) }

        CommonEventHandler.register(OpenNodeLinkEvent::class.java, this)
            .addListener { it?.let(OpenNodeLinkHandler(this@MindMapFragment)) }

        CommonEventHandler.register(MindMapModeChangedEvent::class.java, this)
            .addListener { it?.let(ModeChangedHandler(this@MindMapFragment)) }

        CommonEventHandler.register(MindMapPayWallEvent::class.java, this)
            .addListener { it?.let(PayWallEventHandler(this@MindMapFragment)) }

        CommonEventHandler.register(NodeIconClickEvent::class.java, this)
            .addListener { it?.let(NodeIconClickHandler(this@MindMapFragment)) }

        CommonEventHandler.register(NodeImageChangedEvent::class.java, this)
            .addListener { it?.let(NodeImageChangedHandler(this@MindMapFragment)) }

        CommonEventHandler.register(NodeImageOpenEvent::class.java, this)
            .addListener { it?.let(NodeImageOpenHandler(this@MindMapFragment)) }

        CommonEventHandler.register(ExportImageFinish::class.java, this)
            .addListener { it?.let(ExportImageHandler(this@MindMapFragment)) }

        requireView().findViewById<View>(R.id.view_layer)
            ?.setOnTouchListener(MindMapTouchListener.INSTANCE)

        MindMapAnalytics.trackEvent(this, "show") {
            it.category = "mindmap"
        }

        // Waits one second after view creation. The gift dialog appears only while the trial is in
        // use and the app-wide flag is unset, and the flag is set right after showing, so it
        // appears at most once.
        lifecycleScope.launch {
            delay(1000)
            if (isMindMapTrialInUse() && !AccountPrefs.getBoolean(
                    Evernote.getAppContext(),
                    "welfare_shown_key",
                    false
                )
            ) {
                if (isOutlineMode) {
                    Tracker.trackEvent("mindmap_outline", "newuser_gift", "show", null)
                } else {
                    Tracker.trackEvent("mindmap_editor", "newuser_gift", "show", null)
                }
                MindMapWelfareDialog().apply {
                    setOnStopCallback(NewUserGiftClickAction(this@MindMapFragment))
                }.show(parentFragmentManager, "MindMapWelfareDialog")
                AccountPrefs.putBoolean(Evernote.getAppContext(), "welfare_shown_key", true)
            }
        }
    }

    /**
     * Saving first ends editing in the page, and the save proceeds from the callback. When the
     * composer is not a RichTextComposerCe, nothing happens.
     */
    override fun handleSave() {
        (richTextComposer as? RichTextComposerCe)?.cancelEditing {
            onSaveClicked(it)
        }
    }

    /**
     * Hides the mind map bottom bar after the base class leaves edit mode.
     */
    override fun exitEditMode() {
        super.exitEditMode()
        view?.findViewById<FrameLayout>(R.id.mindmap_bottom_bar)?.isVisible = false
    }

    /**
     * The toolbars swap at once. Dismissing the node and link menus waits 100 ms and then posts
     * each to the main thread.
     */
    override fun onRemarkEditingChanged(event: NodeRemarkEditing) {
        super.onRemarkEditingChanged(event)
        if (event.status) {
            lifecycleScope.launch {
                delay(100)
                MiscUtils.runOnMainThread {
                    MindMapNodeClickMenuController.dismissNodeMenu()
                }
                MiscUtils.runOnMainThread {
                    LinkMenuManager.dismissShowingLinkMenu()
                }
            }

            mindMapToolBar.view.isVisible = false
            remarkToolBar.view.isVisible = true
        } else {
            mindMapToolBar.view.isVisible = true
            remarkToolBar.view.isVisible = false
        }
    }

    /**
     * modeReady is set before the forced switch, so mode values reported from here on are handled
     * by onMindMapModeValue.
     */
    override fun onAfterLoad() {
        modeReady = true
        switchToMindMap()
    }

    /**
     * Clears the toolbar's link event when the note is cleared.
     */
    override fun onClearNote() {
        mindMapToolBar.clearLinkEvent()
    }

    /**
     * Font controls are disabled only for node id "1" and enabled for every other id. The update
     * runs on the main dispatcher.
     */
    override fun onNodeChanged(event: NodeChangedEvent) {
        lifecycleScope.launch(Dispatchers.Main) {
            (mindMapToolBar.findView(R.id.font_container) as MMFontStyleView).setControlsEnabled(event.id != "1")
        }
    }

    override fun onAttachmentsChanged(identifiers: List<String>) {
        if (Logger.isLoggable(Log.WARN, null)) {
            Logger.log(Log.WARN, null, null, "【MindMapFragment】【clearFocusAndActiveThreads】: Not yet implemented")
        }
    }

}
