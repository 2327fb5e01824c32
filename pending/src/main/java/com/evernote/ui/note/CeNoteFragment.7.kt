package com.evernote.ui.note

import android.app.ProgressDialog
import android.content.Intent
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import account.AccountType
import app.ext.isLandscape
import callbacks.FragmentRunnable
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeCommandDialog
import com.evernote.sharing.qzone.QzoneShareCallback
import com.evernote.task.paywall.PayWallChecker
import com.evernote.task.util.TaskAsyncCallback
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.NotebookPickerActivity
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.note.history.UpgradePaywallDialog
import com.evernote.ui.note.nativehistory.NativeHistoryBubbles
import com.evernote.ui.note.nativehistory.NativeHistoryPaywallDialog
import com.evernote.ui.note.noteversion.HistoryListActivity
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.AccountUtils
import com.evernote.util.KeyboardUtils
import com.evernote.util.TabletUtils
import com.obnevio.R
import com.obnevio.c2t.C2tExporter
import com.obnevio.c2t.C2tUtils
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.everheadset.floatwindow.FloatWindowRegistry
import com.obnevio.everheadset.floatwindow.FloatWindowType
import com.obnevio.everheadset.tts.TtsManager
import com.obnevio.everheadset.widget.TTSControllerView
import com.obnevio.login.LoginHelper
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.paywall.dialog.PayWallFeature
import com.obnevio.utils.AccountPrefs
import com.obnevio.utils.WebViewPdfPrinter
import dialogs.AlertDialogs
import paywall.PayWallDiscountHelper
import io.reactivex.functions.Consumer
import logging2.Logger2
import notecontent.ContentConverter
import observables.ObservableFactory
import schedulers.RxSchedulers
import space.SpaceRole
import tracking.EventParams
import tuples.Pair2
import java.io.File
import java.util.HashMap
import java.util.Objects

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.OnScrollChangedListener, QzoneShareCallback {

    companion object {
        protected val LOG: Logger2 = Logger2.getLogger(CeNoteFragment::class.java)
    }

    /**
     * Called by lockNoteContent once the note has been reloaded with the requested lock state.
     */
    interface SuccessCallback {
        fun onSuccess()
    }

    lateinit var floatingBar: View

    lateinit var undoButton: View

    lateinit var redoButton: View

    protected var editListener: FindInNoteControl? = null

    protected lateinit var animatedContainer: ViewGroup

    protected lateinit var ttsControllerView: TTSControllerView

    var contentConverter = ContentConverter()

    protected var fullScreenMode = false

    private var inEditMode = false
    private var autoFocusRequested = false
    private var draftLocked = false
    private var isAutoSaveEnabled = false
    protected var hasPendingSave = false

    var isLocked2: Boolean = false


    /**
     * Ids handled here return directly; some only add tracking and then delegate to super, and any
     * other id falls through to super at the end.
     */
    override fun handleMenuItem2(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.export_res -> {
                trackNoteAction("more_click_save_attachment")
                return super.handleMenuItem2(item)
            }

            R.id.relate_note -> {
                trackNoteAction("more_click_relate_notes")
                return super.handleMenuItem2(item)
            }

            R.id.create_android_shortcut -> {
                trackNoteAction("more_click_add_home_screen")
                return super.handleMenuItem2(item)
            }

            R.id.fit_to_screen -> {
                val webView = (composer as RichTextComposerCe).webView
                // A missing WebView counts as not fit-to-screen, so the dirty reset path is taken.
                val enabled: Boolean =
                    webView != null && webView.isFitToScreen()
                if (enabled) {
                    composer.refreshWithSuppressedFocus()
                } else {
                    composer.scheduleDirtyReset()
                }
                return true
            }

            R.id.convert_note_to_pdf -> {
                trackNoteAction("more_click_convert_pdf")
                val progressDialog = ProgressDialog(mActivity).apply {
                    setMessage(resources.getString(R.string.note_to_pdf_conversion))
                    isIndeterminate = true
                    setCancelable(true)
                    setCanceledOnTouchOutside(false)
                    show()
                }
                val noteTitle = if (MetaInfoHolder.getMetaInfo().title == null) {
                    context!!.getString(R.string.untitled_note)
                } else {
                    MetaInfoHolder.getMetaInfo().title
                }
                // The file name comes from the note title, falling back to the untitled string,
                // e.g. title "Trip" gives filesDir/Trip.pdf.
                val pdfFile = File(context!!.filesDir, "${noteTitle}.pdf")
                val js = composer as RichTextComposerCe
                // Pending editor commands are flushed before printing so the PDF matches what is
                // in the WebView.
                js.commandDispatcher.flush()
                WebViewPdfPrinter().printToFile(
                    context!!,
                    js.webView,
                    pdfFile,
                    PdfExportCallback(this, progressDialog, noteTitle, pdfFile)
                )
                return true
            }

            R.id.export_note_to_et -> {
                trackNoteAction("more_click_export_everteam")
                C2tUtils.trackEvent(if (noteInfo.isSpaceNote) "space_note_menu" else "note_menu", "click_export_note")
                C2tExporter.instance.checkAndExport(hostActivity, if (!noteInfo.isSpaceNote) 1 else 2, noteGuid2)
                return true
            }

            R.id.simplify_formatting -> {
                trackNoteAction("more_click_simplify_format")
                composer.simplifyFormatting()
                return true
            }

            R.id.clip_again -> {
                // The cancel label is passed only when TemplateHelper allows cancelling a clip.
                betterShowDialog(
                    3419,
                    if (TemplateHelper.isClipAgainCancelable()) R.string.clip_again_cancel else -424242
                )
                return true
            }

            R.id.search_in_note -> {
                // Without a find-in-note control the item is still consumed and nothing opens.
                editListener?.let {
                    trackNoteAction("more_click_search_note")
                    it.needsSelectAll = true
                    it.openSearch(item)
                }
                return true
            }

            R.id.native_note_history -> {
                // Without the note-version feature a paywall dialog is shown instead, and only
                // when there is a host activity.
                if (!this.account.features().isNoteVersionEnabled) {
                    if (this.hostActivity != null) {
                        val dialog = NativeHistoryPaywallDialog(this.hostActivity, this.account)
                        dialog.setPendingAction(FragmentRunnable(this, 1))
                        dialog.show()
                    }
                } else {
                    this.checkBeforeExit()
                }
                return true
            }

            R.id.goto_note_version_list -> {
                val canGoToNoteHistoryList: Boolean = account.features().isNoteVersionEnabled
                LOG.debug("###### goto_note_version_list ==$canGoToNoteHistoryList", null)
                // The history list opens only after the background check emits; the tracking below
                // runs in both branches.
                if (canGoToNoteHistoryList) {
                    ObservableFactory.create(io.reactivex.internal.operators.observable.ObservableCreate(HistoryListCheck))
                        .G0(RxSchedulers.io())
                        .n0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(object : TaskAsyncCallback<Boolean>() {
                            override fun onNext(ret: Boolean?) {
                                HistoryListActivity.start(hostActivity, noteGuid)
                            }
                        })
                } else {
                    val paywallDialog = UpgradePaywallDialog(context, noteGuid, account)
                    paywallDialog.show()
                }
                trackNoteAction("more_click_history")
                Tracker.trackEvent("RTE", "click_noteversion", "from_more",
                        "note_id=" + noteGuid + ",user_id=" + account.userId())
                return true
            }

            R.id.tts -> {
                trackNoteAction("more_click_listen_note")
                FloatWindowRegistry
                        .getWindow(FloatWindowType.TTS).show()
                // The real-time note dialog opens only when the fragment is visible or the menu
                // icon shows CHECK.
                if (isVisibleToUser() || menuIcon() == MaterialMenuDrawable.IconState.CHECK) {
                    showRealTimeNoteDialog()
                }
                val ttsManager = TtsManager.instance
                // The controller is reset to progress 0 and shown while the animated container is
                // hidden, then stays in loading state until playback reports back.
                ttsControllerView.apply {
                    setSeekProgress(0)
                    setSpeedText(ttsManager.playbackSpeed)
                    visibility = View.VISIBLE
                }
                animatedContainer.visibility = View.GONE
                // If this note is already being spoken, the manager seeks forward instead of
                // starting over.
                if (ttsManager.isSpeakingNote(noteGuid)) {
                    ttsManager.seekNext()
                } else {
                    ttsManager.speak(noteGuid, composer)
                }
                ttsControllerView.showLoading()
                return true
            }

            R.id.full_screen -> {
                if (mActivity is TabletMainActivity) {
                    (mActivity as TabletMainActivity).setFullScreen(true)
                }
                return true
            }

            R.id.ce_command -> {
                // With the feature off the item is reported as unhandled and does not reach super.
                if (AccountUtils.features().isCeCommandEnabled) {
                    CeCommandDialog().apply {
                        setComposer(composer)
                    }.show(mActivity.supportFragmentManager, "ce_command")
                    return true
                }
                return false
            }

            R.id.full_screen_off -> {
                // Leaving full screen runs in order: hide the keyboard and helper, take the note
                // out of edit mode, clear the selection and the resume keyboard flag, then drop
                // full screen. Outside the tablet activity nothing happens, yet the item is still
                // consumed.
                if (mActivity is TabletMainActivity) {
                    KeyboardUtils.hideKeyboard(mActivity)
                    if (fullScreenHelper.isShowing) {
                        fullScreenHelper.hide()
                    }
                    if (fullScreenMode) {
                        LOG.debug("handleMenuItem(): Full screen off, Setting note back to view mode", null)
                        // Uno notes are made non-editable; other notes only lose focus.
                        if (composer.isUnoNote) {
                            composer.requestEditable2(false)
                        } else {
                            composer.requestBlur2()
                        }
                        inEditMode = false
                        setEditMode(false, false, true)
                    }
                    if (composer != null) {
                        (composer as RichTextComposerCe).setSelection(null)
                        composer.setShowKeyboardOnResume(false)
                    }
                    (mActivity as TabletMainActivity).setFullScreen(false)
                }
                return true
            }

            R.id.context -> {
                trackNoteAction("more_click_context")
                return super.handleMenuItem2(item)
            }

            R.id.hdr_btn_settings -> {
                trackNoteAction("more_click_settings")
                return super.handleMenuItem2(item)
            }

            R.id.copy_note_link -> {
                trackNoteAction("more_click_copylink")
                // An unsaved note is saved first behind a progress dialog; BgRunnable then
                // continues with the link.
                if (!isNoteSavedLocally) {
                    showProgressAndRun(true, BgRunnable(this), null,
                            R.string.saving_note)
                } else {
                    copyNoteLink()
                }
                return true
            }

            R.id.create_summary -> {
                val openEventParams = HashMap<String, String>()
                val eventProperties = HashMap<String, String>()
                val metaInfo = MetaInfoHolder.getMetaInfo()
                if (metaInfo != null) {
                    eventProperties["note_source_type"] = metaInfo.sourceType
                }
                openEventParams[EventParams.NOTE_ID] = noteGuid2
                openEventParams[EventParams.USER_ID] = AccountUtils.accountManager().activeAccount.userId().toString()
                Tracker.trackEvent(
                        "auto_summary",
                        "notedetail_menu",
                        "click_make_summary",
                        openEventParams, eventProperties)
                trackNoteAction("more_click_abstract")
                var done = false
                val aiPayWallHelper = AiPayWallHelper.instance
                val activity = hostActivity
                val fragmentManager = childFragmentManager

                if (!aiPayWallHelper.shouldSuppressPayWall()) {
                    if (activity != null) {
                        aiPayWallHelper.showPayWallWithDefaults(
                            PayWallFeature.SMART_DIGEST,
                            activity,
                            fragmentManager,
                            "summary",
                            null,
                            "summary",
                            "auto_summary"
                        )
                    }
                    // done is set even when there is no host activity, so whenever the paywall is
                    // not suppressed the summary is never generated from this tap.
                    done = true
                }
                if (!done) {
                    // A summary is generated directly only while the fragment is visible;
                    // otherwise editing is switched on first and RichTextCallback takes over.
                    if (isVisibleToUser()) {
                        generateSummary()
                    } else {
                        composer.setEditable(true, RichTextCallback(this))
                    }
                }
                return true
            }


            R.id.redo_btn, R.id.undo_btn -> {
                // The floating undo/redo bar copies the enabled state of the menu items and fades
                // in only when it is not already visible; super always handles the undo or redo
                // itself.
                if ((mShownDialogIds.contains(R.id.undo_btn)) || !isEditorBusy()) {
                    undoButton.isEnabled = mMenu.findItem(R.id.undo_btn).isEnabled
                    redoButton.isEnabled = mMenu.findItem(R.id.redo_btn).isEnabled
                    if (floatingBar.visibility != View.VISIBLE) {
                        val animSlideIn: Animation = AnimationUtils.loadAnimation(appContext, R.anim.fade_in)
                        floatingBar.visibility = View.VISIBLE
                        floatingBar.startAnimation(animSlideIn)
                    }
                    updateLoadingState(false, true)
                }
                return super.handleMenuItem2(item)
            }

            R.id.duplicate -> {
                trackNoteAction("more_click_copy")
                Tracker.trackEvent("internal_android_context", "NewNoteFragment", "duplicateNote", 0L)
                val intent = Intent()
                intent.setClass(mActivity, NotebookPickerActivity::class.java)
                val autoLoadNotebooks: Boolean
                // For a restricted note, whether the current notebook is preselected depends on
                // the notebook restrictions, or on the level-based value when there are none;
                // unrestricted notes always preselect it.
                if (this@CeNoteFragment.restricted) {
                    val restrictionLevel = RestrictionHelper.getRestrictionLevel(0)
                    val restrictions = this@CeNoteFragment.notebookRestrictions
                    autoLoadNotebooks = com.davemorrissey.labs.subscaleview.c_2.o(
                            restrictions ?: com.davemorrissey.labs.subscaleview.c_2.k(restrictionLevel))
                } else {
                    autoLoadNotebooks = true
                }
                if (autoLoadNotebooks) {
                    intent.putExtra("EXTRA_SELECTED_NB_GUID", this@CeNoteFragment.notebookGuid)
                    intent.putExtra("EXTRA_FORCE_ITEM_SELECTION", true)
                }
                intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                intent.putExtra("EXTRA_SHOW_CO_SPACE", true)
                val guid = noteGuid
                VelviTraNoteDao().fetchNotebookOfNote(guid)
                    .G0(RxSchedulers.io())
                    .n0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .s0(Pair2(0, ""))
                    .subscribe(object : TaskAsyncCallback<Pair2<Int, String>?>() {
                        // Whatever the role, the picker is launched with request code 4, so the
                        // result is handled the same way with or without co-space data.
                        override fun onNext(data: Pair2<Int, String>?) {
                            if (data != null) {
                                val role = SpaceRole.valueOf(data.first)
                                intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", data.second)
                                // MANAGER_CONTENT limits the picker to co-spaces; MANAGER and
                                // MANAGER_CONTENT also restrict it to the current co-space.
                                if (role == SpaceRole.MANAGER_CONTENT) {
                                    intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", true)
                                }
                                if (role == SpaceRole.ROLE_NONE || role == SpaceRole.OWNER || role == SpaceRole.MANAGER || role == SpaceRole.MANAGER_CONTENT) {
                                    intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true)
                                    if (role == SpaceRole.MANAGER || role == SpaceRole.MANAGER_CONTENT) {
                                        intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true)
                                        intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true)
                                    }
                                }
                                intent.putExtra("EXTRA_SPACE_DISABLE", false)
                                launchActivityForResult(intent, 4)
                            } else {
                                launchActivityForResult(intent, 4)
                            }
                        }
                    })
                return true
            }

            R.id.discard -> {
                acceptWithPermission(Consumer { granted ->
                    if ((granted as Boolean) && isAttachedToActivity) {
                        showDialog(3384)
                    }
                })
                return true
            }

            R.id.btn_save_n_continue -> {
                trackNoteAction("more_click_save_note")
                return super.handleMenuItem2(item)
            }

            R.id.create_template -> {
                // BASIC and PLUS accounts get an upgrade dialog instead of creating a template; a
                // non-empty discount text replaces the plain upgrade message.
                if (account.accountType != AccountType.BASIC && account.accountType != AccountType.PLUS) {
                    composer.createTemplate()
                } else {
                    Tracker.trackEvent("templates",
                            "show_upsell_message",
                            "create_custom_template",
                            null)
                    val permanentMessage = mActivity.getString(R.string.dialog_template_upgrade_msg)
                    val discountMessage = PayWallDiscountHelper.getDiscountText("paywall_discount_templates")
                    val messageToDisplay = if (TextUtils.isEmpty(discountMessage)) permanentMessage else discountMessage
                    AlertDialogs.createUpgradeDialog(mActivity,
                            (mActivity as EvernoteFragmentActivity).getString(R.string.dialog_template_upgrade_title),
                            mActivity.getString(R.string.dialog_template_upgrade_msg),
                            messageToDisplay,
                            mActivity.getString(R.string.dialog_template_upgrade_btn_cancel),
                            TemplateUpsellRunnable(this),
                            DismissUpsellRunnable(this)).show()
                }
                // This tracking runs for both upgraded and basic accounts.
                trackNoteAction("more_click_save_custom_templates")
                Tracker.trackEvent("templates",
                        "convert_to_template",
                        "option", 0L)
                return true
            }

            R.id.delete -> {
                trackNoteAction("more_click_trash")
                showProgressAndRun(false, null, SaveFinishCallback(this), R.string.processing)
                return true
            }

            R.id.note_reminder -> {
                trackNoteAction("more_click_reminders")
                return super.handleMenuItem2(item)
            }

            R.id.note_make_copy -> {
                trackNoteAction("more_click_duplicate_notes")
                refreshVelviTraState()
                return true
            }

            R.id.note_move -> {
                trackNoteAction("more_click_movenote")
                showNotebookPicker()
                return true
            }

            R.id.note_info_button -> {
                trackNoteAction("more_click_details")
                return super.handleMenuItem2(item)
            }

            R.id.note_stats -> {
                trackNoteAction("more_click_data")
                // The word count dialog waits until the composer has loaded its content.
                composer.runWhenLoaded(object : Runnable {
                    override fun run() {
                        this@CeNoteFragment.showWordCountDialog()
                    }
                })
                return true
            }

            R.id.note_permissions -> {
                trackNoteAction("more_click_permission")
                return super.handleMenuItem2(item)
            }

            R.id.create_shortcut -> {
                trackNoteAction("more_click_shortcuts")
                return super.handleMenuItem2(item)
            }

            R.id.task_link -> {
                // Any exception while checking the task paywall is logged and the item is still
                // consumed.
                try {
                    trackNoteAction("more_click_create_task")
                    val openEventParams = HashMap<String, String>()
                    openEventParams[EventParams.NOTE_ID] = noteGuid2
                    val checker = PayWallChecker.getInstance()
                    account
                    checker.checkIfTaskNoteHitPayWall(context, mActivity, TaskLaunchPaywallCallback(this))
                } catch (ex: Exception) {
                    LOG.debug("createTask error = ${ex.message}", null)
                }
                return true
            }

            R.id.remove_shortcut -> {
                trackNoteAction("more_click_remove_shortcuts")
                return super.handleMenuItem2(item)
            }

            R.id.note_view_send -> {
                // A published note asks before unpublishing; confirm is wired to the negative
                // button and cancel to the positive one.
                if (published) {
                    ENAlertDialogBuilder(context)
                            .setMessage(R.string.unpublish_confirm_dialog_title)
                            .setNegativeButton(R.string.confirm) { _, _ -> unpublishNote() }
                            .setPositiveButton(R.string.cancel, DismissClickListener).create().show()
                } else if (AccountPrefs.getBoolean(mActivity, "share_note_with_attachment_file", false)) {
                    LoginHelper.checkMobileVerified(hostActivity, LoginPublishCallback(this))
                } else {
                    ObservableFactory.create(io.reactivex.internal.operators.observable.ObservableCreate(HasFileAttachmentSubscriber(this)))
                        .G0(RxSchedulers.io())
                        .n0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(ShareAttachmentObserver(this))
                }
                return true
            }

            R.id.note_view_work_chat -> {
                trackNoteAction("more_click_share")
                return super.handleMenuItem2(item)
            }

            R.id.slideshow -> {
                trackNoteAction("more_click_slide")
                this@CeNoteFragment.openImageGallery(null, 0)
                return true
            }

            R.id.fix_rte_note -> {
                trackNoteAction("more_click_refresh_note")
                clearCacheAndRefresh()
                return true
            }

            R.id.add_attachment_to_material -> {
                trackNoteAction("more_click_attachment_library")
                return super.handleMenuItem2(item)
            }
            R.id.format_btn -> {
                composer?.let {
                    // Focus is requested only when neither a soft nor a hardware keyboard is
                    // present.
                    if (mActivity != null && !(mActivity as EvernoteFragmentActivity).isSoftKeyboardVisible && !composer.hasHardwareKeyboard) {
                        composer.requestFocusWithoutForce()
                        composer.scheduleRefresh()
                    }
                }
                return super.handleMenuItem2(item)
            }
            R.id.crash_web_view -> {
                val richTextComposer = composer
                Objects.requireNonNull(richTextComposer)
                if (AccountUtils.features().isCrashTestEnabled) {
                    (richTextComposer as RichTextComposerCe).webView.loadUrl("chrome://crash")
                }
                return true
            }
        }
        return super.handleMenuItem2(item)
    }


    override fun saveIntermediateWithLock(forceSave: Boolean, sync: Boolean,
                                          exitAfter: Boolean, saveCallback: DraftSaver.SaveCallback?): Boolean {
        // While the draft is locked no save starts, but the callback is still answered with a null
        // result so a caller waiting on it is not left pending; false tells the caller nothing was
        // saved.
        if (draftLocked) {
            DraftSaver.dispatchResult(saveCallback, null)
            return false
        }
        return super.saveIntermediateWithLock(forceSave, sync, exitAfter, saveCallback)
    }

    /**
     * Replaces the base behaviour without calling super.
     */
    override fun onLayoutReady() {
        composer.stopShowKeyboard2()
    }


    /**
     * Save-and-continue needs template support, no draft or unsaved changes, and a non-empty note.
     */
    protected fun isSaveAndContinueEnabled2(): Boolean {
        val enabled: Boolean = TemplateHelper.isTemplateSupported() && !hasDraftChanges() && !hasUnsavedChanges()
                && !isEmptyNote
        LOG.debug("isSaveAndContinueEnabled(): $enabled", null)
        return enabled
    }


    override fun prepareForExit() {
        refreshNoteFromServer2()
    }


    /**
     * A failure in either branch only shows a toast, and successCallback is not called from here
     * in that case.
     */
    protected fun lockNoteContent(lockState: Boolean, useServerVersion: Boolean, successCallback: SuccessCallback?) {
        try {
            // With useServerVersion the note is loaded through the sync store and NoteLoadCallback
            // gets the lock state; otherwise the reload path gets it along with false.
            if (useServerVersion) {
                val loadCallback = NoteLoadCallback(this, lockState, successCallback)
                account.syncStore().loadNote(noteGuid2, restricted, syncFlag, loadCallback)
            } else {
                reloadNoteFromServer(lockState, false, successCallback)
            }
        } catch (ex: Exception) {
            showToastResource(R.string.convert_rte_failed_lock)
        }
    }

    override fun onRichTextLoaded() {
        super.onRichTextLoaded()
        updateOptionsMenu()
        if (hostActivity is NewNoteActivity) {
            val activity1 = mActivity
            val showEditorKeyboard = (TabletUtils.isTablet2() || TabletUtils.isLargeScreenLayout())
                    && isLandscape(activity1)
            // On a tablet or large screen in landscape with autofocus requested, editing is turned
            // on 100 ms later instead of at once.
            if (showEditorKeyboard && autoFocusRequested) {
                composer.postDelayed(EnableEditingRunnable(this), 100L)
            }
        }
        // An active editor binds the native history delegate; otherwise an eligible history bubble
        // is shown.
        if (isEditorActive) {
            if (composer is RichTextComposerCe) {
                nativeHistoryDelegate().bindComposer(composer)
            }
        } else {
            NativeHistoryBubbles.showBubbleIfEligible(this)
        }
    }
}
