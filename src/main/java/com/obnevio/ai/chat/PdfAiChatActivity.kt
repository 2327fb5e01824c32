/*
 * Runs a chat screen where the user asks questions about a parsed PDF or Word resource and reads
 * the answers in a RecyclerView. onCreate restores or starts the chat list, wires listeners and
 * LiveData observers on PdfAiChatViewModel and, when online with resource info, adds an ANALYZING
 * placeholder and starts the parse. Results come back through the companion's static handlers:
 * onParseResult swaps the latest placeholder for the answer, onResultState rewrites it into an
 * error and decides whether more questions are allowed, and onParseDone re-enables input. chatList
 * is shared with the adapter through setChatData, while canAskQuestion, needPayment and
 * pageLimitReached gate sending and payment handling.
 */
package com.obnevio.ai.chat

import android.graphics.Rect
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.status2.QaStage
import app.status2.ResultCode
import com.obnevio.rxbus.RxBus as EventBusHolder
import callback.ActionRunnable
import com.evernote.Evernote
import com.evernote.android.multishotcamera.magic.MultiTargetClickListener
import com.evernote.android.multishotcamera.magic.fragment.FragmentActionClickListener
import com.evernote.android.multishotcamera.magic.fragment.FragmentRoutingClickListener
import com.evernote.payment.PaymentResult
import com.evernote.task.ui.presenter.SwitchConsumer2
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.LiveDataObserverDispatcher
import com.evernote.ui.ViewClickHandler
import com.evernote.ui.expungeuser.activity.MultiSourceObserver
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.long_image.qrcode.RouterObserver
import com.evernote.ui.long_image.qrcode.SelectorObserver
import com.evernote.ui.long_image.signature.ConsumerAdapter
import com.evernote.ui.note.nativehistory.DispatchClickListener
import com.evernote.util.KeyboardUtils
import com.evernote.util.StatusBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.chat.bean.AiChatItem
import com.obnevio.ai.chat.bean.AiRequestLimit
import com.obnevio.ai.chat.http.AiChatClient
import com.obnevio.ai.chat.model.AIParseInfoModel
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.paywall.dialog.PayWallFeature
import com.obnevio.rxbus.RxBusSubscribe
import app.auth.ClickThrottle
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.ui.keyboard.KeyboardVisibilityListener
import kotlin.jvm.internal.Ref.IntRef as y_2
import loadingdialog.LoadingDialog
import logging3.Timber as Logger
import device.DeviceInfo

import java.util.ArrayList

/**
 * Implements View.OnClickListener only for the cancel button; the other views get listener objects
 * that are built around this activity.
 */
class PdfAiChatActivity : BetterFragmentActivity(), View.OnClickListener {

