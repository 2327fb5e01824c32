/*
 * Hosts the AI chat screen: it inflates the chat layout, gets five ViewModels from one factory and
 * turns their LiveData into view updates through observer objects registered in onCreate. User
 * input flows from the text box, the bottom grid menu, the target dialog and chat-item actions
 * into TalkAIViewModel calls such as sendTextMessage, sendEvent, sendNote and sendMaterial. The
 * activity state shared across methods is binding, chatAdapter, the lazily resolved plugin
 * fragment and the keyboardVisible flag. Keyboard detection, auto-scrolling, paging older records
 * and the plugin drawer all rely on views and listeners wired in onCreate, so binding must be set
 * there before any of them runs.
 */
package com.obnevio.ai.talk

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.state.ChatItemType
import com.evernote.TrackerService
import com.evernote.android.ce.formdialogrequest.AppInitHelper as TalkServiceLocator
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.evernote.util.AccountUtils
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.chat.databinding.TalkaiActivityChatBinding
import com.obnevio.ai.talk.dialog.TalkAiTargetDialog
import com.obnevio.ai.talk.fragment.TalkAiAddMaterialFragment
import com.obnevio.ai.talk.fragment.TalkAiAddNoteFragment
import com.obnevio.ai.talk.fragment.TalkAiMoreMenu
import com.obnevio.ai.talk.fragment.TalkAiNotePluginFragment
import com.obnevio.ai.talk.model.TalkAIChatItem
import com.obnevio.ai.talk.session.CmdEvent
import com.obnevio.ai.talk.session.CreateNewSessionMeta
import com.obnevio.ai.talk.session.Event
import com.obnevio.ai.talk.session.ObjectEvent
import com.obnevio.ai.talk.session.PresetQuestionEvent
import com.obnevio.ai.talk.ui.TalkAIChatAdapter
import com.obnevio.ai.talk.vm.isNetworkAvailable
import com.obnevio.ai.talk.vm.showNetUnavailable
import com.obnevio.ai.talk.vm.TalkAINotebookViewModel
import com.obnevio.ai.talk.vm.TalkAiGrantViewModel
import com.obnevio.ai.talk.vm.TalkAiMaterialViewModel
import com.obnevio.ai.talk.vm.TalkAiNoteViewModel
import com.obnevio.library.LibraryActivity
import com.evernote.util.KeyboardUtils
import logging3.Timber as Logger
import bottommenu.BottomMenuAdapter as InputMenuAdapter

class TalkAIActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Looks the fragment up by its tag first, so after the activity is recreated the restored
     * instance is reused rather than a second one being built; the renamed JVM getter keeps the
     * property's accessor from clashing with the explicit getPluginFragment().
     */
    @get:JvmName("pluginFragmentInstance")
    private val pluginFragment: TalkAiNotePluginFragment by lazy {
        if (supportFragmentManager.findFragmentByTag("TalkAiNotePluginFragment") != null) {
            supportFragmentManager.findFragmentByTag("TalkAiNotePluginFragment") as TalkAiNotePluginFragment
        } else {
            TalkAiNotePluginFragment()
        }
    }

    private val rootView by lazy { findViewById<View>(android.R.id.content) }
    /**
     * Pivot type 1 with 0.5 on both axes spins around the view's own center; a repeat count of -1
     * makes one 1000 ms turn repeat until the animation is cancelled.
     */
    private val rotateAnimation = RotateAnimation(0f, 360f, 1, 0.5f, 1, 0.5f).apply {
        duration = 1000L
        repeatCount = -1
    }

    internal lateinit var viewModel: TalkAIViewModel
    private lateinit var trackService: TrackerService
    internal lateinit var grantViewModel: TalkAiGrantViewModel
    private lateinit var materialViewModel: TalkAiMaterialViewModel
    private lateinit var noteViewModel: TalkAiNoteViewModel
    private lateinit var notebookViewModel: TalkAINotebookViewModel
    internal var binding: TalkaiActivityChatBinding? = null
    private var chatAdapter: TalkAIChatAdapter? = null

    fun onNewSessionClick(view: View?) {
        viewModel.newSession()
    }

    /**
     * Last keyboard state seen by onKeyboardVisibilityChanged, so its work runs once per
     * hidden-to-shown change and not on every layout pass.
     */
    private var keyboardVisible = false

    /**
     * Called from the global layout listener added at the end of onCreate. The keyboard height is
     * the gap between the root height and the visible frame bottom: with a 2000 px root and
     * r.bottom at 1400, the gap is 600, above the 300 px threshold, so the keyboard counts as
     * shown.
     */
    private fun onKeyboardVisibilityChanged() {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val screenHeight = rootView.rootView.height
        val keypadHeight = screenHeight - r.bottom

        // 判断键盘是否显示，通常大于屏幕高度的15%
        if (keypadHeight > screenHeight * 0.15) {

            // Only on the first pass after the keyboard appears: scroll to the newest message if
            // the text box has focus, and collapse the grid menu so the two panels are not open
            // together.
            if (!keyboardVisible) {
                keyboardVisible = true
                // 在键盘弹出时执行操作
                if (binding?.etInput?.hasFocus() == true) {
                    scrollToBottom()
                }
                setInputVisible(false)
            }
        } else {
            if (keyboardVisible) {
                keyboardVisible = false
            }
        }
    }


    /**
     * Handles the insets in a coroutine on the lifecycle scope and returns the same insets object
     * to the caller without consuming it.
     */
    fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        lifecycleScope.launch { windowInsetsChanged(insets, viewModel) }

        return insets
    }

    /**
     * 滚动到最新的一条
     */
    fun scrollToLatest() {
        // With no adapter or an empty list the target position works out to -1.
        binding?.rvChat?.scrollToPosition((chatAdapter?.itemCount ?: 0) - 1)
    }

    /***
     * 点击Banner
     */
    fun onAccountBannerClick(view: View) {
        refreshAccountBanner()
    }

    fun onToggleClick(view: View) {
        // A null value counts as off, so the first tap turns deep thinking on.
        val isSwitchOn = viewModel.getDeepThinkValue().value
        viewModel.setDeepThink(!(isSwitchOn ?: false))
    }

    /***
     * 更多功能menu
     */
    fun onMoreMenuItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Each of the three branches opens its own input path and logs a tracker event; an id
        // matching none of them still falls through to the grid menu being collapsed at the end.
        val menuId = id.toInt()
        if (menuId == R.id.bottom_menu_note) {
            // add note
            val dialog = TalkAiAddNoteFragment()
            dialog.show(supportFragmentManager, "TalkAIAddNoteFragment")
            // 埋点
            TalkServiceLocator.trackerService.trackEvent(
                "yx_ai_assistant",
                "Input_more_note",
                "select_note"
            )
            Logger.d { "trackEvent: Input_more_note, select_note" }
        } else if (menuId == R.id.bottom_menu_material) {
            // add file
            val dialog = TalkAiAddMaterialFragment()
            dialog.show(
                supportFragmentManager,
                "TalkAiAddMaterialFragment"
            )
            // 埋点
            TalkServiceLocator.trackerService.trackEvent(
                "yx_ai_assistant",
                "Input_more_material_library",
                "select_file"
            )
            Logger.d { "trackEvent: Input_more_material_library, select_file" }
        } else if (menuId == R.id.bottom_menu_link) {
            // add link
            binding?.etInput?.requestFocus()
            // Focus is requested first so currentFocus is the text box; if nothing holds focus the
            // keyboard is not shown.
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            currentFocus?.let {
                imm.showSoftInput(it, 0)
            }
            // 埋点
            TalkServiceLocator.trackerService.trackEvent(
                "yx_ai_assistant",
                "Input_more_link",
                "link"
            )
            Logger.d { "trackEvent: Input_more_link, link" }
        }

        setInputVisible(false)
    }


    /***
     * 打开目标选择对话框
     */
    fun showTargetDialog(view: View) {
        // Target value 0 is the network mode, the same value refreshQueryHint tests, so the dialog
        // marks the network option as selected exactly when the hint shows the network text.
        val value = viewModel.getTargetValue().value
        val fm = supportFragmentManager
        val usePlugin = GrantStatusUpdater(this, value)
        val useModel = ClearCurrentTargetAction(this, value)
        val dialog = TalkAiTargetDialog()
        dialog.networkSelected = value == 0
        dialog.onSecondOptionSelected = usePlugin
        dialog.onFirstOptionSelected = useModel
        dialog.show(fm, "TalkAiTargetDialog")
    }

    /***
     * 底部会话按钮点击（停止和发送）
     */
    fun onSendButtonClick(view: View) {
        // The same button stops a running session or sends a new message, depending on the
        // session-active flag.
        if (viewModel.getSessionActive().value == true) {
            trackService.trackEvent(
                "yx_ai_assistant",
                "Input_stop",
                "stop"
            )
            viewModel.stopSession()
        } else {

            trackService.trackEvent("yx_ai_assistant", "Input_request", "request")
            KeyboardUtils.hideKeyboard(this)
            val curText = binding?.etInput?.getText()
            val flag = viewModel.sendTextMessage(curText.toString())
            // The text box is cleared and its hint refreshed only when the ViewModel accepts the
            // message, so rejected text stays for the user to retry.
            if (flag) {
                binding?.etInput?.setText("")
                refreshQueryHint()
            }
        }
    }

    /**
     * 将资料添加到会话输入框中
     */
    fun addMaterialToChat() {
        // Nothing is sent when no material has been selected in the material ViewModel.
        val material = materialViewModel.selectedMaterial
        material?.let {
            Logger.d { "addMaterialToChat material = $it" }
            viewModel.sendMaterial(it)
        }
    }

    /**
     * 将笔记添加到会话输入框中
     */
    fun addNoteToChat() {
        // Same pattern as addMaterialToChat, reading the note selected in the note ViewModel.
        val note = noteViewModel.selectedNote
        note?.let {
            Logger.d { "addNoteToChat note = $it" }
            viewModel.sendNote(note)
        }
    }

    fun getChatAdapter(): TalkAIChatAdapter? {
        return chatAdapter
    }

    fun getGrantViewModel(): TalkAiGrantViewModel {
        return grantViewModel
    }

    fun getNotebookViewModel(): TalkAINotebookViewModel {
        return notebookViewModel
    }

    fun getPluginFragment(): TalkAiNotePluginFragment {
        return pluginFragment
    }

    fun getViewModel(): TalkAIViewModel {
        return viewModel
    }

    fun getBinding(): TalkaiActivityChatBinding? {
        return binding
    }

    fun isInputVisible(): Boolean {
        return isInputVisibleNow()
    }

    fun isEndDrawerOpen(): Boolean {
        return (binding?.drawerLayout?.isDrawerOpen(GravityCompat.END) ?: false)
    }

    fun onChatItemOperate(item: TalkAIChatItem, view: Int) {
        // Regenerate: the question with the same chatID is looked up before deleteChatItem runs,
        // because that delete removes the items sharing the chatID from the list read here.
        if (view == R.id.iv_operate_regenerate) {
            val latest = item.chatID
            val query = viewModel.chatItemsLiveData().value?.firstOrNull {
                it.chatID == latest && it.type == ChatItemType.QUESTION
            }

            viewModel.prepareRegenerate(item.chatID)
            viewModel.deleteChatItem(item.chatID)

            // Only the first content entry of the saved question is re-sent; a question with no
            // content or none found sends nothing, though the old items are already deleted.
            query?.content?.let { content ->
                content.firstOrNull()?.let {
                    viewModel.sendEvent(it)
                }
            }
        } else if (view == R.id.iv_operate_generate_note) {
            viewModel.generateNoteFromItem(item)
        }
    }

    /***
     * 清空会话历史
     */
    fun onRecordsCleared() {
        Logger.d { "onRecordsCleared" }
        // clearRecords is called from a coroutine on the activity's lifecycle scope.
        lifecycleScope.launch { viewModel.clearRecords() }
    }

    /***
     * 刷新查询提示
     */
    fun onQueryHintRefresh() {
        refreshQueryHint()
    }

    fun onScrollToBottom() {
        scrollToBottom()
    }

    fun applyInputVisible(isVisible: Boolean) {
        setInputVisible(isVisible)
    }

    private fun isInputVisibleNow(): Boolean {
        // The grid menu's visibility is the only record of whether the input menu is open.
        return binding?.gridMenu?.visibility == View.VISIBLE
    }

    private fun scrollToBottom() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "scrollToBottom")
        }
        // Posting to the RecyclerView defers the scroll until after the pending layout, so a
        // just-inserted item is already counted by the adapter.
        binding?.rvChat?.post {
            scrollToLatest()
        }
    }

    private fun refreshQueryHint() {
        binding?.etInput?.let { input ->
            input.hint = getString(if (viewModel.getTargetValue().value == 0) R.string.talkai_network_hint else R.string.talkai_query_hint)
        }
    }

    private fun refreshAccountBanner() {
        // The account service is cast to the concrete implementation to reach showAgreement; the
        // callback handed to it hides the banner.
        val accountService = TalkServiceLocator.accountService as com.obnevio.ai.talk.service.TalkServiceImpl
        accountService.showAgreement(this@TalkAIActivity) {
            binding?.accountBanner?.visibility = View.GONE
        }
    }

    private fun setInputVisible(isVisible: Boolean) {
        binding?.gridMenu?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun loadHistory() {
        viewModel.loadLastRecords()
    }

    fun refreshData() {
        viewModel.generateNote()
    }

    fun handleEvent(it: Event) {
        // Object events branch on meta.objectType; object types other than NOTE and MATERIAL do
        // nothing here.
        if (it is ObjectEvent) {
            when (it.meta.objectType) {
                "NOTE" -> {
                    TalkServiceLocator.trackerService.trackEvent(
                        "yx_ai_assistant",
                        "result_panel",
                        "note_click"
                    )
                    Logger.d { "trackEvent: result_panel, note_click" }
                    val guid = it.meta.guid
                    if (guid != null) {
                        // For a deleted note the not-found string goes to navigationService.x and
                        // the method returns before navigationService.w is called with the guid.
                        val noteNotFound = TalkServiceLocator.noteService.isNoteDeleted(guid)
                        if (noteNotFound) {
                            TalkServiceLocator.navigationService.x(getString(R.string.talkai_note_notfound))
                            return
                        }
                        TalkServiceLocator.navigationService.w(this, it.meta.guid)
                    }
                }

                "MATERIAL" -> {
                    // The text minus its last dot-suffix becomes the library search keyword:
                    // "report.pdf" gives "report", and text without a dot is used whole.
                    var text = it.text
                    text?.let { keyword ->
                        val index = keyword.substringBeforeLast(".")
                        val intent = Intent()
                        intent.putExtra("SEARCH_KEYWORD", index)
                        intent.setClass(this, LibraryActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        } else if (it is PresetQuestionEvent) {
            // Preset questions with a non-empty url open that url in WebActivity; the rest are
            // sent to the chat like any other event.
            if ((it.meta.url?.isNotEmpty() == true) && it.meta.url != null) {
                val uri = Uri.parse(it.meta.url)
                val intent = WebActivity.createWebIntent(
                    this,
                    uri
                )
                intent.putExtra("EXTRA_COVER_STATUS_BAR", false)
                try {
                    startActivity(intent)
                } catch (t: Throwable) {
                }
            } else {
                viewModel.sendEvent(it)
            }
        } else if (it is CmdEvent && it.meta is CreateNewSessionMeta) {
            viewModel.newSession()
        } else {
            viewModel.sendEvent(it)
        }

    }

    fun openPluginSelector() {
        val app = TalkServiceLocator.app
        // The drawer is not opened without a network connection; the user sees the unavailable
        // message instead.
        if (!isNetworkAvailable(app)) {
            showNetUnavailable()
            return
        }
        binding?.drawerLayout?.openDrawer(GravityCompat.END)
        KeyboardUtils.hideKeyboard(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.nav_menu -> {
                TalkAiMoreMenu.showMoreMenu(this, view)
            }

            R.id.container_plugin -> {
                openPluginSelector()
                // 埋点
                TalkServiceLocator.trackerService.trackEvent(
                    "yx_ai_assistant",
                    "click_plugin",
                    "open_selectplugin"
                )
                Logger.d { "trackEvent: click_plugin, open_selectplugin" }
            }

            R.id.input_menu -> {
                // Toggles the grid menu and hides the keyboard so the menu and the keyboard do not
                // cover the input together.
                val isShow = isInputVisibleNow()
                setInputVisible(!isShow)
                KeyboardUtils.hideKeyboard(this)
                // 埋点
                TalkServiceLocator.trackerService.trackEvent(
                    "yx_ai_assistant",
                    "Input_more",
                    "open_more"
                )
                Logger.d { "trackEvent: Input_more, open_more" }
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to portrait; tablets keep free rotation.
        if (!DisplayUtils.isTablet()) {
            this.setRequestedOrientation(1)
        }
        binding = TalkaiActivityChatBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // The banner and login icon show when the user is not logged in or has not agreed to the
        // AI disclaimer, and both open the same agreement flow.
        val shouldShowLogin =
            !AccountUtils.accountManager().isLoggedIn() || !AiFeatureGate.isAiDisclaimerAgreed()
        binding?.accountBanner?.visibility =
            if (shouldShowLogin) View.VISIBLE else View.GONE
        binding?.ivAccountLogin?.visibility =
            if (shouldShowLogin) View.VISIBLE else View.GONE
        if (shouldShowLogin) {
            refreshAccountBanner()
            binding?.accountBanner?.setOnClickListener { view -> onAccountBannerClick(view) }
            binding?.ivAccountLogin?.setOnClickListener { view -> onAccountBannerClick(view) }
        }

        // 更新状态栏
        StatusBarUtils.setStatusBarColor(
            this,
            resources.getColor(R.color.white)
        )
        // ViewModel
        val factory = ViewModelProvider.AndroidViewModelFactory(application)
        // All ViewModels come from ViewModelProvider bound to this activity, so they survive
        // configuration changes, and they are set here before any observer or click listener below
        // can touch them.
        trackService = TalkServiceLocator.trackerService
        viewModel = ViewModelProvider(this, factory).get(TalkAIViewModel::class.java)
        grantViewModel = ViewModelProvider(this, factory).get(TalkAiGrantViewModel::class.java)
        materialViewModel = ViewModelProvider(this, factory).get(TalkAiMaterialViewModel::class.java)
        noteViewModel = ViewModelProvider(this, factory).get(TalkAiNoteViewModel::class.java)
        notebookViewModel = ViewModelProvider(this, factory).get(TalkAINotebookViewModel::class.java)

        // Notebook results requested here arrive through notebookViewModel.results, which
        // GrantNotebookHandler observes further down.
        notebookViewModel.requestRes()

        binding?.navMenu?.setOnClickListener(this)
        binding?.ivNewSession?.setOnClickListener { view -> onNewSessionClick(view) }
        binding?.ivSend?.setOnClickListener { view -> onSendButtonClick(view) }
        binding?.ivSwitch?.setOnClickListener { view -> onToggleClick(view) }
        binding?.etInput?.addTextChangedListener(
            InputWatcher(this)
        )
        viewModel.getInputEnabled().observe(
            this,
            Observer(SendButtonEnabler(this))
        )
        grantViewModel.grantState.observe(
            this,
            Observer(GrantStateObserver(this))
        )


        viewModel.getSessionActive().observe(
            this,
            Observer(SendStopIconUpdater(this))
        )
        viewModel.getLoadingState().observe(
            this,
            Observer(LoadingVisibilityHandler(this))
        )
        grantViewModel.progressDesc.observe(
            this,
            Observer(ChatTextUpdater(this))
        )

        ViewCompat.setOnApplyWindowInsetsListener(window.decorView, TalkAIInsetsListener(this))

        chatAdapter = TalkAIChatAdapter(
            this,
            lifecycleScope,
            ChatItemClickHandler(this),
            EventForwarder(this),
            ActivityUpdateAction(this)
        )

        binding?.rvChat?.let {
            // stackFromEnd keeps a short history pinned to the bottom of the list, next to the
            // input box.
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false).apply {
                this.stackFromEnd = true
            }
            it.adapter = chatAdapter
            // Item animations are turned off for the list.
            it.itemAnimator = null
        }

        binding?.rvChat?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

                // Older records are requested on every scroll event while one of the first five
                // items is visible, so the ViewModel gets repeated calls during one scroll near
                // the top.
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                if (firstVisibleItemPosition < 5) {
                    viewModel.loadMoreRecords()
                }
            }
        })

        chatAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                super.onItemRangeChanged(positionStart, itemCount, payload)
                val mItemCount = chatAdapter?.itemCount
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                val layoutManager = binding?.rvChat?.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                // Scrolls only when the insert starts at the last position, which is true for a
                // single appended item: with 10 items after insertion, positionStart 9 passes.
                // Appending two items gives 11 items and positionStart 9, which does not pass.
                // Without an adapter the threshold becomes 0.
                if (positionStart >= (chatAdapter?.itemCount ?: 1) - 1) {
                    onScrollToBottom()
                }
            }
        })

        viewModel.chatItemsLiveData().observe(
            this,
            Observer(ChatListUpdateHandler(this))
        )

        binding?.drawerLayout?.addDrawerListener(
            DrawerListener(this)
        )

        // Hands the watermark layout a check built on the chat list to decide when a pull is
        // allowed; a swipe down runs TalkAiSettingsAction.
        binding?.let { chatBinding ->
            chatBinding.rvChat?.let { recyclerView ->
                chatBinding.watermarkLayout?.pullTrigger = ScrollTopEmptyCheck(recyclerView)
            }
        }
        binding?.watermarkLayout?.onSwipeDown = TalkAiSettingsAction(this)

        binding?.gridMenu?.let {
            it.adapter = InputMenuAdapter(this)
        }
        binding?.gridMenu?.setOnItemClickListener { parent, view, position, id ->
            onMoreMenuItemClick(parent, view, position, id)
        }

        // 设置点击事件
        binding?.containerPlugin?.setOnClickListener(this)
        binding?.inputMenu?.setOnClickListener(this)

        viewModel.getPendingState().observe(
            this,
            Observer(TalkAiImeVisibilityHandler(this))
        )

        materialViewModel.materialLiveData.observe(
            this,
            Observer(TalkAiMaterialSyncHandler(this))
        )

        materialViewModel.syncStateLiveData.observe(
            this,
            Observer(TalkAiSyncStateHandler(this))
        )

        noteViewModel.noteLiveData.observe(
            this,
            Observer(NoteInfoDirtyHandler(this))
        )

        noteViewModel.syncStateLiveData.observe(
            this,
            Observer(NoteSyncStateHandler(this))
        )

        notebookViewModel.results.observe(
            this,
            Observer(GrantNotebookHandler(this))
        )

        // Session events are collected only while the activity is at least started; grant refresh
        // runs once the activity is resumed.
        lifecycleScope.launchWhenStarted { SessionEventCollectorCoroutine.collectSessionEvents(this@TalkAIActivity) }

        lifecycleScope.launchWhenResumed { GrantRefreshCoroutine.refresh(this@TalkAIActivity) }

        grantViewModel.grantState.observe(
            this,
            Observer(TalkAiGrantStatusLogger)
        )

        grantViewModel.grantSuccess.observe(
            this,
            Observer(GrantDialogObserver)
        )

        viewModel.getTargetValue().observe(
            this,
            Observer(TalkAiNetworkModeHandler(this))
        )

        viewModel.getDeepThinkValue().observe(
            this,
            Observer(TalkAiDeepThinkHandler(this))
        )

        binding?.llTarget?.setOnClickListener { view -> showTargetDialog(view) }
        binding?.llSwitch?.setOnClickListener { view -> onToggleClick(view) }



        // Grant opening and initial data loading come after every observer is registered, so their
        // first results reach the UI.
        TalkAiGrantViewModel.tryOpenGrant(grantViewModel)
        viewModel.loadInitialData()

        // The isAdded check together with the lazy tag lookup keeps a restored fragment from being
        // added to fl_plugin twice; commitNow adds it at once so the callbacks below are set on an
        // attached fragment.
        if (!pluginFragment.isAdded) {
            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.fl_plugin,
                    pluginFragment,
                    "TalkAiNotePluginFragment"
                )
                .commitNowAllowingStateLoss()
        }
        pluginFragment.setOnStateChanged(GestureLockHandler(this))
        pluginFragment.setRefreshCallback(CloseDrawerAction(this))

        // This listener drives the keyboard detection on every global layout pass for the
        // activity's lifetime.
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            onKeyboardVisibilityChanged()
        }

    }

    override fun onDestroy() {
        // Grant progress polling is stopped before the activity is torn down; the close event is
        // tracked after super.onDestroy().
        grantViewModel.stopPollGrantProgress("TalkAIActivity onDestroy")
        super.onDestroy()
        trackService.trackEvent("yx_ai_assistant", "click_entry_close", "bottom_navigation_ai")
    }

    companion object {
        /** The root view's insets, as TalkAIInsetsListener hands them over. */
        @JvmStatic
        fun applyRootViewInsets(activity: TalkAIActivity, view: View, insets: WindowInsetsCompat) {
            activity.onApplyWindowInsets(view, insets)
        }
    }
}
