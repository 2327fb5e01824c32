package com.evernote.ui.note

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import androidx.core.graphics.drawable.DrawableCompat
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.ClipConfig
import com.evernote.clipper.ClipNoteLauncher
import com.evernote.clipper.ClipRequest
import com.evernote.clipper.ClipperUtil
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.loading.YxLoadingView
import com.evernote.ui.phone.DrawerNoteViewActivity
import com.evernote.sharing.qzone.QzoneShareCallback
import com.evernote.util.NoteLookup
import com.evernote.util.TabletUtils
import com.evernote.util.ThreadUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.share.dialog.ShareNoteDialog
import java.io.File
import java.io.IOException
import java.util.ArrayList
import logging2.Logger2 as LogHolder
import content.ContentConverter
import com.evernote.help.DebounceValue
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.ui.helper.Permissions
import com.evernote.ui.note.nativehistory.NoteHistoryRepository
import com.evernote.ui.datetimepicker.materialcalendarview.PickerSelectionForwarder
import analytics.AnalyticsDimension
import com.obnevio.note.composer.richtext.ce.event.ConvertRteResult
import com.obnevio.utils.QuickNoteHelper
import config.ConfigStore
import display.ScreenUtils
import display.ThemeUtils
import com.evernote.ui.ComposerListener
import launch.ClipSource
import launch.IntentCleaner

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.ScrollCallback,
        QzoneShareCallback {
    var floatingBar: View? = null


    private var pendingRunnable: Runnable? = null
    var redoButton: View? = null
    private var cachedHtml: String? = null
    private var loadingView: YxLoadingView? = null

    @JvmField
    var contentConverter = ContentConverter()

    /**
     * A loaded composer reports its own attachment total, or 0 without a collection; otherwise the
     * stored value is used.
     */
    override fun getTotalAttachmentSize(): Long {
        if (composer != null && composer.isLoaded()) {
            val builder = android.support.v4.media.d_2.f("USE*** richtextcomposer attachment size ")
            androidx.constraintlayout.core.motion.a_2.j(builder,
                    composer.attachmentCollection?.getTotalSize() ?: 0L, LOGGER, null)
            return composer.attachmentCollection?.getTotalSize() ?: 0L
        }
        androidx.constraintlayout.core.motion.a_2.j(
                android.support.v4.media.d_2.f("USE*** newnotefragment attachment size "),
                totalAttachmentSize, LOGGER, null)
        return totalAttachmentSize
    }

    @JvmField
    protected var fullScreenMode = false

    private var customSaveRequested = false

    private var draftLocked = false


    protected fun duplicateNote(destinationGuid: String?, destinationLinked: Boolean, destinationName: String?,
                                spaceGuid: String?, spaceName: String?) {
        // The thread pool executor keeps the copy from queueing behind other AsyncTasks on the
        // default serial executor.
        DuplicateNoteAsyncTask(
                this, NoteLookup.getInstance().findNote(account, getGuid()), notebookGuid, isLinked,
                destinationGuid, destinationLinked, spaceGuid, spaceName,
                object : TaskCallback {
                    override fun onPreExecute2() {
                        LOGGER.debug("cancelled - called", null)
                    }

                    override fun onPostExecute2(`object`: Exception?, o: Any?) {
                        // The result can arrive after the fragment detaches, when getString would
                        // throw.
                        if (!isAttachedToActivity) {
                            return
                        }
                        if (`object` != null) {
                            ToastUtils.show(R.string.create_error, 0, 0)
                            return
                        }
                        if (o != null) {
                            // A null destinationName shows a plain confirmation. Otherwise the
                            // text names the destination as a space if either space value is
                            // non-empty, or as a notebook. A null result with no exception shows
                            // nothing.
                            if (destinationName == null) {
                                ToastUtils.show(R.string.done, 0, 0)
                            } else {
                                var changeToSpace = false
                                if (!TextUtils.isEmpty(spaceGuid) || !TextUtils.isEmpty(spaceName)) {
                                    changeToSpace = true
                                    Tracker.trackEvent("SPACE", "copy_note", "copy_note_success", null)
                                }
                                val spaceContent = getString(if (changeToSpace) R.string.spaces else R.string.notebook)
                                val notice = getString(R.string.note_duplicated, destinationName, spaceContent)
                                ToastUtils.show(notice, 0)
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))
    }

    /**
     * Same source rule as getTotalAttachmentSize, for text size.
     */
    override fun getTextAttachmentSize(): Long {
        if (composer != null && composer.isLoaded()) {
            return composer.attachmentCollection?.getTextSize() ?: 0L
        }
        return textAttachmentSize
    }

    /**
     * True for 3000 ms after being set, then onTimeout resets it to false. scheduleRteConversion
     * uses this as its gate.
     */
    private var autoSaveDebounce: DebounceValue<Boolean> = object : DebounceValue<Boolean>(3000L, null) {
        @Synchronized
        override fun onTimeout() {
            setValue(false)
        }
    }
    override fun createComposerListener(): ComposerListener {
        return DraftContentChecker(this)
    }

    fun startEdit() {
        titleView.enterEditMode()
        Tracker.trackEvent("edit skittle", "CeNoteFragment", "edit", 0L)
        // In MainActivity on a tablet or large screen in landscape, editing moves to another
        // activity through the host intent with these two flags. Elsewhere the note is edited in
        // place.
        if (mActivity is MainActivity &&
                (TabletUtils.isTablet() || TabletUtils.isLargeScreen()) &&
                ScreenUtils.isLandscape(mActivity)) {
            val param = getHostIntent()
            param.putExtra("intent_param_pad_land_edit_click", true)
            param.putExtra("intent_param_pad_land_fragment_to_activity_click", true)
            startActivityForResultCompat(param, -1)
        } else {
            setEditableMode()
        }
    }

    fun setDraft3(draft: DraftSaver?) {
        synchronized(draftLock) {
            draftLocked = false
            // Keeps the first non-null draft; later drafts are ignored while a saver exists, and
            // null never clears it.
            if (draft != null && this.draftSaver == null) {
                this.draftSaver = draft
            }
        }
    }

    companion object {
        @JvmField
        val DEFAULT_FLAG: Int

        @JvmField
        protected val LOGGER: LogHolder
    }

    /**
     * 101 reloads the note helper off the main thread and then sends 102; 101 is consumed here,
     * while 102 and other messages also go to super.
     */
    override fun handleMessage(inputMessage: Message): Boolean {
        when (inputMessage.what) {
            101 -> {
                LOGGER.debug("MSG_WRK_REFRESH_NOTE_HELPER", null)
                // Drop queued duplicates so a burst of refresh requests runs one load.
                mHandler.removeMessages(101)
                setLoadingState(true)
                Thread(Runnable {
                    if (TextUtils.isEmpty(getGuid())) {
                        LOGGER.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty", null)
                        return@Runnable
                    }
                    // Without a helper, nothing is posted and no 102 follows.
                    val tmp = createNoteHelper() ?: return@Runnable
                    noteInfo = null
                    try {
                        // A failed info load is only logged; noteInfo stays null and the helper is
                        // still bound below.
                        noteInfo = account.getNoteProvider().loadNoteInfo(getGuid(), isLinked)
                    } catch (e1: Throwable) {
                        LOGGER.error(e1, null)
                    }
                    mHandler.post(Runnable {
                        // The fragment may have exited while the worker ran; skip binding to its
                        // views.
                        if (mbIsExited) {
                            return@Runnable
                        }
                        var intent: Intent? = getHostIntent()
                        // Work on a copy so the extras added here never change the host intent.
                        intent = if (intent != null) Intent(intent) else Intent()
                        if (notePermissions != null) {
                            intent.putExtra("PERMISSIONS", Permissions.encode(notePermissions))
                        }
                        intent.putExtra("WORKSPACE_NAME", workspaceName)
                        noteInfoBinder.bind(tmp, intent, null)
                        noteAttributes = tmp.getAttributes(0)
                        // Swap under noteHelperLock and close the old helper only after the new
                        // one is set, so a reader holding the lock never sees a closed helper.
                        // Message 102 is sent after the swap, so the content load always uses the
                        // new helper.
                        val old2 = noteHelper
                        synchronized(noteHelperLock) {
                            noteHelper = tmp
                            mActivity.invalidateOptionsMenu()
                            old2?.close()
                            mHandler.sendEmptyMessage(102)
                        }
                    })
                }).start()
            }
            102 -> {
                LOGGER.debug("MSG_LOAD_NOTE", null)
                // Collapses duplicate load requests. In full-screen mode the draft and runnable
                // are cleared instead of saving content. An IOException is logged, and the loading
                // state is cleared either way.
                mHandler.removeMessages(102)
                try {
                    if (fullScreenMode) {
                        setDraft2(null)
                        postRunnable(null)
                    } else {
                        saveNoteContent()
                    }
                } catch (e: IOException) {
                    LOGGER.error("error: ", e)
                }
                setLoadingState(false)
                return super.handleMessage(inputMessage)
            }
            else -> return super.handleMessage(inputMessage)
        }
        return true
    }


    /**
     * No refresh while refreshes are blocked.
     */
    override fun showNoteWhenReady() {
        if (isRefreshBlocked()) {
            return
        }
        super.showNoteWhenReady()
    }

    /**
     * Pending share tasks are cancelled before the dialog is dismissed. View.foreground exists
     * only from API 23, and view!! throws once the view is destroyed.
     */
    fun resetShareState(enableToolbar: Boolean) {
        val shareDialog = ShareNoteDialog.getCurrent()
        if (shareDialog != null) {
            shareDialog.cancelPendingTasks()
            if (shareDialog.isShowing) {
                shareDialog.dismiss()
            }
        }
        composer.formatToolbar.reset()
        setToolbarVisible(enableToolbar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            view!!.foreground = null
    }

    /**
     * The title view is used when the title is shown and the view exists; otherwise the main
     * content.
     */
    override fun getContentView(): View? {
        if (isTitleShown()) {
            val titleTextView = getTitleTextView()
            if (titleTextView != null) {
                return titleTextView
            }
        }
        return mainContentView
    }

    /**
     * The linked notebook guid is passed only for linked notes.
     */
    override fun shareNote(shareType: String?) {
        val request = ClipRequest(
                account,
                noteHelper.getGuid(0),
                noteHelper.getNotebookGuid(0),
                if (isLinked) noteHelper.getLinkedNotebookGuid(0) else null,
                ClipConfig.ClipType.FULL_PAGE,
                noteHelper.getSourceUrl(0)
        )
        ClipperUtil.startClip(account, request, ClipSource.NOTE_VIEW)
        // On phones the current intent is cleaned and reopened as DrawerNoteViewActivity, and the
        // note view is closed.
        if (!TabletUtils.isTablet()) {
            val intent: Intent = mActivity.intent
            IntentCleaner.INSTANCE.clean(intent)
            val nextActivityClass: Class<*> =
                    if (TabletUtils.isTablet()) DrawerNoteViewActivity::class.java else DrawerNoteViewActivity::class.java
            intent.setClass(mActivity, nextActivityClass)
            startActivity(intent)
        }
        val builder = ClipNoteLauncher.Builder(mActivity, account)
        builder.setGuid(noteHelper.getGuid(0))
        builder.setNotebook(noteHelper.getNotebookGuid(0), isLinked, shareType)
        builder.setSourceUrl(noteHelper.getSourceUrl(0))
        if (!TabletUtils.isTablet()) {
            closeNoteView()
        }
    }

    override fun addNoteAttachmentSize2(id: String?, length: Long) {
        super.addNoteAttachmentSize2(id, length)
    }

    /**
     * The composer decides which content format it receives.
     */
    override fun loadNoteContent(oldContent: String) {
        if (composer.isNewFormat()) {
            this.composer.loadContent(contentConverter.toNewFormat(oldContent))
        } else {
            this.composer.loadContent(contentConverter.toOldFormat(oldContent))
        }
    }

    protected fun clearCacheAndRefresh() {
        try {
            val path = account.getFileManager().getNoteResourceDir(getGuid(), isLinked, false)
            val assetsDir = File(path)
            if (!assetsDir.exists() || !assetsDir.isDirectory) {
                return
            }
            // listFiles returns null on an I/O error. Only entries directly in the folder are
            // deleted; a non-empty subfolder is not removed by File.delete.
            val filePathStrings = assetsDir.listFiles() ?: return
            for (filePathString in filePathStrings) {
                filePathString.delete()
            }
            // The reload runs on the UI thread because this method may run on a worker thread. On
            // an exception nothing is reloaded.
            mActivity.runOnUiThread { reloadWithReason(this, "Force refresh rte note.", true, false) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun showNotebookPicker() {
        dismissShareDialog(null, false)
        super.showNotebookPicker()
    }


    fun scheduleRteConversion() {
        // Calls made while the gate is still true are ignored.
        if (autoSaveDebounce.getValue()) {
            return
        }
        cancelPendingTask()
        // Locked notes and business copies are never scheduled.
        if (noteLock.isLocked() || isBusinessCopy) {
            return
        }
        mHandler.postDelayed(autoSaveRunnable, 5000)
        // The gate is closed only after posting, so the early returns above leave it open and the
        // next call checks again.
        autoSaveDebounce.setValue(true)
    }

    open fun getNoteTitle2(): String? = cachedTitle

    /**
     * SUCCESS starts the conversion. Any other result hides the progress and shows a failure
     * toast.
     */
    open fun onConvertEvent(result: ConvertRteResult) {
        when (result) {
            ConvertRteResult.SUCCESS -> {
                account.getRteConverter().convert(getGuid(), isLinked, conversionSource, conversionTarget,
                        conversionOptions, PickerSelectionForwarder(this))
            }
            else -> {
                hideConvertingProgress()
                if (!hasPendingSave) {
                    // Without a pending save this is the automatic path; the share fallback runs
                    // at most once per fragment.
                    if (!hasAutoTurnedToRte) {
                        hasAutoTurnedToRte = true
                        super.onNoteShareClicked2()
                    }
                    trackRteEvent("Autoturn_to_rte_fail")
                    ToastUtils.show(R.string.convert_rte_failed_other)
                } else {
                    trackRteEvent("manuturn_to_rte_fail")
                    showToastResource(R.string.convert_rte_failed_other)
                }
            }
        }
    }

    protected var hasPendingSave = false

    protected var hasAutoTurnedToRte = false

    override fun getIconDrawable(): Drawable {
        if (materialMenu == null) {
            // The first call builds the drawable and sets its state at once; later calls only
            // schedule a refresh.
            materialMenu = MaterialMenuDrawable(
                    appContext, ThemeUtils.getAttrColor(mActivity, R.attr.checkboxCheck),
                    MaterialMenuDrawable.Stroke.THIN,
                    1, 800
            )
            val menuIconState = getMenuIcon2()
            materialMenu.setIconState(menuIconState)
        } else {
            // One runnable is reused so removeCallbacks can match it; rapid calls collapse into a
            // single refresh 200 ms after the last one.
            if (pendingRunnable == null) {
                pendingRunnable =
                        Runnable { refreshMaterialMenu() }
            }
            mHandler.removeCallbacks(pendingRunnable)
            mHandler.postDelayed(pendingRunnable, 200)
        }
        return materialMenu
    }

    @Throws(IOException::class)
    fun getHtmlContent(): String? {
        return attachmentManager.readContent()
    }

    /**
     * A null saveAndSyncCallback is replaced with a default one. Runs on the main thread because
     * it creates a dialog, and hides any earlier dialog first so only one is shown.
     */
    fun showProgressAndRun(autoTurnToRte: Boolean, callback: Runnable?, saveAndSyncCallback: SaveAndSyncCallback?, progressId: Int) {
        val saveCallback = saveAndSyncCallback ?: SaveAndSyncCallback()
        ThreadUtils.runOnMainThread(Runnable {
            hideProgressDialog2()
            val dialog = ProgressDialog(mActivity).also {
                it.setMessage(mActivity.getString(progressId))
                it.isIndeterminate = true
                it.setCancelable(true)
                // Cancelling the dialog also cancels the save callback.
                it.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface?) {
                        dialog?.dismiss()
                        saveCallback.cancel()
                    }
                })
                it.show()
            }
            progressDialog = dialog

            // The callback gets the dialog before the save starts, so it can close it when the
            // save ends.
            saveCallback.setup(callback, autoTurnToRte, dialog)

            saveIntermediateWithLock(autoTurnToRte, false, autoTurnToRte, saveCallback)
        }
        )
    }

    /**
     * CHECK when the keyboard is shown, in full-screen mode, or when the note is unlocked,
     * non-empty and not in editing state, unless the ink editor menu is active. A title still
     * being edited while the fragment is hidden also shows CHECK.
     */
    override fun getMenuIcon2(): MaterialMenuDrawable.IconState {
        val isSoftkeyBoardVisible = mActivity.isSoftKeyboardVisible || fullScreenMode
        val isRTE = !noteLock.isLocked() && !isEmptyNote() && !editingFlag.getValue()
        if ((isSoftkeyBoardVisible || isRTE) && mMenuResId != R.menu.note_ink_editor) {
            return MaterialMenuDrawable.IconState.CHECK
        }
        if (!isVisibleToUser() && titleView != null && titleView.isEditing()) {
            return MaterialMenuDrawable.IconState.CHECK
        }
        return MaterialMenuDrawable.IconState.ARROW
    }

    override fun refreshToolbar() {
        LOGGER.info("【CeNoteFragment】【showNewComment】Not implement!", null)
    }

    fun createActionMap(): Map<AnalyticsDimension, String> {
        return NoteAnalyticsValues(this)
    }

    fun setEditableMode() {

        composer.setEditable(
                true,
                RichTextComposerCe.ChildrenAnimatorListener {
                    composer.focusEditor(null)
                }
        )
    }

    open fun getNativeHistory(): NoteHistoryRepository? {
        return getNativeHistoryDelegate().getHistoryRepository()
    }

    fun setEditableWithCallback(callback: Runnable?) {
        composer?.setEditable(true, RichTextComposerCe.ChildrenAnimatorListener {
            composer.focusEditor(EditorReadyRunnable(callback))
        })
    }

    /**
     * Full-screen mode only redisplays the note; otherwise it is reloaded.
     */
    override fun refreshNoteView() {
        if (isRefreshBlocked()) {
            return
        }
        if (fullScreenMode) {
            showNoteWhenReady()
        } else {
            reloadNote(true)
        }
    }

    protected fun updateEditableMode(begin: Boolean) {
        updateEditable(begin, false, false)
    }

    fun loadContentThen(onHtmlContentLoaded: (String?) -> Unit) {
        if (TextUtils.isEmpty(cachedHtml)) {
            QuickNoteHelper.loadHtml(getCurrentAccount(), cachedTitle, CeNoteFragmentMdCallback(this, onHtmlContentLoaded))
        }
        onHtmlContentLoaded(cachedHtml)
    }

    override fun createEditLockDialog(): Dialog? = createNoteLockDialog(3378)
    override fun attachUri(fileUri: Uri?, fileName: String?): Boolean {
        composer.saveSelection()
        return super.attachUri(fileUri, fileName)
    }

    override fun isLongPictureShareEnabled(): Boolean {
        return ConfigStore.getInstance().get(
                "publicShareLongPictureEnable",
                false
        ) as Boolean
    }

    /**
     * Published notes get a fixed icon. Otherwise the drawable is wrapped so the tint works on all
     * API levels: gray when sending is disabled, green otherwise.
     */
    protected val sendIcon: Drawable
        get() {
            if (isPublished) {
                return resources.getDrawable(R.drawable.redesign_vd_note_send_published, null)
            }
            val drawable = DrawableCompat.wrap(appContext.resources
                    .getDrawable(R.drawable.redesign_vd_note_send, null))
            DrawableCompat.setTint(drawable, if (isSendDisabled()) appContext.resources.getColor(R.color.icon_color_gray) else appContext.resources.getColor(R.color.icon_color_green))
            return drawable
        }

    /**
     * Alpha 0 hides the views but keeps their layout, unlike GONE.
     */
    fun setContentVisible(visible: Boolean) {
        val alpha = if (visible) 1.0f else 0.0f
        composer?.alpha = alpha
        titleView?.alpha = alpha
    }

    fun getAttachments(): ArrayList<Attachment> {
        val list = ArrayList<Attachment>()
        // Draft resources are merged into the list; the second list is discarded.
        mergeDraftResources(list, ArrayList())
        return list
    }

    fun setLoadingVisible(visible: Boolean) {
        // The stub is inflated only on the first request to show it. Hiding before that does
        // nothing.
        if (visible && loadingView == null) {
            loadingView = (contentContainer?.findViewById<ViewStub>(R.id.native_history_loading_stub)
                    ?.inflate()) as YxLoadingView?
        }
        loadingView?.let {
            if (visible) {
                it.visibility = View.VISIBLE
                it.startLoading()
            } else {
                it.stopLoading()
                it.visibility = View.GONE
            }
        }
    }

    fun getOwnerActivityCompat(): Activity? {
        return super.getOwnerActivity()
    }
}