    companion object {

        /**
         * Passed as the payload to notifyItemChanged in onParseResult, so the adapter gets a
         * partial-update call instead of a plain full rebind.
         */
        const val DEFAULT_FLAG = 0

        @JvmStatic
        fun onSendClick(activity: PdfAiChatActivity, view: View?) {
            activity.sendCurrentInput()
        }

        @JvmStatic
        fun onRootClick(activity: PdfAiChatActivity, view: View?) {
            // Tapping the background dismisses the soft keyboard for the question field.
            activity.hideKeyboard()
        }

        @JvmStatic
        fun onParseDone(activity: PdfAiChatActivity, done: Boolean?) {
            // Input is re-enabled only if the last result state still allows asking and done is
            // true; false leaves the field as it is, because disabling happens in sendQuestion and
            // onCreate. done must not be null.
            if (activity.canAskQuestion) {
                if (done!!) {
                    activity.setInputEnabled(done)
                }
            }
        }

        /**
         * The remaining free requests (free tier only): shown in the subtitle once loaded; -1 means
         * not loaded yet.
         */
        @JvmStatic
        fun onValidCountChanged(activity: PdfAiChatActivity, count: Int?) {
            // A null or negative count, such as -1 before loading, leaves the subtitle unchanged.
            if (count == null || count < 0) {
                return
            }
            // The count is formatted as text into the string resource, so 3 becomes "3". In
            // onCreate the subtitle is hidden when commercial mode is on.
            activity.findViewById<TextView>(R.id.tv_sub_title)?.text =
                activity.getString(R.string.amsc_pdf_ai_experience_count, count.toString())
        }

        @JvmStatic
        fun onCopyClick(activity: PdfAiChatActivity, view: View) {
            activity.logEvent("click_copy")
            // Only views whose tag holds an AiChatItem are copied; any other tag does nothing
            // apart from the logged event.
            if (view.tag is AiChatItem) {
                val chatItem = view.tag as AiChatItem
                // Strips the <a> and </a> markers so the clipboard gets plain text. For example,
                // "see <a>page 2</a>" becomes "see page 2". The toast reports the boolean that
                // copyToClipboard returns.
                if (DisplayUtils.copyToClipboard(view.context, chatItem.summary.replace("<a>", "").replace("</a>", ""))) {
                    ToastUtils.show(R.string.txt_copy_success)
                } else {
                    ToastUtils.show(R.string.ocr_toast_copy_fail)
                }
            }
        }

        @JvmStatic
        fun scrollToLastItem(activity: PdfAiChatActivity) {
            val recyclerView = activity.findViewById<RecyclerView>(R.id.pdf_ai_rv)
            // Direction 1 means downward, so nothing happens when the list is already at its end,
            // which avoids a pointless animation.
            if (recyclerView != null && recyclerView.canScrollVertically(1)) {
                val itemCount = activity.adapter?.itemCount ?: 0
                activity.findViewById<RecyclerView>(R.id.pdf_ai_rv)?.smoothScrollToPosition(itemCount - 1)
            }
        }

        @JvmStatic
        fun onSaveNoteClicked(activity: PdfAiChatActivity, view: View?) {
            // Does nothing when there is no parseInfo. A dialog that is already showing is reused
            // instead of stacking a second one, but saveAiToNote is still called on every click.
            activity.parseInfo?.let {
                if (activity.savingDialog == null || !activity.savingDialog!!.isShowing) {
                    val builder = LoadingDialog.Builder(activity)
                    builder.isCanceledOnTouchOutside = true
                    builder.isCancelable = true
                    builder.message = activity.resources.getString(R.string.saving_note)
                    activity.savingDialog = builder.build()
                    activity.savingDialog?.show()
                }
                // SaveNoteCallback receives the outcome of the save; the whole chatList is passed
                // along with the resource's note fields.
                activity.viewModel.saveAiToNote(activity.chatList, it.nameRes, it.noteGuid, it.noteName, it.velviTraId,
                    SaveNoteCallback(activity))
            }
        }

        @JvmStatic
        fun onParseResult(activity: PdfAiChatActivity, aiChatItem: AiChatItem?) {
            // Null items are only logged and then ignored.
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_AI: handleParseResult aiChatItem = $aiChatItem")
            }
            aiChatItem?.let { item ->
                if (!activity.chatList.isEmpty()) {
                    var remove: AiChatItem? = null
                    // Walks backwards from the end so that only the most recent ANALYZING
                    // placeholder is removed. For example, [question, ANALYZING] with answer A
                    // becomes [question, A].
                    val iterator = activity.chatList.listIterator(activity.chatList.size)
                    while (iterator.hasPrevious()) {
                        val chatItem = iterator.previous()
                        if (chatItem.type == QaStage.ANALYZING) {
                            remove = chatItem
                            break
                        }
                    }
                    remove?.let {
                        activity.chatList.remove(it)
                    }
                }

                // contains and indexOf rely on AiChatItem equality. An item already in the list is
                // refreshed in place with a payload, while a new item is appended and the whole
                // list is pushed to the adapter.
                if (!activity.chatList.contains(item)) {
                    activity.chatList.add(item)
                    activity.adapter?.setChatData(activity.chatList)
                    activity.logEvent("accept_answer_success")
                } else {
                    val needUpdate = activity.chatList.indexOf(item)
                    if (needUpdate >= 0) {
                        activity.adapter?.notifyItemChanged(needUpdate, DEFAULT_FLAG)
                    } else {
                        activity.adapter?.setChatData(activity.chatList)
                    }
                }
                // The scroll is skipped while the user is dragging the list.
                activity.scrollRvToBottom()
            }
        }

