package com.evernote.ui.note

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import interceptor.AppEventBusHolder
import broadcast.ContentClass
import com.evernote.AppPrefs
import com.evernote.android.collect.image.CallbackAdapter
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.audio.AudioController
import com.evernote.cardscan.CardscanNoteFragment
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.sharing.qzone.QzoneShareListener
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.AttachmentExportAdapter
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.note.nativehistory.NativeHistoryFragmentTracker
import com.evernote.ui.note.nativehistory.NativeHistoryPreviewDelegate
import com.evernote.util.HandlerUtil
import com.evernote.util.LockManager
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.everheadset.floatwindow.FloatWindowRegistry
import com.obnevio.everheadset.floatwindow.FloatWindowType
import com.obnevio.everheadset.tts.TtsManager
import com.obnevio.everscan.NotifyType
import com.obnevio.everscan.bean.RealTimeEvent
import com.obnevio.everscan.bean.ResultType
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.everscan.sync.SyncLogBuffer
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.note.presenter.BlogNoteRepositoryImpl
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import functions.IoSchedulers
import logging2.Logger2 as Logger
import logging2.Logger2 as LoggerFactory
import longshot.LongScreenshot
import noteevent.NoteEventObserver
import reactive.ObservableFactory
import role.SpaceRole
import schedulers.RxSchedulers
import app.ai.TooltipPopup
import tuple.Pair2
import java.util.Arrays
import java.util.Collections

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.ScrollListener,
    QzoneShareListener {
    private var connectivityReceiver: ConnectivityReceiver? = null
    private var historyPreview: NativeHistoryPreviewDelegate? = null
    protected var fullScreenMode: Boolean = false
    private var inEditMode: Boolean = false
    private var pendingEditRefresh = false
    private var isDirtyCheck = false
    private var draftLocked: Boolean = false
    private var pendingNativeHistory: Boolean = false
    private var contentCapture: LongScreenshot? = null
    private val attachCheckRunnable = object : Runnable {
        override fun run() {
            // Runs 2000 ms after onViewCreated, by which time the fragment may have left its
            // activity.
            if (!isAttachedToActivity) return
            onAttachedCheck(this@CeNoteFragment)
        }
    }
    private var commentChanged = false
    protected var editSkittle: EditSkittle? = null
    protected var editListener: FindInNoteControl? = null
    lateinit var floatingBar: View
    private var audioPlayer: AudioController? = null
    lateinit var noteHelper: TooltipPopup
    lateinit var redoButton: View
    /**
     * Removes itself and hides the indicator only once no uploads are pending. Otherwise it does
     * nothing and does not post itself again.
     */
    protected val checkStateRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!hasPendingUploads()) {
                mHandler.removeCallbacks(checkStateRunnable)
                setUploadIndicatorVisible(false)
            }
        }
    }

    override fun addSyncIntentActions(intentFilter: IntentFilter) {
        intentFilter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
        intentFilter.addAction("com.obnevio.action.NOTE_UPDATED_INTERNAL")
        intentFilter.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
        intentFilter.addAction("com.obnevio.action.SYNC_ERROR")
        intentFilter.addAction("com.obnevio.action.CHUNK_DONE")
        intentFilter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
        intentFilter.addAction("com.obnevio.action.CONTENT_DONE")
        intentFilter.addAction("com.obnevio.action.REMINDER_UPDATED")
        intentFilter.addAction("com.obnevio.action.ACTION_RESOURCE_UPDATED")
        intentFilter.addAction("com.obnevio.action.SYNC_DONE")
        intentFilter.addAction("com.obnevio.action.NOTE_UPLOADED")
    }

    interface SuccessCallback {
        fun onSuccess()
    }

    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!isAdded) return
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val connectivityManager = mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                updateAutoSummaryMenuItem()
                networkInfo?.isAvailable
            }
        }
    }

    override fun onDestroy() {
        val historyPreview = this.historyPreview
        historyPreview?.onDestroy()
        NativeHistoryFragmentTracker.untrack(this)
        AppEventBusHolder.getInstance().cancelTag(NoteEventObserver::class.java)
        val connectivityReceiver = this.connectivityReceiver
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the null check.
        if (connectivityReceiver != null) {
            mActivity.unregisterReceiver(connectivityReceiver)
        }
        // Dropped before teardown so the delayed check cannot fire on a destroyed fragment.
        mHandler.removeCallbacks(attachCheckRunnable)
        super.onDestroy()
        up.a_2.b().g(this)
        audioPlayer?.release()
        contentCapture?.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // In history preview, the delegate handles menu items first; only unhandled items reach
        // the superclass.
        if (isHistoryPreviewMode() && requireHistoryPreview().onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        historyPreview?.onPause()
        // Stops the pending upload check while paused; onResume posts it again after 2000 ms.
        mHandler.removeCallbacks(checkStateRunnable)
        cancelPendingTask()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        richTextComposer?.onPermissionsChanged()
    }

    protected open fun updateEditableState(force: Boolean) {
        // Posted to the handler, so isEditable2 and the role lookups are read when the runnable
        // runs, not when it is queued.
        mHandler.post {
            val isEditable2 = isEditable2
            // With force, the composer follows isEditable2 alone; otherwise an isUnoNote composer
            // is never made editable.
            if (force) {
                richTextComposer.setEditable(isEditable2)
            } else {
                val l3isUnoNeed = richTextComposer.isUnoNote
                richTextComposer.setEditable(!l3isUnoNeed && isEditable2)
            }
            var canEditTitle = !isHistoryPreviewMode() && !noteState.readOnly
            if (canEditTitle) {
                val role = VelviTraNoteDao().getNoteRole(noteGuid2).g(0) as Int
                // A role of 0 leaves the earlier decision unchanged. Any other role allows title
                // editing only for OWNER or MANAGER_CONTENT.
                if (role != 0) {
                    canEditTitle = role == SpaceRole.OWNER.ordinal || role == SpaceRole.MANAGER_CONTENT.ordinal
                }
            }
            if (canEditTitle) {
                val restrictedGuids = VelviTraNoteDao().getVelviTraNoteMap(velviTraId)
                    .g(Collections.emptyList<String>()) as List<String>?
                if (restrictedGuids != null) {
                    canEditTitle = !restrictedGuids.contains(noteGuid2)
                }
            }
            noteHeader.setTitleFocusable(canEditTitle)
            noteHeader.setTitleFocusableInTouchMode(canEditTitle)
            updateEditSkittleAppearance2()
        }
    }

    override fun hasPendingEdits(): Boolean {
        updateEditableState(false)
        return true
    }

    protected open fun refreshVelviTraState() {
        // Any exception is only printed, so duplicateNote may never be called.
        try {
            val linked =
                isLinkedNote || this.account.notebooks().isLinkedNotebook(notebookGuid)
            if (this.account.notes().isVelviTraNote(noteGuid)) {
                VelviTraNoteDao().getSpaceInfo(noteGuid).s0(Pair2("", ""))
                    .G0(RxSchedulers.io())
                    .n0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .E0({ spaceInfo ->
                        duplicateNote(
                            linked,
                            spaceInfo.first,
                            spaceInfo.second
                        )
                    }, IoSchedulers.ERROR_CONSUMER, IoSchedulers.EMPTY_ACTION, IoSchedulers.emptyConsumer())
            } else {
                // Notes outside a VelviTra are duplicated with two empty strings for the space
                // fields.
                duplicateNote(linked, "", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected open fun showFloatingBar(show: Boolean, scheduleHide: Boolean) {
        if (show) {
            fadeOutListener.cancel()
            floatingBar.clearAnimation()
            floatingBar.visibility = View.VISIBLE
        }
        // Any pending hide is always cancelled, so each call restarts the delay. show=false with
        // scheduleHide=false just keeps the bar in its current state.
        mHandler.removeCallbacks(hideBarRunnable)
        if (scheduleHide) {
            mHandler.postDelayed(hideBarRunnable, AppPrefs.FLOATING_BAR_HIDE_DELAY.value().toLong())
        }
    }

    protected open fun trackMoreMenuEvent(label: String?) {
        var contentClass = createBanner()
        // A PelteLioFragment is tracked as PELTELIO whatever createBanner returns. For example,
        // markdown content gives category "markdown" and action "markdown_more".
        val isPelteLio = this is PelteLioFragment
        if (isPelteLio) {
            contentClass = ContentClass.PELTELIO
        }
        val markdown = ContentClass.MARKDOWN
        val category = if (contentClass == markdown) "markdown"
        else if (contentClass == ContentClass.PELTELIO) "peltelio"
        else if (ContentClass.isMindMap(contentClass)) "mindmap_editor"
        else "note"
        var moreClass = createBanner()
        if (isPelteLio) {
            moreClass = ContentClass.PELTELIO
        }
        Tracker.trackEvent(
            category,
            if (moreClass == markdown) "markdown_more"
            else if (moreClass == ContentClass.PELTELIO) "peltelio_more"
            else if (ContentClass.isMindMap(moreClass)) "mindmap_more"
            else "note_more",
            label,
            null
        )
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // The CE_USER_IS_EDITING key stores fullScreenMode.
        bundle.putBoolean("CE_USER_IS_EDITING", fullScreenMode)
        bundle.putBoolean("CE_IN_EDIT_MODE", inEditMode)
        bundle.putBoolean("SI_IS_FINDING_IN_NOTE", isMFindingInNote)
        bundle.putBoolean("CE_PENDING_NATIVE_HISTORY_AFTER_PAY", pendingNativeHistory)
        // Find-in-note search text and counters are saved only while editListener exists.
        editListener?.let {
            bundle.putString("SI_FIND_IN_NOTE_SEARCH", it.searchText)
            bundle.putInt("SI_CURRENT_WORD_INDEX", it.currentWordIndex)
            bundle.putInt("SI_TOTAL_MATCHING_TERMS", it.totalMatchingTerms)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        if (noteOpen) {
            // The view starts fully transparent when noteOpen is set.
            view.alpha = 0f
        }
        if (shouldShowNewUserEditPrompt()) {
            // The keyboard stays hidden on resume while the new-user edit prompt is pending.
            richTextComposer.setShowKeyboardOnResume(false)
            mHandler.postDelayed(attachCheckRunnable, 2000L)
        }
        if (isHistoryPreviewMode()) {
            requireHistoryPreview().onViewCreated()
        }
    }

    override fun onResume() {
        super.onResume()
        historyPreview?.onResume()
        NativeHistoryFragmentTracker.track(this)
        val locked = draftLocked
        val previewMode = isHistoryPreviewMode()
        val hasDraft = draft != null
        val instaceOfMindMap = this is MindMapFragment
        // The toolbar status is 1 (no action) unless a draft lock is held outside history preview.
        // With the lock held and no draft, it is 3 for a MindMapFragment and 2 otherwise. For
        // example, locked + no draft + MindMapFragment gives 3: the lock is cleared, the editor is
        // refreshed, then the note view is refreshed.
        val toolBarStatus = if (locked && !previewMode) {
            if (hasDraft) {
                1
            } else {
                if (instaceOfMindMap) 3 else 2
            }
        } else {
            1
        }
        if (toolBarStatus != 1) {
            draftLocked = false
            // Only status 3 refreshes the editor, and only when both the composer and its editor
            // view exist.
            if (toolBarStatus == 3) {
                val composer = richTextComposer
                if (composer != null && composer.editorView != null) {
                    composer.refreshEditor()
                }
            }
            refreshNoteView()
        }
        if (pendingNativeHistory) {
            // The flag is cleared before the async work, so a later resume never repeats it. In
            // history preview or without an account, the request is dropped.
            pendingNativeHistory = false
            if (!isHistoryPreviewMode()) {
                if (account != null) {
                    ObservableFactory.assemble(
                        io.reactivex.internal.operators.completable.f_2(
                            AccountManager2(
                                account
                            )
                        )
                    )
                        .w(RxSchedulers.io())
                        .p(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .u({ refreshIfEligible(this@CeNoteFragment) }, ContinueNativeHistoryErrorConsumer.INSTANCE)
                }
            }
        }
        if (isOutlineNote()) {
            trackRteEvent("note_view")
        }
        captureOverflowButton2()
        refreshToolbarState()

        if (!isOutlineNote() && !isLinkedNote) {
            // Removing before posting keeps at most one pending check, so repeated resumes do not
            // stack copies.
            mHandler.removeCallbacks(checkStateRunnable)
            mHandler.postDelayed(checkStateRunnable, 2000L)
        }
        if (isDirtyCheck) {
            LOG17.debug("onResume(): mReloadOnResume = true", null)
            // The postponed refresh runs once, and the flag is cleared first.
            isDirtyCheck = false
            asyncRefreshNote2("onResume(): postponed note refresh", false)
        }
        val myNoteGuid2 = noteGuid2
        (blogNoteRepository as BlogNoteRepositoryImpl).checkBlogNoteExists(
            myNoteGuid2
        ) {
            // The existence check answers asynchronously, possibly after the fragment has
            // detached.
            if (!isAttachedToActivity) return@checkBlogNoteExists
            if (it) {
                ShareRelationshipManager.disableBlogShareAndUpdate(
                    noteGuid2,
                    this
                )
            }
            updateLoadingState(false, false)
        }
        if (TtsManager.isSpeakingNote(noteGuid)) {
            // If this note is being spoken and a float window is pending, the TTS window is closed
            // and the activity finishes afterwards.
            if (FloatWindowRegistry.getPendingShow()) {
                FloatWindowRegistry.closeFloatWindow(
                    mActivity,
                    FloatWindowType.TTS
                ) { _: Boolean? -> finishActivity() }
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun onWebSocketVelviTra(bean: WebSocketVelviTraBean) {
        // Events are ignored when this note has no VelviTra or the event is for another space.
        if (TextUtils.isEmpty(velviTraId) || bean.spaceId != velviTraId) {
            return
        }
        if (bean.type == WebSocketVelviTraBean.REMOVE_MEMBER ||
            bean.type == WebSocketVelviTraBean.DELETE_SPACE ||
            bean.type == WebSocketVelviTraBean.STOP_SHARE_SPACE
        ) {
            // When the note changed, is visible, or is in full screen, it is saved and duplicated
            // before access is revoked. Otherwise access is revoked at once.
            if (hasNoteChanged() || isVisibleToUser() || fullScreenMode) {
                saveIntermediate2(false, true, object : DraftSaver.SaveCallback {
                    override fun onComplete() {
                        DuplicateNoteAsyncTask(
                            this@CeNoteFragment,
                            LockManager.getInstance().findNoteRef(
                                account,
                                noteGuid2
                            ),
                            notebookGuid,
                            isLinkedNote,
                            account.info().getSyncInfo(),
                            false,
                            "",
                            "",
                            object : TaskCallback {
                                override fun onPreExecute2() {
                                    LOG17.debug("cancelled - called", null)
                                }

                                override fun onPostExecute2(
                                    e: Exception?,
                                    localNoteGuid: Any?
                                ) {
                                    if (!isAttachedToActivity) return
                                    // An error shows a toast. A result guid leads to revocation. A
                                    // null result with no error does nothing.
                                    when {
                                        e != null -> {
                                            ToastUtils.show(R.string.create_error, 0, 0)
                                        }
                                        localNoteGuid != null -> {
                                            handleSpaceAccessRevoked()
                                        }
                                        else -> {}
                                    }
                                }
                            }
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                })
            } else {
                handleSpaceAccessRevoked()
            }
        }
    }

    override fun maybeLoadContent() {
        // Content loading is skipped while find-in-note is active with its search item present, so
        // the current search is kept.
        if (isMFindingInNote && editListener?.searchMenuItem != null) {
            return
        } else {
            super.maybeLoadContent()
        }
    }

    open fun updateEditSkittleAppearance2() {
        if (this !is VersionDetailFragment && !isHistoryPreviewMode()) {
            // Off the main thread, the call is re-posted there and this call does nothing more.
            if (!DisplayUtils.isMainThread()) {
                LOG17.warn("updateEditSkittleAppearance - called but not on main thread, aborting and calling again on main thread", null)
                HandlerUtil.runOnMainThread(object : Runnable {
                    override fun run() {
                        updateEditSkittleAppearance2()
                    }
                })
            } else {
                val skittle = editSkittle
                if (skittle == null) {
                    LOG17.warn("updateEditSkittleAppearance(): Edit Skittle is null", null)
                } else {
                    val editable = isEditable2
                    androidx.constraintlayout.core.motion.key.a_2.e("updateEditSkittleAppearance(): ", editable, LOG17, null)
                    // When not editable, the skittle is locked. The lock click listener is set
                    // only with no unsaved changes on a lockable note; otherwise the read-only
                    // reason is shown.
                    if (!editable) {
                        skittle.setLocked(true)
                        if (!hasUnsavedChanges() && isNoteLockable()) {
                            LOG17.debug("updateEditSkittleAppearance(): set lock click listener", null)
                            skittle.setLockClickListener {
                                betterShowDialog(3378)
                            }
                        } else {
                            skittle.setReadOnlyMessage(getReadonlyReasonResId())
                            skittle.setHidden(false)
                        }
                    } else {
                        // When editable, the skittle is hidden while visible to the user, and
                        // unlocked otherwise.
                        val inEditModeNow = isVisibleToUser()
                        androidx.constraintlayout.core.motion.key.a_2.e("updateEditSkittleAppearance(): in edit mode", inEditModeNow, LOG17, null)
                        if (inEditModeNow) {
                            skittle.setHidden(true)
                        } else {
                            skittle.setLocked(false)
                        }
                    }
                    // Find-in-note always hides the skittle, overriding both branches above.
                    if (isMFindingInNote) {
                        skittle.setHidden(true)
                    }
                    noteActionBar.setCanEdit(canEditNote())
                }
            }
        }
    }

    override fun mergeDraftResources(
        list: ArrayList<Attachment>,
        list2: ArrayList<AttachmentExportAdapter.AttachmentItem>
    ) {
        super.mergeDraftResources(list, list2)
        // With no inline resources, the lists keep only what the superclass merged.
        val inlineResources = richTextComposer.getInlineResources() ?: return
        for (attachmentCe in inlineResources) {
            // Resources are matched by hash contents (Arrays.equals), not by reference, so an
            // attachment already listed is not added twice.
            val containsResource = list.any { Arrays.equals(it.mResourceHash, attachmentCe.mResourceHash) }

            if (!containsResource) {
                androidx.constraintlayout.core.motion.a_2.j(android.support.v4.media.d_2.f("adding unsaved attachment to list: ").append(attachmentCe.getUri()).append(" of size "), attachmentCe.mLength, LOG17, null)
                list.add(attachmentCe as AttachmentCe)
                list2.add(AttachmentExportAdapter.AttachmentItem(attachmentCe.getUri().toString(), attachmentCe.mLength.toInt(), false))
            }
        }
    }

    protected open fun updateMenuIcon() {
        if (menuDrawable != null) {
            val iconState = getMenuIcon()
            menuDrawable.o(iconState)
        }
    }

    protected open fun refreshNotePermissions(showProgress: Boolean, editable: Boolean, callback: SuccessCallback?) {
        if (showProgress) {
            // The progress UI is shown through runOnUiThread.
            mActivity.runOnUiThread(this::showConvertingProgress)
        }
        // Editable with unsaved changes leaves the current mode unchanged.
        if (!editable && isEditModeActive()) {
            exitEditMode(false, false)
        } else if (editable && !hasUnsavedChanges()) {
            enterEditMode(false, false, null, true)
        }
        account.noteAccess().refreshPermissions(
            noteGuid2,
            isLinkedNote,
            linkedNotebookGuid,
            sharedNotebookGuid,
            shareKey,
            CallbackAdapter(callback)
        )
    }

    override fun updateTitle() {
        // While find-in-note is active, the title is left alone.
        if (richTextComposer != null && isMFindingInNote) {
            return
        }
        super.updateTitle()
        // Trashed notes show the trash title over the one set by the superclass.
        if (isInTrash()) {
            val toolbar = this.mToolbar
            toolbar?.setTitle(R.string.trash)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun shouldToolbarCastShadow(): Boolean = isMFindingInNote

    @Keep
    @RxBusSubscribe(sticky = true)
    fun syncCeRealTimeNote(realTimeEvent: RealTimeEvent) {
        LOG17.debug("ceNoteFragment realTimeNote", null)
        // The command is stored before handling, so tcpConnectState can tell whether a real-time
        // note has stopped.
        SyncLogBuffer.getInstance().state = realTimeEvent.cmd
        if (realTimeEvent.cmd == NotifyType.YX_N_REAL_TIME_NOTE_START) {
            Toast.makeText(
                requireContext(),
                resources.getString(R.string.real_time_note_sync_start),
                Toast.LENGTH_LONG
            )
                .show()
            SyncLogBuffer.getInstance().clearBuffer()
        } else if (realTimeEvent.cmd == NotifyType.YX_N_REAL_TIME_NOTE_CONTENT) {
            // Content is appended, inserted as the whole buffer, then cleared, so each insert
            // carries only this event's data. For example, data "abc" inserts "abc" and leaves the
            // buffer empty.
            if (realTimeEvent.data != null) {
                SyncLogBuffer.getInstance().append(realTimeEvent.data)
                insertRealTimeText(SyncLogBuffer.getInstance().buffer)
            }
            SyncLogBuffer.getInstance().clearBuffer()
        } else if (realTimeEvent.cmd == NotifyType.YX_N_REAL_TIME_NOTE_STOP) {
            Toast.makeText(requireContext(), resources.getString(R.string.real_time_note_sync_stop), Toast.LENGTH_LONG).show()
            SyncLogBuffer.getInstance().clearBuffer()
        }
    }

    /**
     * 客户端发起 socket 请求之后，对应的响应状态，发现连接断开跟踪 提示用户
     */
    @Keep
    @RxBusSubscribe(sticky = true)
    fun tcpConnectState(syncEvent: SyncEvent) {
        Logger.logDebug(android.support.v4.media.d_2.f("ceNoteFragment tcpConnectState ").append(syncEvent.syncResult).toString())
        // A TCP error toast is shown only while the last real-time command was not STOP. The
        // result is compared by identity.
        if (SyncLogBuffer.getInstance().getState() != NotifyType.YX_N_REAL_TIME_NOTE_STOP && syncEvent.syncResult === ResultType.TCP_ERROR) {
            Toast.makeText(context, getString(R.string.real_time_note_sync_tcp_disconnect), Toast.LENGTH_LONG).show()
        }
    }

    override fun setRichText(str: String) {
        super.setRichText(str)
        updateOptionsMenu()
        // Once rich text arrives, any pending history-preview load is cancelled.
        if (isHistoryPreviewMode()) {
            requireHistoryPreview().cancelLoad()
        }
    }

    override fun onEditModeChanged(editMode: Boolean) {
        if (editMode) {
            updateEditableState(false)
            initNoteHeaderView2()
            updateEditSkittleAppearance2()
        }
    }

    /**
     * Shortcuts require no unsaved changes and are never offered for card-scan notes.
     */
    override fun supportsShortcuts(): Boolean = !hasUnsavedChanges() && (this !is CardscanNoteFragment)

    override fun configureToolbar(toolbar: Toolbar) {
        // In history preview, back closes the host activity instead of using the default toolbar
        // setup.
        if (isHistoryPreviewMode()) {
            toolbar.setNavigationIcon(R.drawable.ic_back_green)
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    getHostActivity()?.finish()
                }
            })
        } else {
            super.configureToolbar(toolbar)
        }
    }

    companion object {
        protected val LOG17: Logger = LoggerFactory.forTag("CeNoteFragment")
    }
}
