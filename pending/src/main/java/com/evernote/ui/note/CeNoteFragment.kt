package com.evernote.ui.note

import android.animation.Animator
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import interceptor.AppEventBusHolder as HttpClient
import app.ai.TooltipPopup
import app.sync.SyncResult2
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.audio.AudioController
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import com.evernote.help.DebouncedValue
import com.evernote.help.ThresholdTimer
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity
import com.evernote.sharing.qzone.QzonePresenter
import com.evernote.sharing.qzone.QzoneShareable
import com.evernote.task.util.TaskNoteUtil
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.loading.YxLoadingView
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryNoteRequest
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.note.nativehistory.NativeHistoryListActivity
import com.evernote.ui.note.nativehistory.NativeHistoryPreviewDelegate
import com.evernote.ui.skittles.SkittleController
import com.evernote.util.AccountUtils
import com.evernote.util.CrashReporter
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.everheadset.tts.TtsNoteHelper
import com.obnevio.everheadset.widget.TTSControllerView
import app.summary.ContentCallback
import app.summary.NoteSummary
import app.summary.SummaryCallback
import e7.CrashLog
import oa.AnimationAdapter
import org.json.JSONObject
import pa.SpaceRole
import s5.ContentConverter
import app.account.DropListener
import longshot.LongScreenshot
import broadcast.ContentClass
import logging2.Logger2 as Logger
import logging3.Timber as LogUtil
import java.util.ArrayList

/**
 * Note fragment for the rich-text composer, adding auto-save, drag and drop, native history,
 * summaries and RTE conversion to NewNoteFragment.
 */