        @JvmStatic
        fun onResultState(activity: PdfAiChatActivity, resultCode: ResultCode) {
            // Reuses the latest ANALYZING placeholder, or the first item if there is none, and
            // turns it into a QUESTION-type entry that carries the error text. canAsk starts as
            // true, and the cases that should stop further questions set it to false.
            var remove: AiChatItem? = null
            val iterator = activity.chatList.listIterator(activity.chatList.size)
            while (iterator.hasPrevious()) {
                val chatItem = iterator.previous()
                if (chatItem.type == QaStage.ANALYZING) {
                    remove = chatItem
                    break
                }
            }
            val item = remove ?: activity.chatList.getOrNull(0)
            item?.type = QaStage.QUESTION
            var canAsk = true
            when (resultCode) {
                ResultCode.EXCEED_REQUEST_LIMIT -> {
                    // When commercial mode is on, quota exhaustion opens the paywall and sets
                    // needPayment, so sendQuestion shows the paywall instead of sending.
                    // canAskQuestion stays true, and the early return skips the assignment at the
                    // end.
                    if (AiPaywallRemindManager.isCommercialEnabled()) {
                        item?.summary = activity.getString(R.string.pdf_ai_error_tip_experiences_quota)
                        activity.needPayment = true
                        activity.showPaywall()
                        activity.canAskQuestion = true
                        activity.adapter?.notifyDataSetChanged()
                        return
                    }
                    item?.summary = activity.getString(R.string.pdf_ai_error_tip_experiences_quota)
                    canAsk = false
                }

                ResultCode.EXCEED_HIGH_RISK_REQUEST_LIMIT -> {
                    item?.summary = activity.getString(R.string.task_ai_server_error_tomorrow_try_again)
                    canAsk = false
                }

                ResultCode.PAGE_LIMIT_EXCEEDED -> {
                    item?.summary = activity.getString(R.string.pdf_ai_error_tip_size_or_page)
                    // Setting pageLimitReached makes a successful payment in onPaymentResult
                    // finish the activity instead of re-enabling input.
                    AiPayWallHelper.showAiFilePageExceedLimitPayWall(activity, activity.supportFragmentManager)
                    activity.pageLimitReached = true
                    canAsk = false
                }

                ResultCode.CHARACTER_LIMIT_EXCEEDED -> {
                    item?.summary = activity.getString(R.string.pdf_ai_error_tip_character)
                    canAsk = false
                }

                ResultCode.AUDIT_FAILED -> {
                    // AUDIT_FAILED and SUMMARY_EMPTY leave canAsk true, so the user can still try
                    // another question.
                    item?.summary = activity.getString(R.string.pdf_ai_error_tip_sensitive_content)
                }

                ResultCode.SUMMARY_EMPTY -> {
                    item?.summary = activity.getString(R.string.pdf_ai_error_tip_no_feedback)
                }

                ResultCode.SIMPLE_FILE_ERROR -> {
                    item?.summary = activity.getString(R.string.pdf_ai_error_tip_simple_file)
                    canAsk = false
                }

                else -> {
                    // For any other code, asking stays allowed only if the view model has a
                    // non-empty clientId, which sendQuestion needs before it can send.
                    val clientId = activity.viewModel.clientId
                    if (clientId == null || clientId.isEmpty()) {
                        canAsk = false
                    }
                    item?.summary = activity.getString(R.string.pdf_ai_error_tip_service_unavailable)
                }
            }
            activity.adapter?.notifyDataSetChanged()
            // This is set after the refresh. onParseDone reads it later when deciding whether to
            // re-enable input.
            activity.canAskQuestion = canAsk
        }
    }

    /**
     * Assigned in onCreate; lateinit, so touching it before onCreate throws.
     */
    private lateinit var viewModel: PdfAiChatViewModel

    private var layoutManager: LinearLayoutManager? = null
    private var adapter: PdfAiChatAdapter? = null

    /**
     * On a fresh start it comes from the intent extra "resource_info", and after recreation from
     * the saved bundle. While it is null, no parse, send, event logging or note saving happens.
     */
    private var parseInfo: AIParseInfoModel? = null

    /**
     * Set when the quota runs out in commercial mode and cleared by a successful PaymentResult.
     */
    private var needPayment: Boolean = false
    private var pageLimitReached: Boolean = false
    private var savingDialog: LoadingDialog? = null

    /**
     * True between the DRAGGING and IDLE scroll states reported by PdfAiChatActivityInitRv3; while
     * true, scrollRvToBottom does nothing.
     */
    private var userDragging: Boolean = false

    /**
     * Ordered conversation that is handed to the adapter through setChatData and saved in
     * onSaveInstanceState.
     */
    private val chatList = ArrayList<AiChatItem>()

    /**
     * Written by onResultState and read by onParseDone.
     */
    private var canAskQuestion: Boolean = true

    override fun setStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
    }

    override fun isPinLockable(): Boolean = true

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.amsc_activity_pdf_ai)

        val provider = ViewModelProviders.of(this)
        viewModel = provider.get(PdfAiChatViewModel::class.java)

        // Cleared before it is repopulated, so restored items are never appended to stale ones.
        chatList.clear()
        parseInfo =
            when (bundle) {
                // The intent is read only on a fresh start; after recreation both the list and the
                // resource info come from the bundle.
                null -> intent?.getParcelableExtra("resource_info")
                else -> {
                    (bundle.getParcelableArrayList<AiChatItem>("data_chat_list")).let { list ->
                        if (!list.isNullOrEmpty()) {
                            chatList.addAll(list)
                        }
                    }
                    bundle.getParcelable("resource_info")
                }
            }
        val mEnable = AiPaywallRemindManager.isCommercialEnabled()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_AI: ai business is open = $mEnable!")
        }
        // In commercial mode the free-count subtitle and icon are hidden, and validCount is not
        // observed further down.
        findViewById<View>(R.id.tv_sub_title).visibility = if (mEnable) View.GONE else View.VISIBLE
        findViewById<View>(R.id.ai_free_icon).visibility = if (mEnable) View.GONE else View.VISIBLE

        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        // The send button starts disabled.
        findViewById<View>(R.id.iv_send_question)?.isEnabled = false
        findViewById<View>(R.id.iv_send_question)?.setOnClickListener(ViewClickHandler(this, 2))
        findViewById<View>(R.id.tv_ai_introduction)?.setOnClickListener(FragmentActionClickListener(this, 4))
        // LengthFilter caps a question at 200 characters.
        findViewById<EditText>(R.id.et_question_input)?.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        findViewById<EditText>(R.id.et_question_input)?.addTextChangedListener(InputTextWatcher(this))
        // The keyboard's send action submits the field the same way the send button does.
        findViewById<EditText>(R.id.et_question_input)?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendCurrentInput()
                false
            } else true
        }

        findViewById<ConstraintLayout>(R.id.layout_root)?.setOnClickListener(DispatchClickListener(this, 1))
        val rootView = window.decorView
        val listener = EventContext(this)
        val rect = Rect()
        val ref = y_2()
        // The listener is attached to the decor view so it sees layout changes of the whole
        // window, including resizes from the soft keyboard.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(KeyboardVisibilityListener(rootView, rect, ref, listener))

        // Posted so it runs from the view's message queue instead of during onCreate.
        findViewById<TextView>(R.id.tv_input_count)?.post(UpdateInputCountRunnable(this, 0))

        findViewById<TextView>(R.id.tv_export)
            .setOnClickListener(FragmentRoutingClickListener(this, 2))

        layoutManager = SnapToEndLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.pdf_ai_rv)?.layoutManager = layoutManager
        adapter = PdfAiChatAdapter(this)
        adapter?.linkListener = QuestionAdviseListener(this)
        adapter?.clickListener = MultiTargetClickListener(this, 3)

        findViewById<RecyclerView>(R.id.pdf_ai_rv)?.adapter = adapter
        findViewById<RecyclerView>(R.id.pdf_ai_rv)?.addOnScrollListener(PdfAiChatActivityInitRv3(this))

        viewModel.chatItemLiveData.observe(this, LiveDataObserverDispatcher(this, 2))
        viewModel.errorState.observe(this, RouterObserver(this, 1))
        if (!AiPaywallRemindManager.isCommercialEnabled()) {
            viewModel.validCount.observe(this, SelectorObserver(this, 1))
        }
        viewModel.doneState.observe(this, MultiSourceObserver(this, 3))

        // Registration lets onPaymentResult receive PaymentResult events; onDestroy unregisters
        // it.
        EventBusHolder.getDefault().register(this)

        // When offline, an error entry is shown and no parse starts. When online, an ANALYZING
        // placeholder is added and input stays disabled until parsing reports back. After
        // recreation, a fresh placeholder is appended after the restored items and the parse is
        // started again.
        if (DisplayUtils.isNetworkUnreachable(this)) {
            val errorHint = getString(R.string.pdf_ai_error_tip_network_unreachable)
            AiChatItem("", errorHint, QaStage.QUESTION).apply {
                chatList.add(this)
            }
            adapter?.setChatData(chatList)
        } else {
            val hint = getString(R.string.amsc_pdf_ai_analyzing)
            AiChatItem("", hint, QaStage.ANALYZING).apply {
                chatList.add(this)
            }
            adapter?.setChatData(chatList)
            parseInfo?.let {
                setInputEnabled(false)
                viewModel.startResourceParse(it)
            }
        }
        // Logged only when parseInfo has typeInfo 1 or 2.
        logEvent("show")
    }

    override fun onDestroy() {
        // Dismissing before the window goes away keeps Android from leaking the dialog's window.
        dismissSavingDialog()
        super.onDestroy()
        EventBusHolder.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Passing 0, 0 turns off the exit animation.
        overridePendingTransition(0, 0)
    }

    @RxBusSubscribe
    @Keep
    fun onPaymentResult(bean: PaymentResult) {
        // Failed payments are ignored. After a page-limit paywall the screen closes; otherwise the
        // payment block is lifted and input is enabled.
        if (bean.success) {
            if (pageLimitReached) {
                finish()
                return
            }
            needPayment = false
            setInputEnabled(true)
        }
    }

    override fun onResume() {
        super.onResume()
        val model = viewModel
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_AI: requestValidCountInfo")
        }
        // The remaining-request count is fetched on every resume, but only when online and not in
        // commercial mode. The request runs on the io scheduler and delivers on the main thread to
        // RequestLimitCallback around the view model, and RequestLimitErrorLogger receives errors.
        if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (AiPaywallRemindManager.isCommercialEnabled()) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null,
                        "EVER_AI: requestValidCountInfo ai business is open ignore request limit counter!")
                }
            } else {
                val service = AiChatClient.getApi()
                if (service != null) {
                    // A missing auth token is sent as an empty string.
                    val token = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
                    val userAgent = DeviceInfo.getUserAgent()
                    val requestType = AiFeatureGate.getAiPlanCode()
                    val request: Observable<AiRequestLimit> = if (AiPaywallRemindManager.isCommercialEnabled()) {
                        service.getAiRequestLimitV2(token, userAgent, requestType)
                    } else {
                        service.getAiRequestLimit(token, userAgent, requestType)
                    }
                    request.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ConsumerAdapter(RequestLimitCallback(model), 1),
                            SwitchConsumer2(RequestLimitErrorLogger, 3))
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The list is saved only when it is non-empty; onCreate treats a missing key as an empty
        // conversation.
        if (chatList.size > 0) {
            outState.putParcelableArrayList("data_chat_list", chatList)
        }
        parseInfo?.let {
            outState.putParcelable("resource_info", it)
        }
    }

    override fun onClick(view: View) {
        // Only tv_cancel is registered with this listener; it closes the screen without an
        // animation.
        when (view.id) {
            R.id.tv_cancel -> {
                finish()
                overridePendingTransition(0, 0)
            }

            else -> {
                // do nothing
            }
        }
    }

    private fun showPaywall() {
        // The check prevents a second paywall dialog from stacking on one that is already showing.
        if (!AiPayWallHelper.isPayWallShowing()) {
            AiPayWallHelper.showPayWallDialog(
                PayWallFeature.FILE_ANALYSIS,
                this,
                supportFragmentManager,
                "ai_doc_reading",  "", "ai_doc_reading", "yx_ai"
            )
        }
    }

    internal fun dismissSavingDialog() {
        savingDialog?.dismiss()
        // Nulling the field makes the next onSaveNoteClicked build a new dialog.
        savingDialog = null
    }

    /**
     * This and the following internal methods expose private behaviour to the helper listener
     * classes, such as PdfAiChatActivityInitRv3.
     */
    internal fun onScrollDragStarted() {
        hideKeyboard()
    }

    internal fun onScrollToBottom() {
        scrollRvToBottom()
    }

    internal fun sendQuestionFromActivity(query: String?) {
        sendQuestion(query)
    }

    internal fun setUserDragging(dragging: Boolean) {
        userDragging = dragging
    }

    internal fun logActivityEvent(action: String) {
        logEvent(action)
    }

    internal fun logSourceEvent(action: String, source: String) {
        parseInfo?.let {
            // typeInfo 1 maps to the PDF label and 2 to the Word label; any other value, or a null
            // parseInfo, logs nothing.
            when (it.typeInfo) {
                1 -> {
                    AiFeatureGate.trackAiEventWithLabel("pdf_chat_ai", action, source)
                }
                2 -> {
                    AiFeatureGate.trackAiEventWithLabel("word_chat_ai", action, source)
                }
            }
        }
    }

    private fun hideKeyboard() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_AI: hideKeyboard called")
        }
        KeyboardUtils.hideKeyboard(this, findViewById<EditText>(R.id.et_question_input))
    }

    private fun scrollRvToBottom() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_AI: scrollRvToBottom called")
        }
        // Auto-scrolling is skipped while the user drags the list, so a new result does not pull
        // the view away from what they are reading.
        if (userDragging) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_AI: scrollRvToBottom user dragging, abort this time")
            }
            return
        }
        // Posted to the RecyclerView so the scroll runs after the pending layout of newly set
        // data.
        findViewById<RecyclerView>(R.id.pdf_ai_rv)?.post(ActionRunnable(this, 3))
    }

    private fun sendQuestion(query: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_AI: sendQuestion query=$query")
        }
        // Checks run in order: throttle, busy, empty, payment, network, clientId. The user's
        // question is stored with QaStage.ANSWER, while answers and errors use QUESTION.
        if (ClickThrottle.isRapidClick()) {
            return
        }
        // While another question is in progress the query is dropped and the list just scrolls.
        // When called from sendCurrentInput, the field has already been cleared by then.
        if (viewModel.isProcessing) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_AI: sendQuestion other question processing, abort")
            }
            scrollRvToBottom()
            return
        }
        if (query.isNullOrEmpty()) {
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_AI: sendQuestion query = $query")
        }

        if (needPayment) {
            showPaywall()
            return
        }

        // The question is appended before the network and clientId checks, so if either fails it
        // stays in the list followed by an error entry.
        val question = AiChatItem("", query, QaStage.ANSWER).apply {
            chatList.add(this)
        }

        if (DisplayUtils.isNetworkUnreachable(this)) {
            getString(R.string.pdf_ai_error_tip_network_unreachable).let { hint ->
                AiChatItem("", hint, QaStage.QUESTION).apply {
                    chatList.add(this)
                }
            }

            adapter?.setChatData(chatList)
            scrollRvToBottom()
            return
        }
        val clientId = viewModel.clientId
        if (clientId.isNullOrEmpty()) {
            getString(R.string.pdf_ai_error_tip_service_unavailable).let { hint ->
                AiChatItem("", hint, QaStage.QUESTION).apply {
                    chatList.add(this)
                }
            }
            adapter?.setChatData(chatList)
            scrollRvToBottom()
            return
        }

        parseInfo?.let {
            getString(R.string.amsc_pdf_ai_analyzing).let { hint ->
                AiChatItem("", hint, QaStage.ANALYZING).apply {
                    chatList.add(this)
                    adapter?.setChatData(chatList)
                    scrollRvToBottom()
                }
            }
            // Input stays disabled until onParseDone re-enables it after the view model finishes.
            setInputEnabled(false)
            viewModel.sendQuestion(clientId, question)
            logEvent("send_question_success")
        }
    }

    private fun logEvent(type: String) {
        parseInfo?.let {
            when (it.typeInfo) {
                1 -> {
                    AiFeatureGate.trackAiEvent("pdf_chat_ai", type)
                }
                2 -> {
                    AiFeatureGate.trackAiEvent("word_chat_ai", type)
                }
            }
        }
    }

    private fun sendCurrentInput() {
        // The text is trimmed, so input that is only whitespace is not sent, although the keyboard
        // is still hidden.
        val query = findViewById<EditText>(R.id.et_question_input)?.text?.toString()?.trim()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_AI: tryAIQuery query = $query")
        }
        if (!query.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_question_input)?.text?.clear()
            findViewById<EditText>(R.id.et_question_input)?.clearFocus()
            sendQuestion(query)
        }
        hideKeyboard()
    }

    private fun setInputEnabled(flag: Boolean) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_AI: updateEditTextState flag=$flag")
        }
        // Calling again with the current state does nothing.
        if (findViewById<EditText>(R.id.et_question_input)?.isEnabled == flag) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_AI: updateEditTextState state may same, set abort")
            }
        } else {
            findViewById<EditText>(R.id.et_question_input)?.let {
                it.isEnabled = flag
                it.isFocusable = flag
                it.isFocusableInTouchMode = flag
                // Applying focus is posted so it runs after the enabled and focusable changes. The
                // cast requires the field to be an AppCompatEditText.
                it.post(SetFocusRunnable(flag, it as androidx.appcompat.widget.AppCompatEditText))
            }
        }
    }
}
