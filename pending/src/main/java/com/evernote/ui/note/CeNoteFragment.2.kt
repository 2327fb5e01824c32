package com.evernote.ui.note

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import androidx.annotation.CheckResult
import androidx.appcompat.widget.AppCompatImageButton

import a6.AttachmentType
import app.ai.TooltipPopup
import com.evernote.AppPrefs
import com.evernote.client.AccountComponent
import com.evernote.client.MessageSyncService
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity
import com.evernote.publicinterface.NoteUris
import com.evernote.sharing.qzone.QzoneShareCallback
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.NoteHelper
import com.evernote.ui.helper.UiUtil
import com.evernote.ui.long_image.LongImagePreviewActivity
import com.evernote.ui.note.nativehistory.NativeHistoryPreviewDelegate
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.MimeUtil
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.velvitra.bean.VelviTraFinishRxBean
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import com.obnevio.utils.PdfExporter
import com.obnevio.utils.ThemeUtil

import app.summary.SummaryCallback
import io.reactivex.Maybe
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.template.TemplateEndpoint
import com.obnevio.rxbus.RxBus
import draft.ComposerDraftSource
import app.component.ComponentProvider
import y6.MeasureException
import logging2.Logger2 as Logger

import java.io.File
import java.util.concurrent.Callable

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe?>(), StretchScrollView.ScrollListener,
    QzoneShareCallback {
    private var alertDialog: AlertDialog? = null
    var redoButton: View? = null
    protected var editListener: FindInNoteControl? = null
    var titleTooltip: TooltipPopup? = null
    var contentTooltip: TooltipPopup? = null
    var saveTooltip: TooltipPopup? = null

    private var historyPreview: NativeHistoryPreviewDelegate? = null
    private var lastMenuItem: MenuItem? = null

    protected var editingLocked: Boolean = false

    protected var editorLocked: Boolean = false

    protected var fullScreenMode: Boolean = false

    private fun setIsUserEditing(
        isFullScreen: Boolean, finalSoftKeyboardAreaShown: Boolean,
        isSoftKeyboardAreaShown: Boolean
    ) {
        // This is stored before the menu refresh so the refresh reads the new mode.
        fullScreenMode = isFullScreen
        LOG17.debug("setIsUserEditing(): " + isFullScreen + "/" + finalSoftKeyboardAreaShown + "/" + isSoftKeyboardAreaShown, null)
        if (materialMenu != null) {
            // Menu views must be touched on the main thread, so the call is posted when it runs
            // elsewhere.
            if (UiUtil.isMainThread()) {
                refreshMaterialMenu()
            } else {
                mHandler.post(Runnable {
                    refreshMaterialMenu()
                })
            }
        }
        // The layout is only reapplied on the tablet main activity, and only once the keyboard
        // area is hidden.
        if (!isSoftKeyboardAreaShown && mActivity is TabletMainActivity) {
            if (UiUtil.isMainThread()) {
                (mActivity as TabletMainActivity).setLayoutMode((mActivity as TabletMainActivity).getLayoutMode())
                updateNavigationIcon(toolbar)
            } else {
                mHandler.post(Runnable {
                    // The posted runnable may run after the fragment has exited, so it does
                    // nothing then.
                    if (mbIsExited) {
                        return@Runnable
                    }
                    (mActivity as TabletMainActivity).setLayoutMode(
                        (mActivity as TabletMainActivity).getLayoutMode())
                    updateNavigationIcon(this.toolbar)
                })
            }
        }
        if (!finalSoftKeyboardAreaShown) {
            updateEditSkittleAppearance2()
        }
    }

    private fun generateSummary(callback: SummaryCallback) {
        if (attachmentManager == null || noteHeaderView == null) {
            ToastUtils.show(R.string.toast_generate_summary_failed)
            return
        }

        if (noteHeaderView!!.shouldRefresh) {
            // onErrorReturnItem turns lookup failures into an empty result, so the error handler
            // below never sees them.
            VelviTraDbHelper().getSpaceGuid(spaceGuid)
                .subscribeOn(
                    Schedulers.c())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem("")
                .subscribe({ summary ->
                    callback.onSummary(summary)
                }, { throwable ->
                    ToastUtils.show(R.string.toast_generate_summary_failed)
                    LOG17.error(throwable, null)
                })
        } else {
            // The exception object is built only so fillShardId can resolve the shard for this
            // guid. Its shard id is what reaches the callback.
            Single.create<String> {
                val account = AccountUtils.accountManager().currentAccount()
                val guid = noteGuid2
                val title = noteGuid3
                val exception = MessageSyncService.PermissionException()
                exception.setGuid(guid)
                exception.setTitle(title)
                exception.setType(AttachmentType.NOTE)
                account.messageHelper().fillShardId(exception, guid)
                it.onSuccess(exception.getShardId())

            }.subscribeOn(
                Schedulers.c())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ summary ->
                    callback.onSummary(summary)

                }, { throwable ->
                    ToastUtils.show(R.string.toast_generate_summary_failed)
                    LOG17.error(throwable, null)
                })
        }

    }

    /**
     * The delegate is created on first use and reused after that.
     */
    private fun getNativeHistoryDelegate(): NativeHistoryPreviewDelegate? {
        if (historyPreview == null) {
            historyPreview = NativeHistoryPreviewDelegate(this)
        }
        return historyPreview
    }

    private fun bindKeyListeners() {
        // The shortcut opens find-in-note and consumes the event. Every other key returns false so
        // normal typing goes on.
        val keyListener = View.OnKeyListener { _, keyCode, event ->
            if (isShortcutKey(keyCode, event)) {
                startFindInNote()
                return@OnKeyListener true
            }
            false
        }
        // The same listener serves the body and the title, so the shortcut works from either.
        composer.setOnKeyListener(keyListener)
        titleEditor.setOnTitleKeyListener(keyListener)
    }

    fun updateMenuItems(fileMenuItem: MenuItem, isHandWriting: Boolean) {
        val logined: Boolean = account.isLoggedIn()
        // When the account is not logged in, neither the item nor the right drawer is touched.
        if (logined) {
            // If the fragment has no context, the method returns and the item keeps its previous
            // state.
            val context = context ?: return
            val cpSdk = ComponentProvider.INSTANCE.get(
                context,
                AccountComponent::class.java).templateEndpoint()
            // For handwriting notes this is true when no draft resource has the ink mime type. A
            // failure while reading the resources counts as none found.
            val hasOnlyDoodle: Boolean = if (isHandWriting) {
                var hasDoodle = false
                val manager = attachmentManager
                if (manager != null) {
                    try {
                        val drafts = manager.draftResources
                        if (drafts != null && drafts.size != 0) {
                            for (draft in drafts) {
                                if (TextUtils.equals(draft.mMime, "application/vnd.evernote.ink")) {
                                    hasDoodle = true
                                    break
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
                !hasDoodle
            } else {
                // For other notes this is true when there are no resources at all, or when none is
                // ink and at least one has a supported mime. For example, one image plus one ink
                // resource gives false. A missing manager or a read failure also gives false.
                val manager = attachmentManager
                if (manager != null) {
                    try {
                        val drafts = manager.draftResources
                        if (drafts == null || drafts.size == 0) {
                            true
                        } else {
                            var hasBody = false
                            var hasDoodle = false
                            for (draft in drafts) {
                                if (TextUtils.equals(draft.mMime, "application/vnd.evernote.ink")) {
                                    hasDoodle = true
                                    continue
                                }
                                if (MimeUtil.isSupported(draft.mMime)) {
                                    hasBody = true
                                }
                            }
                            !hasDoodle && hasBody
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        false
                    }
                } else {
                    false
                }
            }
            // The item stays visible in both branches. Only its enabled state depends on the
            // checks.
            if (isBusinessNote) {
                fileMenuItem.setTitle(R.string.save_as_template_team)
                if (hasTeamTemplatePermission() && !canAutoSave() && composer.isEditable() && cpSdk.isAvailable() && hasOnlyDoodle) {
                    fileMenuItem.setEnabled(true)
                    fileMenuItem.setVisible(true)
                } else {
                    fileMenuItem.setEnabled(false)
                    fileMenuItem.setVisible(true)
                }
            } else {
                updateSaveAsTemplateItem(fileMenuItem, cpSdk, hasOnlyDoodle)
            }
            refreshRightDrawerMenu()
        }
    }

    private fun updateSaveAsTemplateItem(item: MenuItem, cpSdk: TemplateEndpoint?, hasOnlyDoodle: Boolean) {
        // If the lookup fails, the note is treated as not being a template.
        val isSharedTemplate: Boolean = try {
            account.getUiHelper().isTemplateNote(
                noteGuid)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        item.setTitle(R.string.save_as_template)
        if (cpSdk != null) {
            // This value is used only in the log line below.
            val bMenuOn3 = getTemplateState().isShared()
            var canUse = true
            val accountInfo = account
            Log.d("create_template menu", "account type is:" + accountInfo.accountType() + " and isSharedTemplate is:" + bMenuOn3)
            // Third-party logins that are not bound to an account cannot save templates.
            if (!accountInfo.isBoundAccount() && accountInfo.isThirdPartyLogin()) {
                canUse = false
            }
            if (canUse && !isSharedTemplate && !isSharedNote && !canAutoSave() && composer.isEditable() && cpSdk.isAvailable() && hasOnlyDoodle) {
                item.setEnabled(true)
                item.setVisible(true)
            } else {
                item.setEnabled(false)
                item.setVisible(true)
            }
        } else {
            // Without a template endpoint the item is shown but always disabled.
            item.setEnabled(false)
            item.setVisible(true)
        }
    }

    private fun showNoAccessDialog() {
        // The dialog is built once and reused on later calls.
        if (alertDialog == null) {
            val builder = AlertDialog.Builder(context)
            builder.setPositiveButton(R.string.space_ok) { dialog, which ->
                dialog.dismiss()
                // The finish event is posted before the host activity closes.
                RxBus.getDefault().post(VelviTraFinishRxBean())
                if (hostActivity != null) {
                    hostActivity!!.finish()
                }
            }
            builder.setTitle(R.string.space_no_access)
            builder.setMessage(R.string.space_no_permission_or_deleted)
            alertDialog = builder.create()
        }
        // This guard keeps repeated calls from stacking the same dialog.
        if (!alertDialog!!.isShowing) {
            alertDialog!!.show()
        }
    }

    private fun canShowReminderPrompt(): Boolean {
        val accountInfo = AccountUtils.accountManager().currentAccount()
        // The prompt is allowed only when all four conditions are false.
        return !(accountInfo.getUiHelper().hasReminder(
            noteGuid2, false))
                && !handwritingFirst()
                && !isSaveAndContinueEnabled2()
                && !dailyTaskFumo()
    }

    private fun isFirstRowUrl(): Boolean {
        val helper = noteHelperCache ?: return false
        val paragraph = helper.getString(0) ?: return false
        // matches() requires the whole first paragraph to be a URL, not just part of it. A missing
        // helper or paragraph gives false.
        return Patterns.WEB_URL.matcher(paragraph).matches()
    }

    private val isNotMindMap: Boolean
        get() = !(this is MindMapFragment || this is MindMapBlockEditorFragment)

    private val isLargeScreenLayout: Boolean
        get() {
            // In multi-window mode the real window width decides. For example, a 400dp-wide window
            // counts as large, while a 320dp one does not. A measuring failure counts as not
            // large.
            if (DisplayUtils.isMultiWindow(mActivity)) {
                var result = false
                try {
                    if (UiUtil.getScreenWidthDp(mActivity) >= 336) {
                        result = true
                    }
                } catch (ignore: MeasureException) {
                }
                return result
            }
            // Outside multi-window mode, the shared preset value decides.
            return NewNoteFragment.IS_LARGE_SCREEN.value()
        }

    /**
     * Swaps the editor over to the guid the note received on upload. Emits null when the editor
     * has moved on to another note meanwhile.
     */
    @CheckResult
    private fun handleUploadedGuid(noteGuid: String?, uploadedGuid: String?): Maybe<Boolean> {
        // This returns early when the editor no longer shows the note that was uploaded, so
        // nothing is scheduled for a note the user has left.
        if (!TextUtils.equals(noteGuid, getNoteGuid2())) {
            return Maybe.h()
        }

        val callable: Callable<Boolean?> = Callable<Boolean?> {
            var uploadFinished: Boolean? = null

            val editorGuid = getNoteGuid2()

            LOG17.debug("onBgSyncFinished(): note has been uploaded. mNewNote = false. uploadedGuid = $uploadedGuid, oldGuid = $noteGuid, editorGuid = $editorGuid", null)

            // This is checked a second time because the callable runs later on another thread, and
            // the editor may have switched notes in between. When it has, uploadFinished stays
            // null, and Maybe.fromCallable completes empty instead of emitting.
            if (TextUtils.equals(noteGuid, getNoteGuid2())) {
                // The editor is rebound only when the upload handed back a different guid. An
                // equal guid yields FALSE and leaves every field as it was.
                if (!TextUtils.equals(uploadedGuid, noteGuid)) {
                    setIsNewNote(false)

                    updateNoteGuid(uploadedGuid)

                    val noteHelper = noteHelperCache
                    val uri = NoteUris.notesUri(
                        isLinkedNote(),
                        isSharedNote)
                    val tmpNoteHelper: NoteHelper? = NoteHelper.forNote(
                        account,
                        uri,
                        uploadedGuid)
                    // The new helper is stored before the old one is closed, so the cached field
                    // never points at a closed helper.
                    synchronized(lock) {
                        this.noteHelperCache = tmpNoteHelper
                    }
                    noteHelper?.close()
                    // The draft is cleared and rebuilt so it follows the uploaded guid rather than
                    // the old one.
                    setDraft2(null)
                    draft = null
                    try {
                        // A failure here is only logged. The draft then stays null, and
                        // attachmentManager keeps its previous value.
                        createDraftObject2(false)
                    } catch (e: Exception) {
                        LOG17.error("saveAndSync::Create draft object", e)
                    }
                    if (draft != null) {
                        attachmentManager =
                            ComposerDraftSource(activityContext, draft)
                    }

                    // TRUE means the guid, note helper and draft were all switched to the uploaded
                    // note.
                    uploadFinished = java.lang.Boolean.TRUE
                } else {
                    uploadFinished = java.lang.Boolean.FALSE
                }
            }

            uploadFinished
        }

        return Maybe.fromCallable<Boolean>(callable).v(
            Schedulers.c())

    }

    private fun showToastResource(resId: Int) {
        // A detached fragment skips the toast. Otherwise it is shown on the UI thread.
        if (mActivity != null) {
            (mActivity as EvernoteFragmentActivity).runOnUiThread(ToastRunnable(this, resId))
        }
    }

    private fun refreshRightDrawerMenu() {
        val topActivity: Activity? = AccountUtils.visibility().topActivity()
        // Items are pushed only when the drawer activity is on top.
        if (topActivity is RightDrawerCeMenuActivity) {
            topActivity.submitItems(this.menuItemStates)
        }
    }

    private fun startFindInNote() {
        val listener = editListener ?: return
        // While a draft is still loading, the find view is collapsed instead of starting a search.
        if (mIsLoadingDraft) {
            if (listener.lastFindItem != null) {
                listener.lastFindItem!!.collapseActionView()
            }
            return
        }
        // This flag is set before startFind so the find control can tell the shortcut from a menu
        // tap.
        listener.isShortcutTriggered = true
        if (listener.lastFindItem != null) {
            listener.startFind(listener.lastFindItem)
        } else {
            LOG17.warn("No last known find in note item, cannot start find in note", null)
        }
    }

    private fun fetchBlogExists(): String? {
        blogNoteRepository.checkBlogExists(
            noteGuid2,
            BlogCallback(this)
        )
        return ""
    }

    private fun unpublishBlogNote() {
        var accountId: String? = ""
        // If the account lookup fails, accountId stays an empty string, and the unpublish request
        // is still sent.
        try {
            val accountInfo = AccountUtils.accountManager().currentAccount()
            accountId = accountInfo.info().userId()
        } catch (ignore: Exception) {
        }
        blogNoteRepository.unpublish(
            accountId, noteGuid2,
            UnpublishCallback(this),
            BlogUnpublishErrorHandler.INSTANCE)
    }

    companion object {
        protected val LOG17: Logger = Logger.forClass(
            CeNoteFragment::class.java)

        @JvmStatic
        fun showSaveNoteGuide(fragment: CeNoteFragment) {
            if (!fragment.shouldShowNewUserEditPrompt()) {
                return
            }
            val toolbarLayout = fragment.toolbar ?: return

            var saveIcon: ImageButton? = null
            // The first AppCompatImageButton in the toolbar is taken as the save icon. If there is
            // none, no guide is shown.
            for (i in 0 until toolbarLayout.childCount) {
                val child = toolbarLayout.getChildAt(i)
                if (child is AppCompatImageButton) {
                    saveIcon = child
                    break
                }
            }
            if (saveIcon == null) {
                return
            }

            val guideLayout =
                fragment.getLayoutInflater().inflate(
                    if (DisplayUtils.isTablet()) R.layout.home_guide_save_note_tablet else R.layout.home_guide_save_note,
                    null,
                    false
                )
            (guideLayout.findViewById<View>(R.id.save_icon) as ImageView).setImageDrawable(
                saveIcon.drawable
            )
            guideLayout.setOnClickListener(SaveGuideClickListener(fragment))

            // The prompt flag is cleared as soon as the guide is built, whether or not the user
            // taps it.
            AppPrefs.promptEditFirstTextNote.setValue(false)

            val builder = TooltipPopup.Builder(fragment.hostActivity)
            builder.anchor(saveIcon)
            builder.contentView(guideLayout)
            builder.containerId(R.id.guide_top_container)
            builder.cancelable(true)
            builder.offsetX(0)
            builder.offsetY(0)
            fragment.saveTooltip = builder.build()

            Tracker.trackEvent("nux_journey", "show_dialog", "save_note", null)
        }

        @JvmStatic
        fun openLongImagePreview(fragment: CeNoteFragment, isMindMap: Boolean, contentHeight: Int, longImagePath: Pair<String, String>) {
            // Share state is reset before the preview activity starts.
            fragment.resetShareState(isMindMap)
            val intent = Intent(fragment.context, LongImagePreviewActivity::class.java)
            intent.putExtra("extra_guid", fragment.noteGuid2)
            intent.putExtra("extra_content_height", contentHeight)
            intent.putExtra("extra_dark_mode", ThemeUtil.isDarkMode())
            // The first element of the pair is the light image path and the second is the dark
            // one.
            intent.putExtra("extra_light_image_path", longImagePath.first)
            intent.putExtra("extra_dark_image_path", longImagePath.second)
            fragment.startActivity(intent)
        }

        @JvmStatic
        fun putShareExtras(fragment: CeNoteFragment, shareIntent: Intent) {
            shareIntent.putExtra("extra_note_guid", fragment.getNoteGuid2())
            shareIntent.putExtra("extra_note_title", fragment.getNoteGuid3())
        }

        @Throws(Exception::class)
        @JvmStatic
        fun savePdf(fragment: CeNoteFragment, filePath: String?, targetFile: File?) {
            // Export failures are not caught here and propagate to the caller, as the @Throws
            // annotation declares.
            PdfExporter()
                .export(filePath, "", fragment.superExportName(),
                    targetFile,
                    PdfSaveCallback(fragment)
                )
        }

        @JvmStatic
        fun loadCeContent(
            fragment: CeNoteFragment, content: String?, requestFocus: Boolean,
            finalSoftKeyboardAreaShown: Boolean
        ) {
            val composer = fragment.composer
            // Only a RichTextComposerCe loads content. With any other composer, or a null bridge,
            // this does nothing.
            if (composer is RichTextComposerCe) {
                val bridge = composer.bridge
                bridge?.loadContent(
                    content,
                    true, requestFocus, finalSoftKeyboardAreaShown
                )
            }
        }

        @JvmStatic
        fun showKeyboardAfterResume(fragment: CeNoteFragment) {
            // The prompt flag is cleared before focus is requested, as in the other guide paths.
            AppPrefs.promptEditFirstTextNote.setValue(false)
            fragment.composer.setShowKeyboardOnResume(true)
            fragment.composer.requestEditorFocus()
        }

        @JvmStatic
        fun showContentGuide(fragment: CeNoteFragment) {
            // Without a header view there is nothing to anchor the tooltip to, so no guide is
            // shown.
            if (!fragment.shouldShowNewUserEditPrompt() || fragment.noteHeaderView == null) {
                return
            }
            val guideLayout = fragment.getLayoutInflater().inflate(
                if (DisplayUtils.isTablet()) R.layout.home_guide_note_content_tablet else R.layout.home_guide_note_content,
                null,
                false
            )
            guideLayout.setOnClickListener(NotePanelClickListener(fragment))
            guideLayout.findViewById<View>(R.id.exit)
                .setOnClickListener(SecondaryPanelClickListener(fragment))

            val offsetXRes =
                if (DisplayUtils.isTablet()) R.dimen.note_content_offset_tablet else R.dimen.note_content_offset
            val builder = TooltipPopup.Builder(fragment.hostActivity)
            builder.anchorHeader(fragment.noteHeaderView)
            builder.contentView(guideLayout)
            builder.containerId(R.id.guide_top_container)
            builder.offsetX(
                fragment.getResources()
                    .getDimensionPixelOffset(offsetXRes)
            )
            builder.offsetY(
                fragment.getResources()
                    .getDimensionPixelOffset(R.dimen.note_content_offset_y)
            )
            fragment.contentTooltip = builder.build()
            Tracker.trackEvent("nux_journey", "show_dialog", "edit_content", null)
        }

        @JvmStatic
        fun showEditTitleGuide(fragment: CeNoteFragment) {
            // Without a title editor there is no anchor, so no guide is shown.
            if (!fragment.shouldShowNewUserEditPrompt() || fragment.titleEditor == null) {
                return
            }
            val guideLayout = fragment.getLayoutInflater().inflate(
                if (DisplayUtils.isTablet()) R.layout.home_guide_note_title_tablet else R.layout.home_guide_note_title,
                null, false
            )
            guideLayout.setOnClickListener(
                EditTitleClickListener(
                    fragment
                )
            )
            guideLayout.findViewById<View>(R.id.exit)
                .setOnClickListener(
                    ActionClickListener(
                        fragment
                    )
                )

            val offsetXRes =
                if (DisplayUtils.isTablet()) R.dimen.note_title_padding_x_tablet else R.dimen.note_title_padding_x
            val builder = TooltipPopup.Builder(fragment.hostActivity)
            builder.anchor(fragment.titleEditor.titleView)
            builder.contentView(guideLayout)
            builder.containerId(R.id.guide_top_container)
            builder.offsetX(
                fragment.getResources()
                    .getDimensionPixelOffset(offsetXRes)
            )
            builder.offsetY(
                fragment.getResources()
                    .getDimensionPixelOffset(R.dimen.note_title_padding_y)
            )
            fragment.titleTooltip = builder.build()
            Tracker.trackEvent("nux_journey", "show_dialog", "edit_title", null)
        }
    }
}
