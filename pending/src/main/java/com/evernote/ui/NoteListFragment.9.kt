package com.evernote.ui

import a6.AttachmentType
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.AbsListView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import app.ai.ActionModeConfig
import app.ai.ActionModeController
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.EvernoteService
import com.evernote.client.gtm.tests.GtmTestSet
import com.evernote.client.gtm.tests.GtmTestStore
import com.evernote.client.tracker.Tracker
import com.evernote.help.HelpDialog
import com.evernote.help.RectSpotlightView
import com.evernote.help.TextOnlyHelpDialog
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.messaging.MessageComposerIntent
import com.evernote.sharing.profile.ProfileSharingPresenter
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.skittles.SkittlesManager
import com.evernote.util.AudioUtils
import com.evernote.util.CollectionUtil
import com.evernote.util.DialogFactory
import com.evernote.util.ShortcutUtil
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.ralverix.RalveRixCardManager
import com.obnevio.ralverix.bean.ClipperCardEvent
import com.obnevio.login.LoginHelper
import com.obnevio.retrofit.error.ApiErrors
import com.obnevio.rxbus.RxBusSubscribe
import app.image.ListState
import app.errors.ErrorListener
import ts.Pair2
import v0.DebugLogger
import logging2.Logger2 as Logger
import java.util.concurrent.Callable

/**
 * Notelist查询模块UI
 */
