package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.client.gtm.tests.GtmTestSet
import com.evernote.client.tracker.Tracker
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.messages.CardManager
import com.evernote.messages.InspirationalCards
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.MessageTypes
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity
import com.evernote.task.util.TaskAsyncCallback
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.ListOptions
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.skittles.SkittlesManager
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.Global
import com.evernote.util.ShortcutUtil
import com.evernote.util.SnackbarUtil
import com.evernote.util.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelperwrapper.VelviTraNoteRepository
import com.obnevio.velvitra.dbhelperwrapper.VelviTraNotesPairFunction
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import logging2.Logger2
import app.image.NotebookRestrictions
import notelist.NoteListMode
import app.ai.PopupAnchor
import prompt.PromptView
import java.util.ArrayList
import java.util.HashMap

open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener, ShortcutUtil.ShortcutsListener,
    CardManager.CardHolder, Tutorial.HelpListener, SearchListCallbacks, ListOptions.OptionsSource,
    ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {

    /* protected */    var contentView: View? = null
    internal var gtmTestSet: GtmTestSet? = null
    /* protected */    var listContainer: ViewGroup? = null
    /* protected */    var entityHelperBase: NoteQueryBuilder? = null
    @Volatile
    /* protected */    var linkedNotebookModel: NotebookRestrictions? = null
    /* protected */    var skittlesController: SkittlesController? = null
    /* protected */    var noteList: NoteListCursor? = null
    /* protected */    var notebookGuid2: String? = null
    /* protected */    var actionMode: PromptView? = null
    /* protected */    var currentPrompt: ReminderCallbacks? = null

    /* protected */    var isActionMode: Boolean = false
    /* protected */    var isPromptShowing: Boolean = false
    private var velviTraEnabled: Boolean = false
    private var isReordering: Boolean = false
    internal var actionModeCallbackHolder: PopupAnchor? = null
    /* protected */    var bannerContainer: ViewGroup? = null

    /* protected */    var embeddedView: CommEngineEmbeddedView? = null
    /* protected */    var listOptions: ListOptions.Options? = null
    /* protected */    var headerTitle: TextView? = null
    /* protected */    var contentContainer3: ViewGroup? = null
    /* protected */    var bannerStub: ViewStub? = null
    /* protected */    var optionsMenuItem: MenuItem? = null

    private var refreshReceiver: BroadcastReceiver? = null

    /* protected */    var banner: EvernoteBanner? = null

    /**
     * Last checked state of each note's reminder checkbox, keyed by note guid.
     */
    /* protected */    var reminderDoneStates = HashMap<String, Boolean>()

    /* protected */    var listMode: NoteListMode = NoteListMode.NONE

    /* protected */    var isLinked: Boolean = false

    /* protected */    var isRefreshing: Boolean = false
    /* protected */    var hasPendingRefresh: Boolean = false
    /* protected */    var isListEmpty: Boolean = false
    /* protected */    var selectedPosition: Int = 0

    /* protected */    var showEmptyState: Boolean = true

    /* protected */    var selectedNotes: HashMap<Int, String>? = HashMap()

    /* protected */    var multiSelectReminderMap = HashMap<Int, String>()

    /**
     * This handler is bound to the main looper, so every post and postDelayed in this class runs
     * on the UI thread.
     */
    var uiHandler: Handler = NoteListHandler(this, Looper.getMainLooper())

    override fun handleReminderCompletedClick(view: View, position: Int) {
        Tracker.trackEvent("reminder", "reminder_action", "mark_done", 0L)
        androidx.constraintlayout.core.motion.a_2.h("handleReminderCompletedClick()::position=", position, LOG, null)
        // column 21 holds the reminder completion time, 0 while not done
        var taskCompleteDate = noteList!!.getLong(position, 21)
        val noteGuid = noteList!!.getString(position, 0)
        val linkedNotebookGuid = if (isLinked) noteList!!.getGuid(position) else null
        // An empty guid is never recorded, so the remembered state only covers notes with a guid.
        if (!TextUtils.isEmpty(noteGuid)) {
            val checked = (view as CheckBox).isChecked
            val previousChecked = reminderDoneStates[noteGuid]
            if (previousChecked != null && checked != previousChecked) {
                // The remembered checkbox state overrides the cursor, which can still hold the
                // value from before an earlier toggle. For example, the cursor reads 0, but the
                // box was checked earlier and is now unchecked. The previous state is true and
                // checked is false, so the date becomes 1 and the note is marked undone. On the
                // first click for a note there is no previous state, so the cursor value is used
                // unchanged.
                taskCompleteDate = if (!checked) 1L else 0L
            }
            reminderDoneStates[noteGuid] = checked
        }
        try {
            showProgress(true)
            // This is a stable copy for the callback. It follows the same rule as the branch
            // below: 0 means the note is being marked done.
            val completeDate = taskCompleteDate
            val task = ReminderAsyncTask(Evernote.getEvernoteApplicationContext(), account, noteGuid, linkedNotebookGuid,
                object : TaskCallback {
                    override fun onResult(exception: Exception?, result: Any?) {
                        try {
                            // The task can finish after the fragment has left its activity. In
                            // that case no progress or toast is shown.
                            if (!isAttachedToActivity()) {
                                return
                            }
                            showProgress(false)
                            if (exception != null) {
                                ToastUtils.show(R.string.operation_failed, 1, 0)
                                LOG.warn(
                                    "reminder: could not be marked complete/uncomplete nTaskCompleteDate = $completeDate",
                                    exception
                                )
                            } else {
                                LOG.debug("reminder complete/uncomplete nTaskCompleteDate = $completeDate", null)
                                if (completeDate == 0L) {
                                    ToastUtils.show(R.string.reminder_done, 1, 0)
                                } else {
                                    ToastUtils.show(R.string.reminder_undone, 1, 0)
                                }
                            }
                        } catch (e: Exception) {
                            LOG.debug(
                                android.support.v4.media.d_2.f("reminder complete/uncomplete error nTaskCompleteDate = ")
                                    .append(completeDate).toString(), e
                            )
                            showProgress(false)
                            ToastUtils.show(R.string.operation_failed, 1, 0)
                        }
                    }

                    override fun onCancelled() {
                        try {
                            LOG.warn("reminder: could not be marked complete/uncomplete due to cancel", null)
                            // The remembered state is forgotten after a cancel, so the next click
                            // falls back to the cursor's completion time.
                            reminderDoneStates.remove(noteGuid)
                            if (!isAttachedToActivity()) {
                                return
                            }
                            showProgress(false)
                            ToastUtils.show(R.string.operation_failed, 1, 0)
                        } catch (e: Exception) {
                            LOG.debug("reminder cancel error", e)
                            showProgress(false)
                            ToastUtils.show(R.string.operation_failed, 1, 0)
                        }
                    }
                })
            // 0 means the reminder is not done yet, so this click marks it done. Any other value
            // marks it undone.
            if (taskCompleteDate == 0L) {
                task.markDone(true, true)
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "done_reminder", 0L)
            } else {
                task.markUndone(true, true)
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "undone_reminder", 0L)
            }
        } catch (e: Exception) {
            showProgress(false)
            ToastUtils.show(R.string.operation_failed, 1, 0)
            LOG.warn("reminder could not be marked complete:", e)
        }
    }

    override fun onPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        if ("SYNC_STATUSE" == key || "SYNC_STATUS_FLAGS" == key) {
            // The banner refresh is posted to the main-looper handler because it touches views.
            uiHandler.post { refreshMigrationBanner() }
        }
    }


    protected fun openNotebookPicker() {
        val intent = Intent(mActivity, NotebookPickerActivity::class.java).apply {
            putExtra("EXTRA_SHOW_CO_SPACE", true)
            putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
            putExtra("EXTRA_SHOW_MANAGER_SPACE", true)
        }
        handleFragmentAction(this, intent, 8, null)
    }


    override fun onSkittleOpened(controller: SkittlesController) {
        skittlesController = controller
        controller.setItemClickListener(noteTypeListener)

        updateSkittlesVisibility()

        if (actionMode == null) {
            val manager = TutorialManager

            // isActionMode is true while the delayed skittle prompt is still pending. Opening the
            // skittles during that delay, or while a prompt is showing, does not advance the
            // tutorial.
            if (manager.isInTutorial() && !isActionMode) {
                val currentTutorialStepImpl = manager.getCurrentTutorialStepImpl()
                if (currentTutorialStepImpl != null
                    && currentTutorialStepImpl.getId() == Tutorial.TutorialStepId.SKITTLE_CLICK_PLUS
                ) {
                    manager.getCurrentTutorial().advance(this)
                }
            }
        }
    }


    fun moveNotesToNotebook() {
        var sameNb = false
        val intent = Intent(mActivity, NotebookPickerActivity::class.java)
        var firstNbGuid: String? = null
        var nbRestr = -1
        for (pos in selectedNotes!!.keys) {
            val notebookGuid = noteList!!.getGuid(pos)
            if (firstNbGuid == null) {
                firstNbGuid = notebookGuid
                nbRestr = noteList!!.getOffset(pos)
            } else if (!firstNbGuid.equals(notebookGuid)) {
                // Despite its name, sameNb becomes true as soon as two selected notes come from
                // different notebooks. When that happens, no notebook is preselected in the
                // picker.
                sameNb = true
                break
            }
        }
        // A notebook is only preselected when every selected note shares one. An empty selection
        // leaves firstNbGuid null and preselects nothing.
        if (!sameNb && firstNbGuid != null) {
            intent.putExtra("EXTRA_SELECTED_NB_GUID", firstNbGuid)
            // -1 means no restrictions value was read for the first note, so the extra is left
            // out.
            if (nbRestr != -1) {
                intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", nbRestr)
            }
        }

        val notes = selectedNotes
        if (notes != null) {
            intent.putExtra("EXTRA_NOTES_MOVE_COUNT", notes.size)
        }
        intent.putExtra("EXTRA_SHOW_CO_SPACE", true)
        if (selectedNotes != null) {
            val noteGuids = ArrayList(selectedNotes!!.values)
            val coSpaces = VelviTraNoteDao().querySpaces(1)
            val noteGuidsSource = Observable.just(noteGuids)
            // (is in co space, co space id)
            var velviTraEnable: Observable<Pair<Boolean, String>>? =
                coSpaces.zipWith(noteGuidsSource, VelviTraNotesPairFunction.INSTANCE)
            if (velviTraEnable == null) {
                velviTraEnable = Observable.just(Pair(false, ""))
            }
            // This pairs the co-space result with whether any selected note is read-only. The
            // read-only flag is kept in isReordering, and later it disables account switching.
            Observable.zip(velviTraEnable, VelviTraNoteRepository.hasReadOnlyNotes(ArrayList(selectedNotes!!.values)),
                BiFunction<Pair<Boolean, String>, Boolean?, Pair<Boolean, String>> { pair, readonly ->
                    isReordering = readonly ?: false
                    pair
                }).subscribe(object : TaskAsyncCallback<Pair<Boolean, String>?>() {
                override fun onComplete() {
                    // The picker is started only after onNext has filled in the co-space extras.
                    // Launching it earlier would send an incomplete intent.
                    handleFragmentAction(this@NoteListFragment, intent, 6, null)
                }

                override fun onNext(data: Pair<Boolean, String>?) {
                    velviTraEnabled = data?.first ?: false
                    // Notes that are already in a co space may only move within that space. The
                    // picker is limited to it and space selection stays enabled.
                    if (velviTraEnabled) {
                        intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", data!!.second)
                    }
                    if (velviTraEnabled) {
                        intent.putExtra("EXTRA_SPACE_DISABLE", !velviTraEnabled)
                        intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true)
                    } else {
                        // In this branch velviTraEnabled is false, so an empty selection never
                        // disables spaces. Several notes always disable them. A single note
                        // disables them only if it is in a co space, and a lookup error counts as
                        // not in one.
                        val isDisable = if (selectedNotes == null || selectedNotes!!.size == 0) {
                            velviTraEnabled
                        } else if (selectedNotes!!.size > 1) {
                            true
                        } else {
                            val noteGuid = selectedNotes!!.values.iterator().next()
                            try {
                                account.noteHelper()
                                    .isInVelviTra(noteGuid)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                false
                            }

                        }
                        intent.putExtra("EXTRA_SPACE_DISABLE", isDisable)
                    }
                    intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", !isReordering)
                }
            })
        } else {
            // With no selection map there is no co-space lookup, so the picker opens at once.
            velviTraEnabled = false
            handleFragmentAction(this, intent, 6, null)
        }
    }

    override fun loadTutorialStep(stepId: Tutorial.TutorialStepId, bundle: Bundle?): Tutorial.TutorialStep? {
        // Steps are only built when there is an activity and an active account. Otherwise null is
        // returned and nothing is cached.
        if (mActivity == null || !Global.accountManager().hasActiveAccount()) {
            return null
        }

        if (TutorialManager.isTutorialDisabled()) {
            if (TutorialManager.DEBUG) {
                LOG.verbose("loadTutorialStep - isTutorialDisabled() returned true; aborting", null)
            }
            return null
        }

        // Steps are cached per id, so repeated loads return the same instance. Ids without a case
        // below store and return null.
        var step: Tutorial.TutorialStep? = helpStateMap[stepId]
        if (step != null) {
            return step
        }
        when (stepId) {
            Tutorial.TutorialStepId.SKITTLE_CLICK_TEXT_NOTE, Tutorial.TutorialStepId.SKITTLE_CLICK_CAMERA, Tutorial.TutorialStepId.SKITTLE_CLICK_REMINDER, Tutorial.TutorialStepId.SKITTLE_CLICK_HANDWRITING -> step = if (stepId === Tutorial.TutorialStepId.SKITTLE_CLICK_REMINDER) {
                ClearHelpTaskCompletion(this, stepId, stepId)
            } else {
                TutorialStepTask(this, stepId, stepId)
            }
            Tutorial.TutorialStepId.SHOW_SKITTLES_DIALOG -> step = object : Tutorial.TutorialStep(stepId) {
                override fun start() {
                    if (skittlesController != null) {
                        betterShowDialog(2111)
                        // The step completes only if a controller exists. Without one it stays
                        // started.
                        complete()
                    }
                }

            }
            Tutorial.TutorialStepId.OPEN_SKITTLE -> step = object : Tutorial.TutorialStep(stepId) {

                override fun start() {
                    uiHandler.postDelayed(Runnable {
                        // The runnable fires after a delay and does nothing once the fragment has
                        // exited.
                        if (mbIsExited) {
                            return@Runnable
                        }
                        val controller = skittlesController
                        if (controller != null) {
                            controller.setOpen(!controller.isOpen)
                        } else {
                            LOG.verbose("loadTutorialStep couldn't get usable skittle", null)
                        }
                        // The step completes even when no controller is available, so the tutorial
                        // keeps moving.
                        complete()
                    }, 500L)
                }
            }

            Tutorial.TutorialStepId.SHOW_NEW_TEXT_NOTE -> {
                val viewId = SkittlesManager.getSkittleViewId(Skittle.TEXT)
                if (viewId == -1) {
                    LOG.warn("The skittle button for text note is not present", null)
                    // This returns without caching, so a later load tries again once the skittle
                    // button exists.
                    return null
                } else {
                    step = object : Tutorial.TutorialStep(stepId) {
                        override fun start() {
                            uiHandler.postDelayed(Runnable {
                                if (mbIsExited) {
                                    return@Runnable
                                }
                                if (skittlesController != null) {
                                    betterShowDialog(2119)
                                    complete()
                                }
                            }, 400L)
                        }
                    }
                }
            }
            Tutorial.TutorialStepId.REMINDER_STEP_1_HIGHLIGHT_SKITTLE -> step = createSkittleAction(stepId, Skittle.REMINDER, 2129)
            Tutorial.TutorialStepId.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE -> step = createSkittleAction(stepId, Skittle.TEXT, 2128)
            Tutorial.TutorialStepId.SHOW_NEW_CAMERA_NOTE -> {
                val viewId2 = SkittlesManager.getSkittleViewId(Skittle.CAMERA)
                if (viewId2 == -1) {
                    LOG.warn("The skittle button for camera is not present", null)
                    // This returns without caching, so a later load tries again once the camera
                    // skittle exists.
                    return null
                } else {
                    step = object : Tutorial.TutorialStep(stepId) {
                        override fun start() {
                            uiHandler.postDelayed(Runnable {
                                if (mbIsExited) {
                                    return@Runnable
                                }
                                if (skittlesController != null) {
                                    betterShowDialog(2120)
                                    complete()
                                }
                            }, 400L)
                        }
                    }
                }
            }
            Tutorial.TutorialStepId.SKITTLE_CLICK_PLUS -> {
                step = object : Tutorial.TutorialStep(stepId) {

                    /**
                     * Shows the skittle introduction prompt once [delayMs] has passed.
                     */
                    private fun showPrompt(delayMs: Long) {
                        // A positive delay marks the prompt as pending and reposts this method
                        // with 0. The prompt itself is only built on the second pass.
                        if (delayMs > 0L) {
                            isActionMode = true
                            uiHandler.postDelayed({ showPrompt(0L) }, delayMs)
                        } else {
                            isActionMode = false
                            // By the time the delay has passed, the fragment may have exited or
                            // the skittles may be gone.
                            if (skittlesController == null || mbIsExited) {
                                return
                            }

                            // The card container is hidden while the prompt shows. SKITTLE_SUCCESS
                            // makes it visible again.
                            contentContainer3?.apply { AnimatorCompat.visibility(this, View.GONE) }

                            skittlesController!!.setOpen(false)

                            currentPrompt = ReminderCallbacks(this)
                            val builder = PromptView.Builder(mActivity)
                            builder.setPromptListener(currentPrompt)
                            builder.setBackgroundColor(R.color.new_evernote_green)
                            builder.setTitleTextColor(R.color.yxcommon_day_ffffff)
                            builder.setMessageTextColor(R.color.yxcommon_day_ffffff)
                            builder.setTitle(R.string.skittle_tutorial_prompt_title_c)
                            builder.setMessage(R.string.skittle_tutorial_prompt_message)
                            builder.setCancelable(true)
                            builder.setDismissListener(currentPrompt)

                            actionMode = builder.show()
                            trackNauShown(MessageTypes.TutorialMessageKey.SKITTLE_INTRODUCTION_SHOWN, false)
                        }
                    }

                    override fun start() {
                        // A restarted step reappears after a short 150 ms. A first run waits for
                        // the configured prompt delay.
                        if (getState() == Tutorial.TutorialStep.TaskState.RESTARTED) {
                            showPrompt(150L)
                        } else {
                            showPrompt(MessageTypes.getSkittlePromptDelay(true))
                        }
                    }
                }
            }
            Tutorial.TutorialStepId.SKITTLE_SUCCESS -> {
                step = object : Tutorial.TutorialStep(stepId) {
                    override fun start() {
                        val controller = skittlesController
                        if (controller != null) {
                            controller.setOpen(false)
                        }
                        Pref.skittleFleCompleted.setValue(true)
                        InspirationalCards.showIntroCards(account)
                        if (FreeTrialPlacementWithBasicExperiment.showFreeTrialAfterFle()) {
                            val intent = InterstitialActivity.createIntent(
                                mActivity, FreeTrialInterstitialActivity::class.java,
                                "ctxt_free_trial_modal", null, null
                            )
                            (mActivity as EvernoteFragmentActivity).startActivity(intent)
                        }
                        SnackbarUtil.show(bannerContainer, R.string.skittle_tutorial_description_success, 0)
                        complete()
                        // Dropping the cached step after completion means a later load builds a
                        // fresh one.
                        helpStateMap.remove(stepId)
                        trackNauShown(MessageTypes.TutorialMessageKey.COMPLETED, true)
                        isPromptShowing = false

                        val container = contentContainer3
                        // The container is restored only when no card views are present.
                        if (container != null && countCardChildViews() <= 0) {
                            AnimatorCompat.visibility(container, View.VISIBLE)
                        }
                    }
                }
            }
            else -> {
            }
        }
        helpStateMap[stepId] = step
        return step
    }

    fun showReminderActionMode() {
        val queryBuilder = entityHelperBase
        // Reminder selection is not offered in a delete scope or while another action mode is
        // active.
        if (queryBuilder != null && isDeleteAction(queryBuilder.getScope())) {
            return
        }

        if (isInActionMode()) {
            return
        }

        // disable swipe refresh
        val refreshLayout: SwipeRefreshLayout? = swipeRefreshLayout
        // Pull-to-refresh is switched off so a refresh cannot reload the cursor while positions
        // are being selected.
        if (refreshLayout != null) {
            refreshLayout.isEnabled = false
        }
        val smartLayout: SmartRefreshLayout? = smartRefreshLayout
        if (smartLayout != null) {
            smartLayout.r(false)
        }

        //close skittles
        dismissSkittles()
        // The map's keys are list positions, so entries from an earlier selection would point at
        // the wrong notes.
        multiSelectReminderMap.clear()
        actionModeAnchor.startActionMode(object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.set_date -> {
                        val intent = Intent(mActivity, DateTimePickerActivity::class.java)
                        Tracker.trackEvent("reminder", "reminder_action", "change_date", 0L)
                        handleFragmentAction(this@NoteListFragment, intent, 4, null)
                    }
                    R.id.clear_reminder -> {

                        for ((key, guid) in multiSelectReminderMap.entries) {
                            // The key is the list position, which is used here to read the linked
                            // notebook guid when the list is linked.
                            val linkedNotebookGuid = if (isLinked) noteList!!.getGuid(key) else null
                            removeReminder(guid, linkedNotebookGuid, false, R.string.reminder_removed)
                        }

                        // The selection is cleared after removal, so the map never outlives the
                        // removed reminders.
                        clearSelectedNotebooks()
                    }
                    else -> return false
                }
                return true
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mActivity.setActionMode(mode)

                mode.menuInflater.inflate(R.menu.reminder_action, menu)
                // The title starts at one selected note because this mode opens from a single
                // selection.
                val subTitle = mActivity.getString(R.string.selected_n, 1)
                mode.setTitle(subTitle)
                val tintMenuIds = intArrayOf(R.id.set_date, R.id.clear_reminder)
                tintMenuIcons(this@NoteListFragment, menu, tintMenuIds)

                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Leaving the mode by any path clears the selection.
                clearSelectedNotebooks()
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false tells the framework that the menu inflated in onCreateActionMode
                // stays as it is.
                return false
            }
        })
        setActionModeStyle(true, true)
    }

    companion object {

        protected val LOG: Logger2 = Logger2.forClass(NoteListFragment::class.java)
    }

}
