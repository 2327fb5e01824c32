package com.obnevio.peltelio.note

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import androidx.lifecycle.ViewModelProviders
import mitano.BookmarkFetcher
import com.evernote.android.edam.EdamEncoder
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.payment.PaymentResult
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.RecoveryErrorConsumer
import com.evernote.ui.note.SnapshotRecoveryAction
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryEvent
import com.evernote.util.AttributeMap
import com.evernote.util.KeyboardVisibilityDetector
import com.obnevio.R
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.membership.MembershipListener
import com.obnevio.membership.MembershipManager
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.peltelio.CloudFontViewModel
import com.obnevio.peltelio.activity.PelteLioWebActivity
import com.obnevio.peltelio.outline.bean.MindMapBlockAttachment
import com.obnevio.peltelio.views.FormattingBarView
import app.watch.AppEventBus
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import logging3.Timber as Logger
import org.json.JSONObject

/**
 * 超级笔记界面
 */
open class PelteLioFragment : CeNoteFragment() {

    private var isCommentPanelVisible: Boolean = false

    private var commentPlaceholder: View? = null
    private var commentStub: ViewStub? = null

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The share items return true only when interceptShareAction consumes them; otherwise
            // they fall through to super.
            R.id.note_share_count,
            R.id.note_view_send,
            R.id.note_view_share,
            R.id.note_view_work_chat -> if (interceptShareAction()) {
                return true
            }
            R.id.note_dir -> {
                // Opening the note directory hides the formatting bar, marks the table mask as
                // shown and clears the web view focus.
                formattingBar?.visibility = View.GONE
                isTableMaskShown = true

                commandDispatcher?.openNoteDir()
                richTextComposer?.clearWebViewFocus()

                trackNoteEvent("note_more", "more_click_table_of_contents")
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    private lateinit var mCloudFontViewModel: CloudFontViewModel

    private var commentPanelContainer: ViewGroup? = null

    private val materialVipListener: MembershipListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCloudFontViewModel = ViewModelProviders.of(requireActivity()).get(CloudFontViewModel::class.java)
        //获取传递参数
        val intent = getActivityIntent()
        if (intent != null) {
            // A missing "type" extra becomes an empty string rather than null.
            currentTab = intent.getStringExtra("type") ?: ""
        }
        AppEventBus.register(AppEventListener(this))
    }

    /**
     * 更新菜单是否可用和Visable
     */
    override fun updateMenuItem(item: MenuItem, isPublicShare: Boolean) {
        item.isEnabled = notePermissions?.let {
            // Enabled unless the note forbids sharing entirely, or this is a public share and
            // public sharing is forbidden; && binds tighter than ||. With no permissions loaded
            // the item stays enabled.
            !(it.noShare || isPublicShare && it.noSharePublicly)
        } ?: true
        // Visibility is only touched for public share items; other items keep whatever visibility
        // they already had.
        if (isPublicShare) {
            item.isVisible = getAccount().info().isPublicSharingEnabled()
        }
    }

