package com.evernote.ui.note

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.WebView
import android.widget.Toast
import bus.AppEventBus
import ceclient.CeClientType
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.audio.AudioController
import com.evernote.audio.AudioPlayerUI
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.sharing.qzone.QzonePresenter
import com.evernote.sharing.qzone.QzoneSharePresenter
import com.evernote.sharing.qzone.QzoneShareView
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NoteHelper
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.everheadset.tts.TtsManager
import com.obnevio.everscan.NotifyType
import com.obnevio.everscan.sync.SyncLogBuffer
import feature.FeatureFlags
import app.sync.NoteLockManager
import app.sync.SyncResult2
import logging2.Logger2 as Logger
import paywall.PayWallDiscountHelper
import savestate.DraftStatus
import space.SpaceRole
import spacestate.NoteFlags
import peltelio.PelteLioSource
import java.io.IOException

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.StretchListener, QzoneShareView {
    internal var floatingBar: View? = null
    internal var undoButton: View? = null
    internal var redoButton: View? = null

    protected var editListener: FindInNoteControl? = null
    private var qzonePresenter: QzoneSharePresenter? = null

    private var audioPlayer: AudioController? = null

    private var connectivityReceiver: ConnectivityReceiver? = null

    protected var editingLocked = false
    private var mInEditMode = false
    private var readOnlyForced = false
    private var autoFocusRequested = false
    private var isDirtyCheck = false
    private var pendingNativeHistory = false
    var externalFlag = false
    internal var internalFlag = false

    /**
     * listening to connection changes
     */
    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The receiver can still fire after the fragment is detached, and mActivity is only
            // usable while it is added.
            if (!isAdded) {
                return
            }
            val action = intent.action
            if (action?.equals(ConnectivityManager.CONNECTIVITY_ACTION) == true) {
                val connectivityManager = mActivity.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager
                val ni = connectivityManager.activeNetworkInfo
                updateAutoSummaryMenuItem()
                if (ni != null) {
                    ni.isAvailable
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppEventBus.getInstance().register(this)
        connectivityReceiver = ConnectivityReceiver()
        val connFilter = androidx.appcompat.app.a_2.b("android.net.conn.CONNECTIVITY_CHANGE")
        // Registered on the host activity, so the receiver's lifetime follows that activity and
        // not this fragment's view.
        mActivity.registerReceiver(connectivityReceiver, connFilter)
        PayWallDiscountHelper.openPaywall()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        editListener?.run {
            bindMenu(menu)
            // mIsLoadingDraft is restored from "SI_IS_FINDING_IN_NOTE" in onCreateView, so a
            // find-in-note session is reopened after recreation once the search item is bound.
            if (mIsLoadingDraft) {
                val item = searchMenuItem
                if (item != null) {
                    openSearch(item)
                } else {
                    LOG.warn("No last known find in note item, cannot start find in note", null)
                }
            }
        }
    }

    override fun onCreateDialog(id: Int): Dialog? {
        var dialog = super.onCreateDialog(id)
        // Only ids the superclass did not build are handled here, so the superclass's dialogs take
        // precedence for any shared id.
        if (dialog == null) {
            when (id) {
                3438 -> {
                    // This requires the composer to exist when dialog 3438 is first created.
                    val stats_details = composer!!.getNoteStatsHtml()
                    dialog = ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.note_stats)
                        .setMessage(Html.fromHtml(stats_details))
                        .setPositiveButton(
                            R.string.ok,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, n: Int) {
                                    di.dismiss()
                                }
                            }
                        )
                        .setOnCancelListener(
                            object : DialogInterface.OnCancelListener {
                                override fun onCancel(di: DialogInterface) {
                                    di.dismiss()
                                }
                            }
                        )
                        .create()
                }
                3439 -> {
                    dialog = ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.error)
                        .setMessage(R.string.render_error)
                        .setPositiveButton(
                            R.string.ok,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, n: Int) {
                                    di.dismiss()
                                    // The render-error dialog leaves the screen on OK, because a
                                    // note that failed to render is not kept open.
                                    onBackPressed2()
                                }
                            }
                        )
                        .create()
                }
                3440 -> {
                    dialog = (qzonePresenter as QzonePresenter).createDialog()
                }
                3441 -> {
                    dialog = ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.note_still_loading_dlg_title)
                        .setMessage(R.string.note_still_loading_dlg_message)
                        .setPositiveButton(
                            R.string.yes,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, n: Int) {
                                    // 'Yes' and Back both move the composer to loading state 5;
                                    // only 'No' leaves the screen.
                                    LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'YES' button clicked ", null)
                                    di.dismiss()
                                    (composer as RichTextComposerCe).switchLoadingState(5)
                                }
                            }
                        )
                        .setNegativeButton(
                            R.string.no,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, n: Int) {
                                    LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'NO' button clicked ", null)
                                    di.dismiss()
                                    onBackPressed2()
                                }
                            }
                        )
                        .setCancelable(false)
                        .setOnKeyListener(
                            object : DialogInterface.OnKeyListener {
                                override fun onKey(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                                    // Only ACTION_DOWN is handled, so one Back press does not
                                    // switch the state twice on its UP event.
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                                        LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'BACK' button clicked ", null)
                                        di.dismiss()
                                        (composer as RichTextComposerCe).switchLoadingState(5)
                                        return true
                                    }
                                    return false
                                }
                            }
                        )
                        .create()
                }
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Edit state and flags are restored before super.onCreateView, so the base view setup
        // already sees them.
        if (savedInstanceState != null) {
            setUserIsEditing(savedInstanceState.getBoolean("CE_USER_IS_EDITING", false), true, false)
            mInEditMode = savedInstanceState.getBoolean("CE_IN_EDIT_MODE", false)
            mIsLoadingDraft = savedInstanceState.getBoolean(
                "SI_IS_FINDING_IN_NOTE", false
            )
            pendingNativeHistory = savedInstanceState.getBoolean(
                "CE_PENDING_NATIVE_HISTORY_AFTER_PAY", false
            )
        }
        val ret = super.onCreateView(inflater, container, savedInstanceState)
        editListener = FindInNoteControl(savedInstanceState)
        val button1Listener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // The clicked view id is passed on as a menu item id, so the undo and redo buttons
                // act like the matching menu items.
                updateLoadingState(true, true)
                selectMenuItemById(v.id)
            }
        }
        val button2Listener = object : View.OnTouchListener {
            override fun onTouch(arg0: View, arg1: MotionEvent): Boolean {
                val action = arg1.actionMasked
                when (action) {
                    // Press and hover mark the loading state and release or cancel clear it.
                    // Returning false lets the click listener still receive the tap.
                    MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_DOWN -> updateLoadingState(
                        true,
                        false
                    )
                    MotionEvent.ACTION_HOVER_EXIT, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP ->
                        updateLoadingState(
                            false,
                            true
                        )
                }
                return false
            }
        }
        if (getHostActivity()!!.intent != null) {
            // The extra is absent on normal launches, and then autoFocusRequested is false.
            autoFocusRequested = getHostActivity()!!.intent.getBooleanExtra(
                "intent_param_pad_land_fragment_to_activity_click",
                false
            )
        }
        val audioPlayerUI = ret!!.findViewById<AudioPlayerUI>(R.id.audio_player)
        audioPlayer = AudioController(audioPlayerUI, true)
        floatingBar = ret.findViewById(R.id.undo_redo_container)
        undoButton = floatingBar!!.findViewById(R.id.undo_btn)
        undoButton!!.setOnClickListener(button1Listener)
        undoButton!!.setOnTouchListener(button2Listener)
        redoButton = floatingBar!!.findViewById(R.id.redo_btn)
        redoButton!!.setOnClickListener(button1Listener)
        redoButton!!.setOnTouchListener(button2Listener)
        val toast = ret.findViewById<ViewStub>(R.id.rte_toast)

        noteTitleView.setOnTitleClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    updateEditSkittleAppearance()
                }
            }
        )

        updateTitleWidgets()

        var uiHelper: NoteHelper = AccountUtils.defaultAccount().getUiHelper()

        // The quota toast is shown only on co-space notes where the user's role in the space is
        // MANAGER_CONTENT.
        if (uiHelper.isVelvitraNote(getNoteGuid()) &&
            (VelviTraNoteDao().getRoleInSpaceByNote(getNoteGuid2()).getResult() as Int) == SpaceRole.MANAGER_CONTENT.getRole()
        ) {

            val mask = uiHelper.getStateMask(getNoteGuid(), false)

            // Any nonzero state mask shows a toast, even when none of the three flags below is
            // set.
            if (NoteFlags.hasPaywallFlag(mask) || mask != 0) {
                // The rich-text condition counts as met when the size is exceeded or when the
                // tappable flag is set.
                var paywallRichTextSizeTappable = NoteFlags.exceedsRichTextSize(mask)
                if (NoteFlags.isRichTextSizeTappable(mask)) {
                    paywallRichTextSizeTappable = true
                }
                val paywallExceedSingleNoteNumber: Boolean = NoteFlags.exceedsSingleNoteNumber(mask)
                val paywallExceedSingleNoteSizeLimit: Boolean =
                    NoteFlags.exceedsSingleNoteSizeLimit(mask)


                // Exactly one condition picks a specific message. None, or more than one, leaves
                // the text empty and falls back to the "multi" message. For example, size limit
                // plus note number both set gives the multi text.
                var tosstText = ""
                if (paywallExceedSingleNoteSizeLimit && !paywallExceedSingleNoteNumber && !paywallRichTextSizeTappable) {
                    tosstText = context!!.getString(
                        R.string.space_paywall_note_ce_quota
                    )
                }
                if (!paywallExceedSingleNoteSizeLimit && !paywallExceedSingleNoteNumber && paywallRichTextSizeTappable) {
                    tosstText = context!!.getString(
                        R.string.space_paywall_note_ce_size
                    )
                }
                if (!paywallExceedSingleNoteSizeLimit && paywallExceedSingleNoteNumber && !paywallRichTextSizeTappable) {
                    tosstText = context!!.getString(
                        R.string.space_paywall_note_ce_num
                    )
                }

                ToastUtils.show(
                    if (TextUtils.isEmpty(tosstText)) context!!.getString(
                        R.string.space_paywall_note_ce_multi
                    ) else tosstText, 1
                )
            }
        }

        // 提示里侧一个实时笔记的开始
        if (SyncLogBuffer.getInstance().state == NotifyType.YX_N_REAL_TIME_NOTE_START) {
            Toast.makeText(
                this.requireContext(),
                this.resources.getString(R.string.real_time_note_sync_start),
                Toast.LENGTH_LONG
            ).show()
        }
        return ret
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        captureOverflowButton()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var dont_focus_after_request = false
        // Focus is not restored after request 118 with no data or with full_screen_off, nor after
        // any result whose item_id is note_dir. Every other result restores editor focus before
        // its own handling.
        if ((requestCode == 118
                    && (data == null ||
                    data.getIntExtra("item_id", 0) == R.id.full_screen_off)) ||
            (data?.getIntExtra("item_id", 0) ?: 0) == R.id.note_dir
        ) {
            dont_focus_after_request = true
        }
        if (!dont_focus_after_request) {
            composer?.let {
                (it as RichTextComposerCe).restoreEditorFocus()
            }
        }
        when (requestCode) {
            4 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val nbGuid = data.getStringExtra("EXTRA_NB_GUID")
                    val isLinkedNb =
                        data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                    val nbTitle = data.getStringExtra("EXTRA_NB_TITLE")
                    // An empty notebook title falls back to the co-space name.
                    val nbName = if (TextUtils.isEmpty(nbTitle)) data
                        .getStringExtra("EXTRA_CO_SPACE_NAME") else nbTitle
                    val spaceId = data
                        .getStringExtra("EXTRA_CO_SPACE_ID")
                    val notebookId = data
                        .getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                    // Without a draft the note is duplicated at once. With one, the draft is saved
                    // first, and the update runs only when the save reports state 2. Any other
                    // status gets the default save handling.
                    if (draft == null) {
                        duplicateNote(nbGuid, isLinkedNb, nbName, spaceId, notebookId)
                    } else {
                        val h = ScheduledNoteUpdate(this, nbGuid, isLinkedNb, nbName, spaceId, notebookId)
                        showProgressAndRun(
                            false, h, object : SaveAndSyncCallback() {
                                override fun onNoteSaved(status: DraftStatus?) {
                                    if (status != null && status.state == 2) {
                                        dismissDialog()
                                        h.run()
                                    } else {
                                        super.onNoteSaved(status)
                                    }
                                }
                            },
                            R.string.saving_note
                        )
                    }
                }
            }

            118 -> {
                if (data != null) {
                    trackNoteAction("more_click_back")
                    // A missing item_id arrives here as 0.
                    selectMenuItemById(
                        data.getIntExtra(
                            "item_id",
                            0
                        )
                    )
                }
            }

            120 -> {
                // isDirtyCheck is set by openTemplateGallery. The note is reloaded at most once
                // per opening, and its link is cleared before initNote.
                if (isDirtyCheck && canReloadNote()) {
                    LOG.debug("#####\$\$\$\$\$\$\$ SET TO NULL: CE_NOTE_LINK", null)
                    setNoteLink(null)
                    initNote()
                    isDirtyCheck = false
                }
            }

            928 -> {
                // The result code is not checked, so request 928 requires a data intent carrying
                // the form response.
                val text =
                    data!!.getParcelableExtra<FormDialogResponse>("EXTRA_FORM_DIALOG_RESPONSE")
                composer!!.dispatchCeEvent(text)
            }

            1002 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val activateAppCeEvent =
                        data.getParcelableExtra<ActivateAppCeEvent>(
                            "TemplateGalleryActivity.RESULT_EXTRA_ACTIVATEAPP"
                        )
                    composer!!.dispatchCeEvent(activateAppCeEvent)
                }
            }

            1003 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val result = data.getSerializableExtra(
                        "TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT"
                    ) as? TemplateApplyResult
                    result?.let {
                        when (result) {
                            is TemplateNoteApplyResult -> {
                                // The new note activity clears any copy above it in the task, and
                                // this host is then finished, so only the applied template note
                                // remains open.
                                val intent = Intent(
                                    context,
                                    FeatureFlags.NoteActivityProvider.getNoteActivityClass()
                                ).apply {
                                    putExtra("note_guid", result.noteGuid)
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    if (result.isPelteLio) {
                                        putExtra("SOURCE", PelteLioSource.FROM_TEMPLATE)
                                    }
                                }
                                startActivity(intent)
                                if (getHostActivity() != null) {
                                    getHostActivity()!!.finish()
                                }
                            }
                            is TemplateSpaceApplyResult -> {
                                CooperationSpaceDetailActivity.launch(context, result.spaceGuid, result.spaceName, false)
                                if (getHostActivity() != null) {
                                    getHostActivity()!!.finish()
                                }
                            }
                        }
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun updateMenuItem(item: MenuItem, addCopyOptions: Boolean) {
        val permissions = notePermissions
        // The item is enabled when there are no permissions. It is disabled when sharing is
        // forbidden, or when copy options are requested and public sharing is forbidden. For
        // example, noShare false, noSharePublicly true and addCopyOptions true gives disabled.
        item.isEnabled = permissions == null || !(permissions.noShare || addCopyOptions && permissions.noSharePublicly)
        // Visibility to the user always hides the item; only otherwise does copy permission decide
        // for copy items.
        if (isVisibleToUser()) {
            item.setVisible(false)
        } else if (addCopyOptions) {
            item.setVisible(account.getAccountInfo().isCopyEnabled())
        }
    }

    override fun hasUnsavedChanges(): Boolean {
        // Returns true whenever the note is shown read-only: banner visible, no edit permission,
        // forced or locked editing, note lock, read-only space member, version detail, preview, or
        // text-to-speech playing this note. notePermissions must be non-null once the banner is
        // hidden.
        if (!createBanner().isHidden(false, account.getAccountInfo().isBannerEnabled()) ||
            notePermissions!!.noEdit || readOnlyForced ||
            editingLocked ||
            isNoteLocked() ||
            getSpaceRole() ==
            SpaceRole.MEMBER_READ.getRole() || this is VersionDetailFragment || isPreviewMode() ||
            TtsManager.isSpeakingNote(getNoteGuid())
        ) {
            return true
        }
        return false
    }

    override fun showNotebookNotSyncedError() {
        // Setting this makes hasUnsavedChanges return true from now on.
        editingLocked = true
    }

    override fun isRequestCodeSupported(requestCode: Int): Boolean {
        // Requests 118, 5 and 4 are added to those the superclass accepts.
        return requestCode == 118 ||
                requestCode == 5 ||
                requestCode == 4 ||
                super.isRequestCodeSupported(requestCode)
    }

    override fun trySaveNote() {
        LOG.debug("lock:handleNoteLockTimeout()", null)
        saveIntermediate2(true, false, LockTimeoutCallback(this))
    }

    override fun handleNoteEditResult(requestCode: Int, data: Intent?) {
        // When NB_CHANGED is set, the base handling is wrapped in a Runnable and handed to
        // startEditing3 instead of running directly.
        if (requestCode == Activity.RESULT_OK && data!!.getBooleanExtra("NB_CHANGED", false)) {
            startEditing3(object : Runnable {
                override fun run() {
                    super@CeNoteFragment.handleNoteEditResult(requestCode, data)
                }
            }, false)
        } else {
            super.handleNoteEditResult(requestCode, data)
        }
    }

    fun openTemplateGallery() {
        isDirtyCheck = true
        val currentAccount = AccountUtils.accountManager().account
        val templatePageLaunchStatus: Int
        // Launch status: 1 means the current account expired, 2 means any account expired, 4 means
        // the check on the current account failed, and 3 means none of these. Statuses 1, 2 and 4
        // open the gallery for result 1002; status 3 uses the super-note launcher.
        if (currentAccount.isExpired()) {
            templatePageLaunchStatus = 1
        } else {
            var anyAccountExpired = false
            val iterator = androidx.appcompat.widget.a_2.c("accountManager().accounts")
            // The whole list is scanned; one expired account is enough for status 2.
            while (iterator.hasNext()) {
                if ((iterator.next() as Account2).isExpired()) {
                    anyAccountExpired = true
                }
            }
            templatePageLaunchStatus = if (anyAccountExpired) {
                2
            } else if (!androidx.appcompat.widget.b_2.f("accountManager().account")) {
                4
            } else {
                3
            }
        }

        if (templatePageLaunchStatus == 1 || templatePageLaunchStatus == 2 || templatePageLaunchStatus == 4) {
            val intentDataSource =
                NoteData(
                    getNoteGuid(), super.getLinkedNotebookGuid(),
                    isNoteShared(),
                    null, null, null, null, null, null, null, isLinkedNote
                )
            startActivityForResult(
                TemplateGalleryActivity.createIntentWithDefaults(
                    mActivity,
                    intentDataSource, CeClientType.UNO
                ), 1002
            )
        } else {
            TemplateGalleryActivity.launchPeltelio(
                this,
                getNoteGuid(),
                super.getLinkedNotebookGuid(),
                velviTraId,
                velviTraName,
                isNewNote,
                true,
                isLinkedNote
            )
        }
    }

    /**
     * Posts the link title and URL passed in the share intent to the editor.
     */
    fun openLinkFromIntent() {
        // Nothing is posted unless there is a share intent carrying both a link title and a URL.
        // The 200 ms delay runs the task after the current layout pass.
        val shareIntent = getShareIntent() ?: return
        val needLinkTitle = shareIntent.getStringExtra("NEED_LINK_TITLE")
        val needLinkUrl = shareIntent.getStringExtra("NEED_LINK_URL")
        if (!StringUtils2.isEmpty(needLinkTitle) && !StringUtils2.isEmpty(needLinkUrl)) {
            view!!.postDelayed(EnableEditingTask(this, needLinkUrl, needLinkTitle), 200)
        }
    }

    override fun onNoteSaved() {
        if (isVisibleToUser()) {
            LOG.debug("lock:onResume() in edit mode, lets try to lock", null)
            // The lock is only requested while the note is visible to the user.
            tryToAcquireLock(false)
        } else {
            LOG.debug("lock:onResume() no need to lock (yet)", null)
        }
    }

    @Throws(IOException::class)
    override fun saveNoteContent() {
        androidx.core.content.a_2.f(
            5,
            android.support.v4.media.d_2.f("discardChangesAndExitEditMode(): setRichTextFromNote"), LOG, null
        )
        // exitEditMode runs even when discarding drafts or preparing the editor throws, and the
        // IOException still propagates.
        try {
            exitDrafts(true)
            prepareEditor()
        } finally {
            exitEditMode()
        }
    }

    override fun scrollToTop() {
        composer?.let {
            val webview: WebView? = (composer as RichTextComposerCe).webView
            // Nothing happens until the composer has a WebView.
            webview?.scrollTo(0, 0)
        }
    }

    @Throws(InterruptedException::class)
    override fun waitForNoteReady() {
        super.waitForNoteReady()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): await rich text countDown", null)
        // This blocks the calling thread until the rich text latch counts down. An interrupt is
        // thrown to the caller.
        richTextLatch.await()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): rich text countDown success!", null)
    }

    override fun refreshNoteFromServer() {
        try {
            Tracker.trackEvent("note", "note_action", "refresh", 0L)
            showProgressDialog2(3408)
            // The progress timeout is cancelled so it cannot fire while the refresh is in flight.
            mHandler.removeCallbacks(
                progressTimeoutRunnable
            )
            account.getCacheManager().updateLocalNote(
                getNoteGuid2(),
                isLinkedNote,
                lockNotebookGuid,
                lockShardId,
                lockSession,
                object : NoteLockManager.LockCallback {
                    override fun onResult(result: SyncResult2) {
                        // The result is forwarded to the shared lock callback before the dialogs
                        // are removed.
                        lockCallback.onResult(result)
                        betterRemoveDialog(3379)
                        hideProgressDialog2()
                    }
                }
            )
        } catch (e: Throwable) {
            // Any failure, including ones thrown by the calls above, removes the progress dialog
            // and timeout and shows a failure toast.
            hideProgressDialog2()
            mHandler.removeCallbacks(
                progressTimeoutRunnable
            )
            ToastUtils.show(R.string.operation_failed, 1, 0)
            LOG.error("refreshNoteFromServer() exception:", e)
        }
    }

    fun trackNoteEvent(action: String, label: String) {
        Tracker.trackEvent("note", action, label, NoteIdParams(this))
    }

    protected fun trackRteEvent(action: String) {
        // RTE events carry a single space as their label.
        Tracker.trackEvent("RTE", action, " ", NoteIdParams(this))
    }

    companion object {
        protected val LOG: Logger = Logger.forClass(CeNoteFragment::class.java)
    }
}
