package com.obnevio.peltelio.note

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.MainThread
import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.CyriLinSetPageEvent
import com.evernote.android.ce.event.CyriLinShareEvent
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.NoteAttachmentDialog
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.AccountUtils
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.excerpt.activity.EMExcerptEditActivity
import com.obnevio.cyrilin.note.dialog.EditPageDialog
import com.obnevio.cyrilin.utils.CyriLinTrackHelper
import com.obnevio.login.LoginHelper
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.note.utils.HeadingStateStore
import com.obnevio.peltelio.CloudFontViewModel
import com.obnevio.peltelio.views.FormattingBarView
import kotlinx.coroutines.delay
import draft.ComposerDraftSource
import java.net.SocketTimeoutException
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import org.json.JSONObject

open class PelteLioFragment : CeNoteFragment() {

    private var pendingAttachment: Attachment? = null
    private var formattingBar: FormattingBarView? = null
    private var ignoringActiveThread = false
    private lateinit var mCloudFontViewModel: CloudFontViewModel
    private var currentTab: String? = null
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    /**
     * 打开划词编辑器
     */
    fun openExcerptEditor() {
        // Nothing is launched without composer data, but the tracking below still runs.
        getRichTextComposerCe()?.cyrilinData?.let { dataCache ->
            activityResultLauncher.launch(
                EMExcerptEditActivity.newIntent(
                    mActivity,
                    dataCache
                )
            )
        }
        // 埋点
        CyriLinTrackHelper.track(BooksBlockTracker)
    }

    fun loadSelectedAttachment(hash: String) {
        val attachments = (composer as RichTextComposerCe).attachments.getAttachmentByHash(hash)
        // When several attachments share the hash, the first is kept. When none match, any earlier
        // pending attachment is cleared.
        pendingAttachment = if (attachments.isNotEmpty()) {
            attachments[0]
        } else {
            null
        }
    }

    override fun onEditModeChanged2(enterEditMode: Boolean) {
        if (enterEditMode) {
            setReadingMode(false)
            initNoteHeaderView2()
            updateEditSkittleAppearance2()
        }

        // inRecycleBin is refreshed from redoButton() before the data goes to the dispatcher, so
        // updateBookInfo gets the current value.
        if (enterEditMode && editingLocked()) {
            getRichTextComposerCe()?.cyrilinData?.let {
                it.inRecycleBin = redoButton()
                getCommandDispatcher()?.updateBookInfo(it)
            }
            noteHeaderView?.getTitleView()?.setTitleEnabled(true)
        }
    }

    /**
     * 显示页码弹窗
     */
    fun showPageNumberDialog(event: CyriLinSetPageEvent) {
        // The dialog is built on the UI thread. The tracking call below runs on the calling thread
        // and may run before the dialog shows.
        requireActivity().runOnUiThread {
            KeyboardUtils.hideKeyboard(mActivity)
            EditPageDialog(
                mActivity,
                event.pageNum,
                SetPageAction(this@PelteLioFragment, event)
            ).show()
        }
        CyriLinTrackHelper.track(PageButtonTracker)
    }

    /**
     * 设置笔记是否保存草稿的标记位
     */
    fun setDraftFlag(bool: Boolean) {
        // This has no effect unless attachmentManager is a ComposerDraftSource that has a draft.
        attachmentManager.let {
            if (it is ComposerDraftSource) {
                it.composerDraft?.setSaveEnabled(bool)
            }
        }
    }

    override fun onHeadingStateChanged(eventData: JSONObject) {
        super.onHeadingStateChanged(eventData)
        lifecycleScope.launch {
            val state = (composer as RichTextComposerCe?)?.commandDispatcher?.getHeadingState()
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "onHeadingStateChanged state = $state isUserEditing ${isSynced()}")
            }
            // A state without a note GUID gets this note's GUID before it is saved. A null state
            // is passed on as null.
            if (TextUtils.isEmpty(state?.noteGuid)) {
                state?.noteGuid = getNoteGuid()
            }
            HeadingStateStore.saveHeadingState(mContext, state)
            // Heading state is forwarded only when the launching intent carries EXTRA_KEY.
            val key = currentActivity()?.intent?.getStringExtra("EXTRA_KEY")
            if (key != null) {
                getRichTextComposerCe()?.stateChangeCommands(key, SearchHeadingConsumer(key))
            }
        }
    }

    /**
     * CE入口的分享
     */
    fun handleCyriLinShare(event: CyriLinShareEvent) {
        // Tracking runs before the network and phone checks, so it also counts shares that stop
        // early. The editorLocked event is sent only when editingLocked() is false.
        if (editingLocked()) CyriLinTrackHelper.track(ShareButtonTracker)
        // 埋点
        else if (editorLocked()) Tracker.trackEvent("yx_papermini", "share_button", "", null)

        // With no network, or an account without a phone number, nothing is shared. The network
        // check comes first.
        if (DisplayUtils.isNetworkUnreachable(mActivity)) {
            ToastUtils.show(R.string.no_network)
            return
        }
        val accountProxy = AccountUtils.accountManager().getAccount().getInfo()
        if (TextUtils.isEmpty(accountProxy.getPhoneNumber())) {
            LoginHelper.startPhoneNumberManagement(currentActivity(), "")
            return
        }
        if (editingLocked()) {
            // With no cyrilinData the share stops before any progress dialog is shown.
            val cache = (composer as RichTextComposerCe?)?.cyrilinData ?: return
            lifecycleScope.launch(Dispatchers.Main) {
                showProgressDialog2(R.string.everamrker_extract_share_wait)
                try {
                    // The share request runs on the IO dispatcher, and its result is handled back
                    // on Main, where the progress dialog was shown.
                    val response = withContext(Dispatchers.IO) {
                        CyriLinShareCoroutine(this@PelteLioFragment, event, cache)
                    }
                    onShareExtractResult(response, event)
                } catch (e: SocketTimeoutException) {
                    hideProgressDialog2()
                    ToastUtils.show(R.string.everamrker_extract_share_timeout)
                }
            }
        } else {
            handleEverPaperBlockShare(event)
        }
    }

    /**
     * 设置云字体数据源
     */
    fun setCloudFontMaterials(materials: LinkedList<MaterialVip<CloudFont>>) {
        mCloudFontViewModel.n(materials)
    }

    /**
     * 退出编辑模式，隐藏formattingBar
     */
    override fun exitEditMode2() {
        super.exitEditMode2()
        formattingBar?.visibility = View.GONE
    }

    /**
     * 当前为字体tab时，隐藏formattingBar
     */
    override fun setNoteIsLoaded2() {
        super.setNoteIsLoaded2()
        // A null tab never matches.
        if ("fonts" == currentTab) {
            hideFormattingBar()
        }
    }

    fun stopCommandDispatch() {
        getCommandDispatcher()?.hideSmartTableMenu()
    }

    // 暂时忽略活动线程，1秒后恢复
    @MainThread
    suspend fun ignoreActiveThreadForaWhile() {
        // The flag stays true for the one-second delay and is cleared afterwards; @MainThread
        // keeps both writes on the main thread.
        ignoringActiveThread = true
        delay(1000)
        ignoringActiveThread = false
    }

    fun attachFile() {
        attach(NoteAttachmentDialog.AttachmentType.ATTACH_FILE)
    }

    override fun getLayoutId() = R.layout.layout_super_note

    override fun canEditNote() = false

    override fun isNotMindMap() = false

    override fun supportsFindInNote() = false

    override fun isReadOnlyMode() = true
}