    /**
     * 支付回调的EventBus
     */
    @Keep
    @RxBusSubscribe
    fun onPaymentComplete(bean: PaymentResult) {
        if (bean.success) {
            // The flag is set before the draft save starts, so it already holds when DraftListener
            // is called.
            isCommentPanelVisible = true
            saveDraft(true, true, DraftListener(this))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 0 is the comment purchase. Results other than RESULT_OK are ignored, and
        // every other request code goes to super.
        if (requestCode == purchaseCommentRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                isCommentPanelVisible = true
                saveDraft(true, true, DraftListener(this))
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // 键盘显示隐藏，监听
    override fun onSoftKeyboardStateChanged(visible: Boolean): Boolean {
        super.onSoftKeyboardStateChanged(visible)
        // The formatting bar follows the keyboard. The result from super is discarded and false is
        // always returned.
        formattingBar?.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        return false
    }

    fun setCurrentFont(fontName: String) {
        currentFontName = fontName
        formattingBar?.applyFontFamily(fontName)
    }

    companion object {
        var currentFontName: String? = null
    }

    private var formattingBar: FormattingBarView? = null
    /**
     * Null when there is no Ce composer, which is why every caller uses ?.
     */
    protected val commandDispatcher: CeCommandDispatcher?
        get() {
            val ce = richTextComposerCe ?: return null
            return ce.commandDispatcher
        }
    private var commandPosition: Int = 0
    private var pendingAttachment: Attachment? = null
    private var isTableMaskShown: Boolean = false
    private var bottomView: View? = null
    private var helper: KeyboardVisibilityDetector? = null

    /**
     * 监听orientation，调整底部视图的高度
     *
     * @param newConfig
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // The keyboard is hidden before super handles the new configuration.
        formattingBar?.hideSoftKeyboard()
        super.onConfigurationChanged(newConfig)
        // Half the screen height, truncated. For example, 1920 gives 960.
        bottomView?.layoutParams?.height = (DisplayUtils.getScreenHeight() / 2).toInt()
        // The note directory is hidden only when the format bar is enabled.
        if (formatBarEnabled && commandDispatcher != null) {
            commandDispatcher?.hideNoteDir()
        }
    }

    override fun resetSaveFlag() {
        super.resetSaveFlag()
        // The smart table at the old position is deactivated before the position is reset to -1.
        commandDispatcher?.deactivateSmartTable(commandPosition)
        commandPosition = -1
    }

    private val purchaseCommentRequestCode = 0

    private var isBannerShown: Boolean = false

    override fun onResume() {
        // The banner flag is consumed once. The bar is hidden and the note reloaded before
        // super.onResume runs.
        if (isBannerShown) {
            isBannerShown = false
            formattingBar?.visibility = View.GONE
            reloadNote()
        }

        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        notifyMarkerBookInfoUpdate("onStop")
    }

    /**
     * 埋点
     */
    override fun trackNoteEvent(category: String?, action: String?) {
        Tracker.trackEvent("peltelio", category, action, createActionMap())
    }

    /**
     * 评论line检查新消息埋点
     */
    fun trackCommentRefresh(action: String?) {
        Tracker.trackEvent("peltelio_commentatt", "check_comment", action, createActionMap())
    }

    /**
     * 评论add埋点
     */
    fun trackCommentAdd(action: String?) {
        Tracker.trackEvent("peltelio_commentatt", "click_add_comment", action, createActionMap())
    }


    /**
     * 同步广播中加入资源上传完成的action
     */
    override fun addSyncIntentActions(syncIntent: IntentFilter) {
        super.addSyncIntentActions(syncIntent)
        // Also receives resource upload completion broadcasts along with the inherited sync
        // actions.
        syncIntent.addAction("com.obnevio.action.ACTION_RESOURCE_UPLOADED")
    }

    /**
     * 秀出插入[MindMapBlockAttachment]
     *
     * @param block [MindMapBlockAttachment]
     */
    @RxBusSubscribe
    @Keep
    @WorkerThread
    open fun receiveMindMapBlockClickEvent(block: MindMapBlockAttachment) {
        // The size of the earlier pending attachment is subtracted once and the reference is
        // cleared, so a repeated event cannot subtract it twice.
        pendingAttachment?.let {
            minusNoteAttachmentSize2(it.mMime, it.mLength)
            pendingAttachment = null
        }

        // Runs on a worker thread, so the file check and length read stay off the main thread, and
        // only the insert is posted to the UI handler. If the file is missing nothing is inserted,
        // but the bottom sheet is still hidden.
        val file = File(block.url)
        if (file.exists()) {
            val size: Long = file.length()
            val path = Uri.fromFile(file)
            uiHandler.post { insertMindMapBlock(this, path, block, size) }
        }
        hideBottomSheet()
    }

    /**
     * 打开网页链接，并请求链接的Meta信息更新书签
     * @param url 链接地址
     */
    fun openWebUrl(url: String) {
        // Without a context nothing is opened or fetched. The page metadata is fetched on io, and
        // the bookmark is updated on the main thread.
        context?.let {
            PelteLioWebActivity.start(it, url)
            BookmarkFetcher(it).fetchPage(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    commandDispatcher?.updateBookmark(
                        url,
                        it.icon,
                        it.description,
                        it.title,
                        it.image,
                        it.id
                    )
                }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        MembershipManager.getInstance().removeMaterialListener(materialVipListener)
        clearViewCache()
    }

    override fun onDestroy() {
        // currentFontName lives in the companion object, so it is shared by every instance; it is
        // reset here so the next note starts without it.
        helper?.detach()
        helper = null
        //退出的时候重置字体
        currentFontName = null
        // Pairs with the registration in onCreate.
        AppEventBus.unregister()
        super.onDestroy()
    }

    fun setFormattingBarVisible(setVisible: Boolean) {
        // The AI assistant is enabled only when requested and the title is not focused. Without a
        // protocol it just follows setVisible.
        protocol?.let {
            formattingBar?.setAiAssistantEnabled(setVisible && !it.isTitleFocused())
        } ?: formattingBar?.setAiAssistantEnabled(setVisible)
    }

    private var currentTab: String? = null

    @RxBusSubscribe
    @Keep
    open fun recoveryHistory(recoveryEvent: RecoveryEvent) {
        var attributeMap: JSONObject
        var noteVersion: NoteVersion?
        try {
            // Builds the editor state from the event: "content" plus a "resources" object keyed by
            // each resource's hex hash, for example {"content": ..., "resources": {"ab12...":
            // {...}}}.
            val mergeMap = AttributeMap.create()
            val currentResMap = JSONObject()
            mergeMap.put("content", recoveryEvent.content)
            recoveryEvent.resources?.forEach {
                val hash = EdamEncoder.bytesToHex(it.mResourceHash)
                // Any resource that is not an AttachmentCe throws here, which lands in the outer
                // catch and abandons the whole recovery.
                val attachmentCe = it as AttachmentCe
                attachmentCe.mDownloadState = RichTextComposerCe.getDraftLoadState(noteGuid, noteAccount, hash)
                val attributeMap = attachmentCe.toAttributeMap(hash, noteAccount, true, true, this is AIMediaNoteFragment)
                val draftResource = fetchDraftResource(hash)
                // With no draft record, one is inserted and "metaexist" is false; otherwise
                // "metaexist" is true. "uploadstate" is "uploaded" either way.
                if (draftResource == null) {
                    insertResourceRecord(it, noteGuid)
                    attributeMap.put("metaexist", false)
                    attributeMap.put("uploadstate", "uploaded")
                    currentResMap.put(hash, attributeMap.build())
                } else {
                    attributeMap.put("metaexist", true)
                    attributeMap.put("uploadstate", "uploaded")
                    currentResMap.put(hash, attributeMap.build())
                }
            }
            mergeMap.put("resources", currentResMap)
            recoveryEvent.content
            recoveryEvent.resources
            attributeMap = mergeMap.build()
            noteVersion = recoveryEvent.noteVersion
        } catch (e: Exception) {
            // Any failure while building the map is logged at level 6, and the note content is
            // left unchanged.
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "###### recoveryHistory e = $e")
            }
            return
        }
        try {
            (richTextComposer as RichTextComposerCe).setRteContent(attributeMap) {
                CeNoteFragment.recoveryNoteWithSnapshot(this, noteVersion, it)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(RecoveryErrorConsumer())
                .subscribe(SnapshotRecoveryAction(this))
        } catch (e: Exception) {
        }
    }

    /**
     * 设置选中的云字体
     */
    fun setCloudFontMaterial(material: MaterialVip<CloudFont>) {
        mCloudFontViewModel.selectedFontLiveData.value = material
    }


    /**
     * 字体库埋点
     */
    fun trackFontLibrary(action: String?) {
        Tracker.trackEvent("peltelio_font", "font_library", action, createActionMap())
    }

    private var formatBarEnabled: Boolean = false

    override fun setupToolbar() {
        super.setupToolbar()
        // 隐藏评论面板
        commentPanelContainer?.visibility = View.GONE
    }

    override fun updateActionBar(show: Boolean, animate: Boolean) {
        // While the action bar is locked, show and hide requests are ignored.
        if (!isActionBarLocked()) {
            super.updateActionBar(show, animate)
        }
    }

    override fun handleMenuItem2(item: MenuItem?): Boolean {
        // A null item goes straight to super without tracking.
        if (item == null) return super.handleMenuItem2(item)
        when (item.itemId) {
            R.id.duplicate -> {
                trackNoteEvent("note_more", "more_click_copy")
            }
            R.id.create_android_shortcut -> {
                trackNoteEvent("note_more", "more_click_desk")
            }
            R.id.create_shortcut -> {
                trackNoteEvent("note_more", "more_click_shortcuts")
            }
            R.id.delete -> {
                trackNoteEvent("note_more", "more_click_trash")
            }
            R.id.undo_btn -> {
                trackNoteEvent("note_editor_action", "undo")
            }
            R.id.redo_btn -> {
                trackNoteEvent("note_editor_action", "redo")
            }
            R.id.note_view_work_chat -> {
                trackNoteEvent("note_editor_action", "share_note")
            }
            R.id.note_view_share -> {
                trackNoteEvent("note_editor_action", "share_note_publicly")
            }
            R.id.note_view_send -> {
                // The tracked action reflects the current state: a published note logs
                // "stop_publishing".
                trackNoteEvent("note_editor_action", if (isNotePublished) "stop_publishing" else "publish")
            }
            R.id.simplify_formatting -> {
                trackNoteEvent("note_more", "more_click_simplify_format")
            }
            R.id.copy_note_link -> {
                trackNoteEvent("note_more", "more_click_copylink")
            }
            R.id.search_in_note -> {
                trackNoteEvent("note_more", "more_click_search_note")
            }
            R.id.create_template -> {
                trackNoteEvent("note_more", "more_click_save_custom_templates")
            }
            R.id.convert_note_to_pdf -> {
                trackNoteEvent("note_more", "more_click_conver_pdf")
            }
            R.id.create_summary -> {
                trackNoteEvent("note_more", "more_click_abstract")
            }
            // Smart table actions are consumed here and not passed to super. The other listed
            // items are only tracked, then handled by super.
            R.id.statistics_btn -> {
                commandDispatcher?.toggleSmartTableStatistics(commandPosition)
                return true
            }
            R.id.more_btn -> {
                commandDispatcher?.smartTableMoreAction(commandPosition)
                return true
            }
            R.id.goto_note_version_list -> {
            }
            else -> return super.handleMenuItem2(item)
        }
        return super.handleMenuItem2(item)
    }

    fun getRootView(): View? {
        return commentPlaceholder
    }

    fun trackEvent(category: String?, action: String?, descrption: String?) {
        Tracker.trackEvent(category, action, descrption, createActionMap())
    }

    fun getViewStub(): ViewStub? {
        return commentStub
    }

    /**
     * 编辑器模块埋点
     */
    fun trackEditorBlock(action: String?) {
        Tracker.trackEvent("peltelio", "note_editor_block", action, createActionMap())
    }

}