open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.OnStretchListener, QzoneShareable {

    /**
     * Refreshes the auto-summary menu item whenever connectivity changes.
     */
    private inner class ConnectivityReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive after the fragment is detached are ignored, since the handler
            // below uses mActivity.
            if (!this@CeNoteFragment.isAdded) {
                return
            }
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val connManager = mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetInfo = connManager.activeNetworkInfo
                updateAutoSummaryMenuItem()
                if (activeNetInfo != null && activeNetInfo.isAvailable) {

                }
            }
        }
    }

    private var alertDialog: AlertDialog? = null
    lateinit var floatingBar: View
    internal lateinit var undoButton: View
    internal lateinit var redoButton: View
    protected lateinit var editListener: FindInNoteControl
    private var qzonePresenter: QzonePresenter? = null
    private var audioPlayer: AudioController? = null
    private var pendingRunnable: Runnable? = null
    protected lateinit var editSkittle: EditSkittle
    protected lateinit var skittleController: SkittleController
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    protected var animatedContainer: ViewGroup? = null
    private var connectivityReceiver: ConnectivityReceiver? = null
    protected var progressDialog2: ProgressDialog? = null
    protected var ttsControllerView: TTSControllerView? = null
    internal var optionPanelA: TooltipPopup? = null
    internal var optionPanelB: TooltipPopup? = null
    internal var noteHelper: TooltipPopup? = null
    private var cachedHtml: String? = null
    private var headerText: TextView? = null
    private var historyPreview: NativeHistoryPreviewDelegate? = null
    private var loadingView: YxLoadingView? = null
    private var menuItem: MenuItem? = null
    protected var editingLocked: Boolean = false
    protected var editorLocked: Boolean = false
    var contentConverter = ContentConverter()
    protected var fullScreenMode = false
    private var draftSaveRequested = false
    private var exitRequested = false

    /**
     * After 3000 ms with no new value, the debounced value falls back to false.
     */
    private var autoSaveDebounce = object : DebouncedValue<Boolean>(3000L, null) {
        @Synchronized
        override fun onTimeout() {
            setValue(false)
        }
    }

    private var noteLocked = false
    private var autoFocusRequested = false
    private var isDirtyCheck = false
    private var draftLocked = false
    private var pendingNativeHistory = false
    private var isAutoSaveEnabled = false
    private var throttle = ThresholdTimer(1000L)
    protected var hasPendingSave = false
    protected var hasAutoTurnedToRte = false
    var isLocked2: Boolean = false

    @Nullable
    private var contentCapture: LongScreenshot? = null

    internal var isFlagged: Boolean = false

    /**
     * Does nothing once the fragment has left its activity.
     */
    private val attachCheckRunnable = object : Runnable {
        override fun run() {
            if (isAttachedToActivity()) {
                handleAttachedCheck(this@CeNoteFragment)
            }
        }
    }

    private var commentChanged = false

    private var autoSaveRunnable: Runnable = object : Runnable {
        override fun run() {
            // Auto-save runs only while the activity exists, has not exited and the note is not
            // being edited.
            if (mActivity != null && !(mActivity as EvernoteFragmentActivity).isExited() && !editing) {
                LOG.info("AUTO SAVE RUNNABLE STARTING ", null)
                // A save happens only when the menu icon shows CHECK; otherwise the run just logs
                // that it is done.
                if (getMenuIcon() === MaterialMenuDrawable.IconState.CHECK) {
                    clickGuard.setValue(true)
                    resetStartTime()
                    if (isSaveAndContinueEnabled2()) {
                        CrashLog.log("AUTO SAVE IN PROGRESS")
                        LOG.info("AUTO SAVE IN PROGRESS", null)
                        onEditingStateChanged(false)
                    }
                }
                CrashLog.log("AUTO SAVE DONE")
                LOG.info("AUTO SAVE DONE", null)
            }
        }
    }

    /**
     * The bar becomes INVISIBLE first, so it keeps its layout space while the container slides
     * down by the bar's height over 200 ms.
     */
    protected val fadeOutListener = object : AnimationAdapter() {
        override fun onAnimationFinished(animation: Animation) {
            floatingBar.visibility = View.INVISIBLE

            if (animatedContainer != null) {
                animatedContainer!!.animate()
                        .setDuration(200)
                        .translationY(floatingBar.height.toFloat())
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animator: Animator) {

                            }

                            override fun onAnimationEnd(animator: Animator) {
                                // At the end the translation resets to 0 at the same moment the
                                // bar becomes GONE, so the layout collapse takes the place of the
                                // slide without a jump.
                                animatedContainer!!.translationY = 0f
                                floatingBar.visibility = View.GONE
                            }

                            override fun onAnimationCancel(animator: Animator) {

                            }

                            override fun onAnimationRepeat(animator: Animator) {

                            }
                        }).start()
            }
        }

        override fun onAnimationRepeat(animation: Animation) {

        }
    }

    private val hideBarRunnable = object : Runnable {
        override fun run() {
            // A bar that is already hidden or gone is not faded again.
            if (floatingBar.visibility != View.VISIBLE) {
                return
            }
            val out = AnimationUtils.loadAnimation(appContext, com.obnevio.R.anim.fade_out_slow)
            out.setAnimationListener(fadeOutListener)
            floatingBar.startAnimation(out)
        }
    }

    protected val checkStateRunnable = object : Runnable {
        override fun run() {
            // Once no uploads are pending, this removes any queued posts of itself and hides the
            // sync progress; while uploads remain it does nothing.
            if (!hasPendingUploads()) {
                mHandler.removeCallbacks(this)
                showSyncProgress(false)
            }
        }
    }

    private val multiWindowDropListener = DropListener { list ->
        LOG.info("mDragListener.onDropEvent():: $list", null)
        var hasDragged = false

        for (item in list) {
            if (item.uri != null) {
                LOG.info("mDragListener.onDropEvent():: URI found! attempting to attach " + item.uri, null)
                val title =
                    if (item.text != null) item.text.toString() else "" + System.currentTimeMillis()
                // Each URI item overwrites hasDragged, so the returned value reflects the last URI
                // handled.
                hasDragged = handleDragAndDropUri3(item.mimeType, title, item.uri)
            } else {
                LOG.info(
                    "mDragListener.onDropEvent():: URI is null, not attaching anything.",
                    null
                )
            }
        }

        LOG.info("mDragListener.onDropEvent():: returning $hasDragged", null)
        if (hasDragged) {
            Tracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
        }
        return@DropListener hasDragged
    }

    private val editBoxDropListener = DropListener { list ->
        val logKey = "mEditBoxDragListener.onDropEvent():: "
        LOG.info(logKey + list, null)
        // Drops are refused until autoTitleReady is set.
        if (!autoTitleReady) {
            LOG.info(logKey + "editing complex rich text, can't handle drop event.", null)
            return@DropListener false
        }

        var text: String? = null
        val uris = ArrayList<Uri>()
        val titles = ArrayList<String>()

        for (item in list) {
            // check for plain-text first
            if (!(item.text == null || item.text.toString().trim { it <= ' ' }.isEmpty())) {
                LOG.info(logKey + "found text", null)
                // last one overrides
                text = item.text.toString()
            } else if (item.uri != null) {
                LOG.info(logKey + "found URI.", null)
                titles.add(item.mimeType)
                uris.add(item.uri)
            }
        }

        var handled = false
        if (text != null) {
            handled = composer.insertText(text)
            LOG.info("${logKey}attaching text", null)
        } else if (!uris.isEmpty()) {
            for (i in uris.indices) {
                val title = titles[i]
                val uri = uris[i]
                // handled holds the result of the last URI only.
                handled = handleDragAndDropUri3(title, "attachment", uri)
                LOG.info("${logKey}attaching uri", null)
            }
        } else {
            LOG.info("mEditBoxDragListener.onDropEvent():: nothing to attach", null)
        }

        if (handled) {
            Tracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
        }
        LOG.info("mEditBoxDragListener.onDropEvent():: returning $handled", null)
        handled
    }

    init {
        noteListener = CeNoteListener(this)
    }

    /**
     * Makes a copy of the current note in the background and opens the copy when it finishes.
     */
    private fun duplicateNote(duplicateFlag: Boolean, targetName: String?, targetGuid: String?) {
        val task = DuplicateNoteAsyncTask(this, getNoteGuid(), notebookGuid, linkedNotebook, notebookGuid,
                duplicateFlag, targetName, targetGuid, object : TaskCallback {
            override fun onPreExecute2() {
                LOG.info("cancelled - called", null)
            }

            override fun onPostExecute2(e: Exception?, result: Any?) {
                // A result that arrives after the fragment has left its activity is dropped.
                if (!this@CeNoteFragment.isAttachedToActivity()) {
                    return
                }
                if (e != null) {
                    ToastUtils.show(com.obnevio.R.string.create_error, 0, 0)
                    return
                }
                if (result != null) {
                    try {
                        if (this@CeNoteFragment.getHostActivity() != null && this@CeNoteFragment.getHostActivity().intent != null) {
                            // The host intent is flagged before the copy is opened.
                            this@CeNoteFragment.getHostActivity().intent.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                        }

                        this@CeNoteFragment.showRealTimeNoteDialog()
                        // The first element of the result array is used as the guid of the copy. A
                        // failed cast or open is caught and logged below.
                        val ret = (result as Array<String>)[0]
                        TaskNoteUtil.openLinkedNote(this@CeNoteFragment.getContext(), ret, this@CeNoteFragment.childFragmentManager)

                    } catch (e2: Exception) {
                        LOG.info("make copy error " + e2.message, null)
                    }

                }
            }
        })
        // THREAD_POOL_EXECUTOR lets this task run in parallel rather than queue on AsyncTask's
        // serial default executor.
        task.setMakeCopy(true)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    internal fun openNativeHistory() {
        // Needs both a host activity and a note guid; otherwise it does nothing.
        if (getHostActivity() != null && getNoteGuid() != null) {
            val activity: Activity = getHostActivity()
            val guid: String? = getNoteGuid()
            val intent = Intent(activity, NativeHistoryListActivity::class.java)
            intent.putExtra("GUID", guid)
            activity.startActivity(intent)
        }
    }

    private fun checkBeforeExit() {
        // An empty note skips saving and opens the history list straight away.
        if (isEmptyNote()) {
            openNativeHistory()
            return
        }
        val handler = ExitSaveHandler(this)
        val clearCut = isNewNote()
        val autoSave = draft != null
        val fullScreen = fullScreenMode
        val speechMode = isInSpeechMode()
        val timer = autoSaveTimer.isIdle()
        // Saves before leaving if the note is new, has a draft, is in full-screen or speech mode,
        // or has an auto-save timer that is not idle. Otherwise it finishes without saving.
        if (clearCut || autoSave || fullScreen || speechMode || !timer) {
            saveAndExit(false, true, handler)
        } else {
            handler.finish()
        }
    }

    private fun updateOptionsMenu() {
        // The reminder is refreshed from the helper, when present, before the menu is rebuilt.
        noteEntityHelper?.also {
            reminder = it.getReminder(0)
        }
        mActivity.invalidateOptionsMenu()
    }

    private fun forceSaveIfNoteSaved() {
        LOG.info("dsfs forceSaveIfNoteSaved commendChanged$commentChanged", null)
        // Only runs after a comment change, and only for drafts whose content class is PESO_RTE.
        if (!commentChanged) {
            return
        }
        LOG.info("dsfs forceSaveIfNoteSaved 1", null)
        try {
            val currentDraft = this.draft
            if (currentDraft != null && currentDraft.getNoteData() != null
                    && draft.getNoteData().getContentClass() == ContentClass.PESO_RTE) {
                LOG.info("dsfs forceSaveIfNoteSaved 2", null)
                saveDrafts(true, false, null, true)
                // Clearing the dirty state and resetting the timer right after the forced save
                // keeps auto-save from saving the same content again.
                composer.verifyDirtyState2(ClearDirtyStatusLogger)
                autoSaveTimer.reset()
            }
        } catch (e: Exception) {
            // Failures are logged and not rethrown.
            LOG.info("dsfs forceSaveIfNoteSaved error", e)
        }

    }

    internal fun generateSummary() {
        // Offline devices get the failure toast without any request being made.
        if (DisplayUtils.isNetworkUnreachable(mActivity)) {
            ToastUtils.show(com.obnevio.R.string.toast_generate_summary_failed)
        } else {
            fetchNoteContent(object : ContentCallback {

                override fun onContent(result: String?) {

                    // Null content is sent as an empty string.
                    val username = if (result == null) "" else result
                    val book = getAccount().getNotebookHelper().getNotebookRecord(getLinkedNotebookGuid())
                    // The share key is sent only when a notebook record exists for the linked
                    // notebook guid.
                    val shareKey: String? = if (book != null) book.shareKey else null
                    NoteSummary.requestSummary(getCurrentNoteGuid(), username, shareKey, object : SummaryCallback {
                        override fun onFailure() {
                            ToastUtils.show(com.obnevio.R.string.toast_generate_summary_failed)
                        }

                        override fun onSuccess(summary: String) {
                            composer.createSummary(summary)
                        }

                    })
                }

            })
        }
    }

    @StringRes
    private fun getReadonlyReasonResId(): Int {

        // Order of checks: content not editable or containing ink, then permission, another owner,
        // deletion, then history views, then local locks.
        if (getContentClass().isEditable(false, getAccount().getInfo().supportsRte())
                && !hasInk) {
            if (shareState.needsPermission) {
                return com.obnevio.R.string.note_readonly_ask_permission
            } else if (isOwnedByAnotherUser()) {
                return com.obnevio.R.string.note_readonly_another_user
            } else if (isNoteDeleted()) {
                return com.obnevio.R.string.note_editor_cannot_modify_deleted_file
            } else if (this !is VersionDetailFragment && !isHistoryPreview()) {
                if (noteLocked) {
                    return com.obnevio.R.string.note_editor_text_size_over_limit
                } else if (editingLocked) {
                    return com.obnevio.R.string.notebook_not_synced_error
                } else {
                    if (getVelviTraRole() == SpaceRole.MEMBER_READ.getRole()) {
                        return com.obnevio.R.string.co_space_note_readonly_ask_permission
                    } else if (TtsNoteHelper.isReadingNote(getNoteGuid())) {
                        return com.obnevio.R.string.unknown_error
                    }
                    // Reaching this point means no reason was found. An exception is reported and
                    // unknown_error is returned.
                    CrashReporter.handleRuntimeException(IllegalStateException("The note can be edited"))
                    return com.obnevio.R.string.unknown_error
                }
            } else {
                // Version detail and history preview screens reuse the deleted-file message.
                return com.obnevio.R.string.note_editor_cannot_modify_deleted_file
            }
        } else {
            return com.obnevio.R.string.note_readonly_created_in_another_app
        }
    }

    companion object {

        const val DEFAULT_FLAG = 0

        @JvmField
        protected val LOG: Logger = Logger.forClass(CeNoteFragment::class.java)

        @JvmStatic
        fun setPendingFlag(fragment: CeNoteFragment) {
            fragment.pendingNativeHistory = true
        }

        @JvmStatic
        fun openHistoryIfEnabled(fragment: CeNoteFragment) {
            // Opens history only while added, outside history preview, and when the account has
            // native history enabled.
            if (fragment.isAdded && !fragment.isHistoryPreview() && fragment.getAccount() != null
                    && fragment.getAccount().getInfo().isNativeHistoryEnabled()) {
                fragment.checkBeforeExit()
            }
        }

        @JvmStatic
        fun convertToRteWithCheck(fragment: CeNoteFragment) {
            // Reloads the note with lockIntent and runs doConvertToRte once loading finishes.
            fragment.loadExistingNote(
                    fragment.lockIntent,
                    false,
                    Runnable { doConvertToRte(fragment) },
                    false
            )
        }

        @JvmStatic
        fun doConvertToRte(fragment: CeNoteFragment) {
            fragment.hideConvertingProgress()
            // An outline note shows the tip on the UI thread; any other note gets the lock-failure
            // toast.
            if (fragment.isOutlineNote()) {
                fragment.mActivity.runOnUiThread { showConvertTip(fragment, "Already convert to rte.", true, false) }
            } else {
                fragment.showToastResource(com.obnevio.R.string.convert_rte_failed_lock)
            }
        }

        @JvmStatic
        internal fun refreshRightDrawer(fragment: CeNoteFragment) {
            // Acts only while the note is still marked new. Clearing the flag makes later calls do
            // nothing.
            if (fragment.isNewNote()) {
                fragment.setIsNewNote(false)
                fragment.mActivity.invalidateOptionsMenu()
                fragment.refreshRightDrawerItems()
                val activity = AccountUtils.visibility().getTopActivity()
                // The drawer items are pushed only if the right drawer activity is on top.
                if (activity is RightDrawerCeMenuActivity) {
                    activity.submitItems(fragment.getMenuItemStates())
                }
            }
        }

        @JvmStatic
        fun setSnapshotAndInvoke(frag: CeNoteFragment, callback: ((String?) -> Unit)?, renew: String?) {
            // The HTML is cached before the callback runs, so the callback sees the new
            // cachedHtml.
            frag.cachedHtml = renew
            callback?.invoke(renew)
        }

        @JvmStatic
        fun recoveryNoteWithSnapshot(fragment: CeNoteFragment, version: NoteVersion, callback: Int?) {
            LOG.info("###### recoveryNoteWithSnapShot", null)
            // Refreshing the uploaded size is best-effort. A failure is logged and the recovery
            // request is still sent.
            try {
                val session = EvernoteService.getSession(fragment.getContext(), fragment.getAccount().getInfo())
                val uploaded = session.getSyncConnection().getNoteStore()
                        .getSyncState(session.getAuthenticationToken())
                        .getUploaded()
                LOG.info("###### changeUploadedSize uploaded\uff1a$uploaded", null)
                fragment.getAccount().getInfo().setUploadedSize(uploaded)
            } catch (e: Exception) {
                LOG.info("###### changeUploadedSize error: " + e.message, null)
            }

            val snapshot = version.getSnapshot()
            LOG.info("####### saveHistoryNoteWithSnapShot", null)

            val guid = fragment.getCurrentNoteGuid()
            // The restore callback receives a holder rather than the fragment itself.
            val r = FragmentRefHolder(fragment)
            if (LogUtil.isLoggable(3, null)) {
                LogUtil.log(3, null, null, "##### recoveryNoteToServer")
            }
            val shard = AccountUtils.accountManager().getAccount().getInfo().getShard()
            val uid = AccountUtils.accountManager().getAccount().getInfo().getUserId()
            val recovery = RecoveryNoteRequest()
            recovery.setSnapshot(snapshot)
            recovery.setDesc(version.getDesc())
            recovery.setGuid(guid)
            recovery.setShard(shard)
            recovery.setUid(uid)
            recovery.setCollaboraters(version.getUids())
            // The request is serialized with Gson, then parsed into a JSONObject for jsonBody.
            val bodyStr = Gson().toJson(recovery)
            val request = HttpClient.getInstance().newRequest()
            request.body(JSONObject(bodyStr).toString())
            request.addHeader("auth", AccountUtils.accountManager().getAccount().getAuthToken())
            // The endpoint is relative to the account's service URL.
            request.url(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/rte/version/create")
            request.execute(NoteHistoryRestoreCallback(r))
        }

        @JvmStatic
        internal fun refreshUiState(fragment: CeNoteFragment) {
            fragment.updateUiState()
        }

        @JvmStatic
        fun onRteConvertFinished(fragment: CeNoteFragment, result: SyncResult2?) {
            fragment.initNote()
            LOG.info("dsfs rteConvert finished", null)
            // The content class is set to PESO_RTE before forceSaveIfNoteSaved, because that
            // method saves only PESO_RTE drafts.
            if (fragment.convertFromKollector) {
                val draft = fragment.draft
                if (draft != null && draft.getNoteData() != null) {
                    fragment.draft.getNoteData().setContentClass(ContentClass.PESO_RTE)
                    fragment.forceSaveIfNoteSaved()
                }
            }
            fragment.hideConvertingProgress()
            // A pending save means a manual conversion. An earlier auto turn is tracked as
            // automatic. Otherwise this is the first automatic turn: the flag is set and the share
            // action runs.
            if (fragment.hasPendingSave) {
                fragment.trackRteEvent("manuturn_to_rte_success")
                ToastUtils.show(com.obnevio.R.string.convert_success)
            } else if (fragment.hasAutoTurnedToRte) {
                fragment.trackRteEvent("Autoturn_to_rte_success")
                ToastUtils.show(com.obnevio.R.string.convert_success)
            } else {
                fragment.hasAutoTurnedToRte = true
                fragment.superOnNoteShareClicked2()
                fragment.trackRteEvent("Autoturn_to_rte_success")
                ToastUtils.show(com.obnevio.R.string.convert_success)
            }
        }
    }
}