open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener, ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, Tutorial.HelpListener, SearchListCallbacks, ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {

    companion object {
        protected val LOG = Logger.forClass(NoteListFragment::class.java)
    }

    lateinit var gtmTest: GtmTestSet
    lateinit var gtmTestB: GtmTestStore
    lateinit var plurals: PluralFormatter

    protected var contentView: View? = null
    protected var disableDefaultBizNbPrompt: Boolean = false
    protected var clipperCardController: RalveRixCardManager? = null

    /**
     * Marked volatile so a value written on one thread is seen by reads on another.
     */
    @Volatile
    protected var listState: ListState? = null

    protected var entityHelperBase: NoteQueryBuilder? = null
    protected var skittlesController: SkittlesController? = null
    protected var noteListAdapter: NoteListCursor? = null
    protected var actionMode: ActionModeController? = null
    protected var actionModeListener: ActionModeListener? = null
    protected var skittleTutorialPrompt: SkittleTutorialPrompt? = null
    var actionModeConfig: ActionModeConfig? = null

    protected lateinit var frameLayouts: MutableList<FrameLayout>
    protected lateinit var listView: ListView
    protected lateinit var toolbar2: Toolbar
    protected var emptyStateLayout: RelativeLayout? = null
    protected var headerTitleView: TextView? = null

    protected var reminderRequested: Boolean = false
    protected var tutorialPending: Boolean = false
    private var velviTraEnabled: Boolean = false

    protected var notebookName: String? = null
    protected var entityHelperKey: String? = null
    protected var reminderNoteGuid: String? = null
    protected var reminderNotebookGuid: String? = null

    @JvmField
    protected var viewOptions: Int = 0
    protected var selectionHelper: ViewOptionsDialogs.OptionsAdapter? = null

    private var syncCompleteReceiver: BroadcastReceiver? = null
    private var noteUpdateReceiver: BroadcastReceiver? = null

    /**
     * Number of FrameLayout headers that addHeaderViews adds to the list.
     */
    protected var headerCount: Int = 1
    protected var noteListController: NoteListController? = null
    protected var isLinked: Boolean = false
    protected var isInitialized: Boolean = false
    protected var isPaused: Boolean = false
    protected var isRefreshing: Boolean = false
    protected var showHeaders: Boolean = true
    protected var allowSync: Boolean = true
    /**
     * Maps list position to a string per selected note. Only the keys are read when sharing.
     */
    protected var selectedNotes: HashMap<Int, String> = HashMap()
    /**
     * Bound to the main looper, so its messages always run on the UI thread.
     */
    var uiHandler: Handler = UiHandler(this, Looper.getMainLooper())

    /**
     * Builds the dialog for a numeric id; ids not handled here go to the superclass. A null return
     * means no dialog is shown.
     */
    public override fun buildDialog(id: Int): Dialog? {
        when (id) {
            // Any exception while building the shortcut dialog is logged, and null is returned
            // instead of crashing.
            2105 -> try {
                val builder = ENAlertDialogBuilder(mActivity)

                val content = mActivity.layoutInflater.inflate(
                        R.layout.note_list_shortcut_dialog, null
                )
                builder.setView(content)
                builder.setTitle(R.string.shortcut_title)

                val input = content.findViewById<View>(R.id.shortcut_title) as EditText
                // The prefilled name is, in order, the fragment title, then the notebook name,
                // then empty.
                if (!TextUtils.isEmpty(title)) {
                    input.setText(title)
                } else if (!TextUtils.isEmpty(notebookName)) {
                    input.setText(notebookName)
                } else {
                    LOG.warn("onPrepareDialog - no not-empty texts found to set EditText to", null)
                    input.setText("")
                }

                builder.setPositiveButton(R.string.save, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val context = Evernote.getAppContext()

                        // Building the intent is deferred into a Callable, so it runs only when
                        // the chain below runs.
                        val intentCallable = Callable<Intent> {
                            val shortcutIntent = Intent("com.obnevio.action.VIEW_NOTELIST")
                            // With a pending intent, all of its extras are copied, and KEY is
                            // re-resolved through getUpdatedGuid. Without one, the intent is
                            // rebuilt from this fragment's own key, name and account, with
                            // FILTER_BY set to 2.
                            val i: Bundle? = if (pendingIntent != null)
                                pendingIntent!!.extras
                            else
                                null

                            if (i != null) {
                                shortcutIntent.putExtras(i)
                                if (shortcutIntent.hasExtra("KEY")) {
                                    val k = shortcutIntent.getStringExtra("KEY")
                                    shortcutIntent.putExtra("KEY", EvernoteService.getUpdatedGuid(account, k, 0))
                                }
                            } else {
                                shortcutIntent.putExtra("KEY", entityHelperKey)
                                shortcutIntent.putExtra("NAME", notebookName)
                                if (account != null) {
                                    shortcutIntent.putExtra("EXTRA_ACCOUNT_ID", account.getAccountId())
                                }
                                shortcutIntent.putExtra("FILTER_BY", 2)
                            }

                            // Both branches get CLEAR_TOP and FRAGMENT_ID 2100, so opening the
                            // shortcut always targets the note list screen.
                            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            shortcutIntent.putExtra("FRAGMENT_ID", 2100)

                            return@Callable shortcutIntent
                        }

                        io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleFromCallable(intentCallable))
                                .C(io.reactivex.schedulers.Schedulers.io())
                                .t(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .f(y4.r_2.h(this@NoteListFragment))
                                .y(io.reactivex.functions.BiConsumer<Any?, Throwable?> { result, throwable ->
                                    val intent = result as Intent?
                                    if (throwable != null) {
                                        ToastUtils.show(R.string.something_went_wrong)
                                    } else {
                                        val text = androidx.core.util.a_2.b(input)
                                        // This local `title` shadows the fragment's title
                                        // property. An empty field falls back to the default
                                        // shortcut title rather than creating an unnamed shortcut.
                                        val title = if (TextUtils.isEmpty(text))
                                            context.getString(R.string.shortcut_title_default)
                                        else
                                            text
                                        intent!!.putExtra("shortcut_start_to_note_list", true)
                                        AudioUtils.addShortcut(account, title, intent, 0, null, false, 56)

                                        val helper = entityHelperBase
                                        // The tag-edit event is tracked only when the current
                                        // scope is 1; other scopes add the shortcut untracked.
                                        if (helper != null && helper.getScope() == 1) {
                                            Tracker.trackEvent("tag-edited", "tag_menu", "app_shortcut")
                                        }
                                    }
                                })

                        // The dialog is dismissed right away, before the chain that builds the
                        // intent and adds the shortcut has finished. Any failure after this point
                        // shows up only as a toast.
                        dialog.dismiss()
                    }

                })
                builder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }

                })
                return builder.create()
            } catch (e: Exception) {
                LOG.error("Couldn't show Note List Create Shortcut Dialog", e)
                return null
            }

            // entityHelperBase must be set before ids 2121 or 2122 are requested; `!!` throws
            // otherwise.
            2121 -> {
                val activity = mActivity
                val tagGuid = entityHelperBase!!.getGuid()
                val tagName = title
                val view = activity.layoutInflater.inflate(R.layout.tag_rename_dialog, null)
                val nameInput = view.findViewById<View>(R.id.name) as EditText
                nameInput.setText(tagName)
                val errorView = view.findViewById<View>(R.id.tag_rename_error) as TextView
                // Tag names are capped at 100 characters while typing.
                nameInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                val dialog = AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.rename_tag))
                        .setView(view)
                        .setNegativeButton(R.string.cancel, RenameTagCancelListener())
                        .setPositiveButton(R.string.ok,
                                RenameTagConfirmListener(nameInput, this, errorView, activity, tagGuid))
                        .setOnCancelListener(RenameTagDialogCancelListener(nameInput, this)).create()
                // The show listener is attached after create() because it needs the dialog
                // instance itself.
                dialog.setOnShowListener(RenameTagShowListener(dialog, nameInput, this, tagName, errorView))
                return dialog
            }

            2122 -> {
                val activity = mActivity
                val tagGuid = entityHelperBase!!.getGuid()
                return AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.delete_tag))
                        .setMessage(activity.getString(R.string.delete_tag_confirmation))
                        .setNegativeButton(R.string.cancel, DeleteTagCancelListener())
                        .setPositiveButton(R.string.ok, DeleteTagConfirmListener(activity, this, tagGuid))
                        .setOnCancelListener(DeleteTagDialogCancelListener()).create()
            }

            2123 -> return this.buildErrorDialog(this.mActivity.getString(R.string.error),
                    this.mActivity.getString(R.string.error_delete_tag_no_network),
                    this.mActivity.getString(R.string.ok), true)

            2126 -> return DialogFactory.createTooltipDialog(mActivity, R.string.back_to_work_chat_from_notebook_tooltip_title)

            2113 -> {
                val activity: Activity = mActivity
                val positiveListener = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            val appPreferences = AppPreferences.getAppPreferences(activity)
                            // The stored value is written only when it differs. A missing
                            // preference reads as -1, which never matches, so the first save
                            // always writes and triggers message 3.
                            if (appPreferences.getInt("NoteListFragmentVIEW_OPTIONS", -1) != viewOptions) {
                                appPreferences.edit().putInt("NoteListFragmentVIEW_OPTIONS", viewOptions).apply()
                                parentFragment
                                uiHandler.sendEmptyMessage(3)
                            }
                        }
                    }

                }

                val negativeListener = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            val appPreferences = AppPreferences.getAppPreferences(activity)
                            // Cancelling throws away edits made in the dialog by reloading the
                            // stored options, defaulting to 6 when nothing is stored.
                            viewOptions = appPreferences.getInt("NoteListFragmentVIEW_OPTIONS", 6)
                        }
                    }

                }
                // The options adapter is created lazily, once, and reused by later builds of this
                // dialog.
                if (selectionHelper == null) {
                    LOG.debug("buildDialog - mViewOptionsAdapter is null; calling initViewOptionsAdapter", null)
                    if (selectionHelper == null) {
                        selectionHelper = ViewOptionsDialogs.createOptionsAdapter(mActivity, this@NoteListFragment, ViewOptionsChangeListener(this@NoteListFragment))
                    }
                }

                return ViewOptionsDialogs.createOptionsDialog(mActivity, false, isLinked, selectionHelper, positiveListener, negativeListener)
            }

            2115 -> return account.getNoteStoreProvider().buildNotebookDialog(entityHelperKey, notebookName, this, mActivity)

            2131 -> {
                return account.getNoteStoreProvider().buildOfflineToggleDialog(
                        mActivity, "rglr_offline_notebook_view_toggle", gtmTest, gtmTestB
                )
            }

            2119 -> {
                val textNote = HelpDialog(mActivity, this)
                textNote.setTitle(R.string.skittles_new_text_note_title)
                textNote.setMessage(R.string.skittles_new_text_note_body)
                // Without a skittles controller, the spotlight falls back to R.id.skittle_0.
                val spotlight = RectSpotlightView.RectSpotlightViewTarget(mActivity, skittlesController?.getMainSkittleViewId() ?: R.id.skittle_0)
                spotlight.setHighlight(true)
                textNote.setShowButton(true)
                textNote.addSpotlight(spotlight)
                // Tutorial dialogs are not cancelable, so the user must go through the button to
                // leave the step.
                textNote.setCancelable(false)
                return textNote
            }

            2120 -> {
                val cameraNote = HelpDialog(mActivity, this)
                cameraNote.setTitle(R.string.skittles_new_camera_note_title)
                cameraNote.setMessage(R.string.skittles_new_camera_note_body)
                val spotlight = RectSpotlightView.RectSpotlightViewTarget(mActivity, SkittlesManager.getSkittleViewId(Skittle.CAMERA))
                spotlight.setHighlight(true)
                cameraNote.setShowButton(true)
                cameraNote.addSpotlight(spotlight)
                cameraNote.setCancelable(false)
                return cameraNote
            }

            2128 -> {
                val dialog = TextOnlyHelpDialog(mActivity, this@NoteListFragment, false).apply {
                    setMessage(R.string.skittles_new_text_note_body_checklist_flow)
                    val spotlight = RectSpotlightView.RectSpotlightViewTarget(
                            mActivity, skittlesController?.getMainSkittleViewId() ?: R.id.skittle_0
                    )
                    spotlight.setHighlight(true)
                    setShowButton(false)
                    addSpotlight(spotlight)
                    setCancelable(false)
                    setOnButtonClickListener(object : HelpDialog.HelpDialogListener {
                        override fun onClick(dAlert: DialogInterface?, btn: Int) {
                            // The step advances only if it is present in helpStateMap; otherwise
                            // the click does nothing.
                            helpStateMap[Tutorial.TutorialStepId.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE]?.advance()
                        }
                    })

                }

                return dialog
            }

            2129 -> {
                // no skittles to highlight
                if (skittlesController == null) {
                    return null
                }
                val builder = TextOnlyHelpDialog(mActivity, this, false)
                builder.setMessage(R.string.skittles_reminder_body_tutorial)
                val spotlight2 = RectSpotlightView.RectSpotlightViewTarget(mActivity, SkittlesManager.getSkittleViewId(Skittle.REMINDER))
                spotlight2.setHighlight(true)
                builder.setShowButton(false)
                builder.addSpotlight(spotlight2)
                builder.setCancelable(false)
                builder.setOnButtonClickListener(object : HelpDialog.HelpDialogListener {
                    override fun onClick(dAlert: DialogInterface?, btn: Int) {
                        helpStateMap[Tutorial.TutorialStepId.REMINDER_STEP_1_HIGHLIGHT_SKITTLE]?.advance()
                        // Recorded so later code knows the reminder tutorial asked for a reminder.
                        reminderRequested = true
                    }

                })
                return builder
            }

            2130 -> {

                val builder = HelpDialog(mActivity, this@NoteListFragment)
                builder.setStyle(
                        HelpDialog.Style.defaultStyle()
                )
                builder.setTitle(R.string.reminder_tutorial_complete_title)
                builder.setMessage(R.string.reminder_tutorial_complete_body)
                builder.setButtonText(R.string.reminder_tutorial_complete_ok)
                builder.setCancelable(false)
                builder.setShowIcon(true)

                builder.setIcon(
                        mActivity.resources.getDrawable(R.drawable.desktop_sync)
                )
                builder.setOnButtonClickListener(object : HelpDialog.HelpDialogListener {
                    override fun onClick(dAlert: DialogInterface, btn: Int) {
                        // hide this dialog
                        mActivity.betterRemoveDialog(2130)
                    }
                })
                return builder
            }

            2111 -> {
                val fleNote = HelpDialog(mActivity, this)
                fleNote.setTitle(R.string.skittles_fle_new_note_title_phone_tap)
                fleNote.setMessage(R.string.skittles_fle_new_note_body_phone_tap)
                val spotlight4 = RectSpotlightView.RectSpotlightViewTarget(mActivity, skittlesController?.getMainSkittleViewId() ?: R.id.skittle_0)
                spotlight4.setHighlight(true)
                fleNote.setShowButton(true)
                fleNote.addSpotlight(spotlight4)
                fleNote.setCancelable(false)
                return fleNote
            }

            else -> return super.buildDialog(id)
        }
    }

    /**
     * The empty-state layout is shown only while a refresh is in progress.
     */
    override fun onSwipeRefreshChanged(refreshing: Boolean) {
        emptyStateLayout?.apply {
            if (!refreshing) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }

        }
    }

    /**
     * Each call replaces frameLayouts but keeps adding to the list view. Calling it twice leaves 2
     * × headerCount headers, with only the newest tracked.
     */
    protected fun addHeaderViews() {
        frameLayouts = ArrayList<FrameLayout>()
        for (i in 0 until headerCount) {
            val lp = AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT
            )
            val fl = FrameLayout(mActivity)
            fl.layoutParams = lp
            frameLayouts.add(fl)

            listView.addHeaderView(fl)
        }
    }

    protected fun shareNotes() {
        val noteGuids = ArrayList<String?>()
        val noteTitles = ArrayList<String?>()
        // Guids and titles are read in the same key order, so index i in both lists refers to the
        // same note. HashMap gives no position ordering.
        for (position in selectedNotes.keys) {
            noteGuids.add(noteListAdapter!!.getGuid(position))
            noteTitles.add(noteListAdapter!!.getTitle(position))
        }
        //check if mobile verified first
        LoginHelper.checkMobileVerified(this@NoteListFragment.getHostActivity(), object : LoginHelper.VerificationCallback {
            override fun onUnverified() {
                LoginHelper.showBindMobileDialog0(mActivity)
            }

            override fun onVerified() {
                // An empty selection aborts after verification, so an unverified user still sees
                // the bind-mobile dialog first.
                if (CollectionUtil.isCollectionEmpty(noteGuids) || CollectionUtil.isCollectionEmpty(noteTitles)) {
                    LOG.error("shareNotes - noteGuids or noteTitles is empty; aborting", null)
                    return
                }


                val isProfileSharing = DebugLogger.isProfileSharingEnabled(account)


                val intentBuilder = MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                intentBuilder.setSkipThread(true)
                intentBuilder.setAttachmentType(AttachmentType.NOTE.value)
                intentBuilder.setForceNoTabs(true)
                intentBuilder.setFullscreen(true)
                intentBuilder.setLinked(isLinked)
                intentBuilder.setProfileSharing(isProfileSharing)
                intentBuilder.setFragmentId(2100)

                // Two or more notes go straight to the composer. A single note first asks
                // ProfileSharingPresenter for its sharing state.
                if (noteGuids.size > 1) {
                    LOG.debug("shareNotes - createIntentForSharingMultipleNotes branch", null)
                    intentBuilder.setNoteGuids(noteGuids)
                    intentBuilder.setNoteTitles(noteTitles)
                    if (isListModeActive()) {
                        intentBuilder.setNotebookGuid(getCurrentNotebookGuid())

                    }
                    handleFragmentAction(this@NoteListFragment, intentBuilder.build(), 11, null)


                } else {
                    LOG.debug("shareNotes - createIntentForSharingMultipleNotes single selection branch", null)
                    val profileSharingPresenter = ProfileSharingPresenter(null, account, noteGuids[0], noteTitles[0])
                    profileSharingPresenter.attach(object : ErrorListener {
                        override fun onError(error: ApiErrors.ApiError) {
                            //do nothing
                        }

                        // args[0] must be a Pair2 of (space note, shared) Booleans; the composer
                        // opens only from here. On error nothing is sent, so the share screen
                        // never opens.
                        override fun dispatch(vararg args: Any) {
                            val pair = args[0] as Pair2<*, *>
                            intentBuilder.setAttachmentGuid(noteGuids[0])
                            intentBuilder.setAttachmentTitle(noteTitles[0])
                            intentBuilder.setNotebookGuid(noteListAdapter!!.getNotebookGuid(0))
                            intentBuilder.setSpaceNote(pair.component1() as Boolean?)
                            intentBuilder.setShared(pair.component2() as Boolean?)
                            handleFragmentAction(this@NoteListFragment, intentBuilder.build(), 11, null)
                        }
                    })
                }
            }
        })
    }


    @RxBusSubscribe
    @Keep
    fun clipperCardStatusChange(event: ClipperCardEvent) {
        // clipperCardController must be set before any ClipperCardEvent arrives; `!!` throws
        // otherwise.
        clipperCardController!!.setHidden(event.isHide)
    }

    override fun onItemSelected(listView: View, position: Int) {

        LOG.debug("handleReminderDateChange()::position=$position", null)
        val intent = Intent(mActivity, DateTimePickerActivity::class.java)
        // Column 20 holds the reminder time. Zero means no reminder is set, which is tracked as
        // "set_date" instead of "change_date".
        val timestamp = noteListAdapter!!.getLong(position, 20)
        intent.putExtra("EXTRA_DATE", timestamp)

        // The note and notebook guids are kept in fields so the result of request 4 can be applied
        // to the right note. A notebook guid is recorded only for linked lists.
        reminderNoteGuid = noteListAdapter!!.getString(position, 0)

        reminderNotebookGuid = null
        if (isLinked) {
            reminderNotebookGuid = noteListAdapter!!.getNotebookGuid(position)
        }

        Tracker.trackValueEvent(
                "reminder", "reminder_action",
                if (timestamp == 0L)
                    "set_date"
                else
                    "change_date", 0L
        )
        mActivity.handleFragmentAction(this@NoteListFragment, intent, 4, null)
    }

    protected fun updateReadOnlyState() {
        // Business accounts without a default business notebook have the default-notebook prompt
        // disabled.
        disableDefaultBizNbPrompt = account.isBusiness() && TextUtils.isEmpty(account.info().getDefaultBusinessNotebookGuid())
    }


    override fun getViewOptions(): Int {
        return viewOptions
    }

    /**
     * Back first closes action mode, notifying the listener with a null selection. Failing that,
     * it dismisses a tutorial prompt. Any other key goes to the skittles controller, and is
     * otherwise reported as unhandled.
     */
    override fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val eventKeyCode = event.keyCode
        val isHandled = false
        if (eventKeyCode == KeyEvent.KEYCODE_BACK) {
            if (actionMode != null) {
                val listener = actionModeListener
                if (listener != null) {
                    listener.onSelectionChanged(null, false)
                }
                actionMode!!.finish(true)
                return true
            }
            val prompt = skittleTutorialPrompt
            if (prompt != null) {
                prompt.dismiss(false, false)
                return true
            }
        }
        val controller = skittlesController
        // isHandled is always false here, so the result depends only on the skittles controller.
        return if (controller != null && controller.onKeyDown(keyCode, event)) true else isHandled
    }
}
