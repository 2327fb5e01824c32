package com.evernote.ui

import actionmode.ActionModeWrapper
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.obnevio.rxbus.RxBus
import app.errors.RetryHandler
import com.davemorrissey.labs.subscaleview.c_2
import com.evernote.android.plurals.PluralFormatter
import com.evernote.asynctask.DuplicateNotesAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.client.gtm.tests.GtmTestSet
import com.evernote.client.gtm.tests.GtmTestStore
import com.evernote.client.tracker.Tracker
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.SkittlesController
import com.evernote.util.AccountUtils
import com.evernote.util.ShortcutUtil
import com.evernote.util.SnackbarUtil
import com.evernote.util.StringUtils2
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraNoteHelper
import com.obnevio.velvitra.dbhelperwrapper.VelviTraNoteRepository
import com.obnevio.velvitra.request.VelvitraRequests
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.main.activity.MainActivity
import com.obnevio.retrofit.error.ApiErrors
import ext.isPortrait
import features.FeatureFlags
import functions.RxDefaults
import logging2.Logger2 as Logger
import app.image.NotebookRestrictions
import schedulers.RxSchedulers
import sessionstore.SessionHolder
import uithread.MainThreadSchedulers

open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener, ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, Tutorial.HelpListener, SearchListCallbacks, ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {

    protected var disableDefaultBizNbPrompt = false

    @Volatile
    protected var lastAccountKey: String? = null

    @Volatile
    protected var linkedNotebookModel: NotebookRestrictions? = null

    protected var skittlesController: SkittlesController? = null

    protected var noteListAdapter: NoteListCursor? = null

    protected var pendingActionIntent: Intent? = null

    protected var reminderCreationInProgress = false
    
    protected var actionMode: ActionModeWrapper? = null
    var gtmTest: GtmTestSet? = null
    var gtmTestB: GtmTestStore? = null
    protected var contentView: View? = null
    var contentContainer2: ViewGroup? = null
    protected var emptyStateLayout: RelativeLayout? = null
    protected var emptyStateStub: ViewStub? = null
    protected var frameLayouts: List<FrameLayout>? = null
    var plurals: PluralFormatter? = null
    protected var contentContainer3: ViewGroup? = null
    protected var contextMenuEnabled = true
    private var isReordering = false
    protected var reminderNoteGuid: String? = null
    protected var listAdapter: ExpandableAdapter? = null
    /**
     * Both maps key list position to note guid. Position is also the index used for the
     * linked-notebook guid lookup.
     */
    protected var multiSelectReminderMap = HashMap<Int, String>()
    protected var selectedNotes = HashMap<Int, String>()
    protected var showEmptyState = true
    protected var isLinked = false
    protected var isRefreshing = false

    protected var reminderNotebookGuid: String? = null
    protected var alwaysShowEmptyImage = false
    /**
     * -1 means no row has been chosen yet from the context menu.
     */
    protected var selectedPosition2 = -1
    private var storeUrl: String? = null
    
    private var velviTraEnabled = false
    
    companion object {
        protected val LOG = Logger.forClass(NoteListFragment::class.java)

        // Request codes
        private const val REQUEST_CODE_ADD_TAG = 1
        private const val REQUEST_CODE_NEW_TASKIFY = 2
        private const val REQUEST_CODE_SET_REMINDER = 4
        private const val REQUEST_CODE_CHOOSE_NOTEBOOK = 6
        private const val REQUEST_CODE_MOVE_TO_LINKED_NOTEBOOK = 7
        private const val REQUEST_CODE_DUPLICATE_NOTE = 8
        private const val REQUEST_CODE_SORT_BY = 9
        private const val REQUEST_CODE_BEGIN_SHARE = 11
        private const val REQUEST_CODE_CHOOSE_WORKSPACE = 12
        private const val REQUEST_CODE_CHOOSE_PERSONAL_NOTEBOOK = 13
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_SET_REMINDER -> {
                if (resultCode == Activity.RESULT_OK) {
                    val reminderTime = data!!.getLongExtra("EXTRA_RESULT_DATE", 0L)
                    // A non-empty multi-select map takes priority over the single
                    // reminderNoteGuid. The date defaults to 0 when the extra is absent, and
                    // data!! throws if an OK result comes without an intent.
                    if (multiSelectReminderMap.isNotEmpty()) {
                        for ((position, noteGuid) in multiSelectReminderMap) {
                            // A linked notebook guid is looked up per list position only when the
                            // list shows linked notes. Otherwise null is passed.
                            setReminder(reminderTime, noteGuid, if (isLinked) noteListAdapter!!.getLinkedNotebookGuid(position) else null)
                        }
                        clearSelectedNotebooks()
                    } else {
                        reminderNoteGuid?.let {
                            setReminder(reminderTime, it, reminderNotebookGuid)
                        }
                    }
                }
            }

            REQUEST_CODE_SORT_BY -> if (data != null && data.hasExtra("SELECT_INDEX_EXTRA")) {
                val position = data.getIntExtra("SELECT_INDEX_EXTRA", 0)

                // Dialog index to sort order: 0 updated, 1 created, 2 title, 3 notebook, 4 size.
                // Any other index leaves the sort mode unchanged.
                when (position) {
                    0 -> setSortMode(NoteListCursor.SortOrder.BY_DATE_UPDATED_91)
                    1 -> setSortMode(NoteListCursor.SortOrder.BY_DATE_CREATED_91)
                    2 -> setSortMode(NoteListCursor.SortOrder.BY_TITLE_AZ)
                    3 -> setSortMode(NoteListCursor.SortOrder.BY_NOTEBOOK_AZ)
                    4 -> setSortMode(NoteListCursor.SortOrder.BY_NOTE_SIZE)
                }
            }

            REQUEST_CODE_CHOOSE_NOTEBOOK -> {
                androidx.constraintlayout.core.motion.a_2.h("onActivityResult - REQUEST_CODE_CHOOSE_NOTEBOOK branch with resultCode = ",
                        resultCode, LOG, null)

                when {
                    resultCode == Activity.RESULT_OK && data != null -> {
                        when {
                            data.getBooleanExtra("EXTRA_MOVE_TO_SPACE", false) -> {
                                val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                                val velviTraNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                                val velviTraName = data.getStringExtra("EXTRA_CO_SPACE_NAME")
                                // The copy is taken before finishActionMode(true) runs below, so
                                // the async callbacks work on the selection as it stood when this
                                // result arrived, not on later changes to selectedNotes.
                                val notes = HashMap(selectedNotes)
                                LOG.debug("coop_space: start to move note from personal notebook to co_space. velviTraId : $velviTraId", null)
                                val noteToSyncIds = HashMap<String, String>()
                                // Each note gets its own space lookup on the io scheduler, with
                                // results delivered on the main thread. onErrorReturnItem("")
                                // turns a failed lookup into an empty space id, so the callback
                                // still runs for that note. Every callback shares the same
                                // noteToSyncIds and notes maps.
                                for (noteId in notes.values) {
                                    VelviTraNoteHelper()
                                            .getSpaceIdForNote(noteId)
                                            .subscribeOn(RxSchedulers.io())
                                            .observeOn(MainThreadSchedulers.mainThread())
                                            .onErrorReturnItem("")
                                            .subscribe(MoveNoteToSpaceCallback(this, noteId, velviTraId, velviTraNotebookId, noteToSyncIds, velviTraName, notes),
                                                    RxDefaults.ON_ERROR, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer())

                                }
                            }
                            // The default is true, so a result without EXTRA_DID_CHANGE counts as
                            // a change. The move-to-space case is checked first and wins when both
                            // flags are set.
                            data.getBooleanExtra("EXTRA_DID_CHANGE", true) -> {
                                val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                                val velviTraNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                                data.getStringExtra("EXTRA_CO_SPACE_NAME")
                                val notes = HashMap(selectedNotes)
                                // The co-space move is used only when the feature is on and a
                                // non-empty space id came back. Otherwise the reordering path or
                                // the plain move handles the snapshot.
                                if (velviTraEnabled && !TextUtils.isEmpty(velviTraId)) {
                                    val noteToSyncIds = HashMap<String, String>()
                                    // create the shared request instance on first use
                                    if (VelvitraRequests.getInstance() == null) {
                                        synchronized(VelvitraRequests::class.java) {
                                            VelvitraRequests.setInstance(VelvitraRequests())
                                        }
                                    }
                                    VelvitraRequests.getInstance()!!.moveNotesToNotebook(velviTraId, notes.values.toTypedArray(), velviTraNotebookId, TaskAsyncCallbackImpl(this, notes, noteToSyncIds))
                                } else if (isReordering) {
                                    val localUserMap = HashMap<String, String>()
                                    val noteToSpace = HashMap<String, String>()
                                    VelviTraNoteRepository.INSTANCE.loadNoteSpaces(notes).subscribe(MoveNotesFromSpaceTask(this, localUserMap, noteToSpace, data))
                                } else {
                                    handleMoveIntent(data, notes)
                                }
                            }
                            else -> {
                                LOG.debug("onActivityResult - result OK, but user picked same notebook)", null)
                            }
                        }

                        // This runs for every OK result with data, including the same-notebook
                        // case, so the action mode always closes after a pick.
                        finishActionMode(true)
                    }
                    else -> {
                        LOG.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                    }
                }
            }

            REQUEST_CODE_ADD_TAG -> {
                androidx.constraintlayout.core.motion.a_2.h("onActivityResult - REQUEST_CODE_ADD_TAG branch with resultCode ",
                        resultCode, LOG, null)
                
                // Every result code except 1001 ends the action mode.
                if (resultCode != 1001) {
                    finishActionMode(true)
                }
            }
            
            REQUEST_CODE_DUPLICATE_NOTE -> {
                androidx.constraintlayout.core.motion.a_2.h("onActivityResult - REQUEST_CODE_DUPLICATE_NOTE branch with resultCode = ",
                        resultCode, LOG, null)

                if (resultCode == Activity.RESULT_OK && data != null) {
                    val notebookGuid = data.getStringExtra("EXTRA_NB_GUID")
                    val hasLinkedNb = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                    // The write-permission check applies only when the target is a linked
                    // notebook. Personal targets skip it and go straight to duplication.
                    if (hasLinkedNb && !c_2.o(NotePermissionHelper.getNotebookRestrictions(account, notebookGuid).value() as NotebookRestrictions)) {
                        LOG.warn("duplicateNotesAfterPickingNotebook - no write permission to target notebook; aborting", null)
                        ToastUtils.show(R.string.no_write_permission_notebook)
                    } else {
                        val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                        val velviTraNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                        DuplicateNotesAsyncTask(this, account, selectedNoteGuids(), isLinked, notebookGuid, hasLinkedNb, velviTraId, velviTraNotebookId).executeMultiNoteTask()
                    }
                    // The action mode ends whether the duplication started or was refused.
                    finishActionMode(true)
                } else {
                    LOG.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }

            10 -> {
                reminderCreationInProgress = false
                // While the reminder tutorial step is active, completing it takes precedence and
                // the dialog is not shown. The in-progress flag is reset whatever the result.
                val step = tutorialSteps[Tutorial.TutorialId.SKITTLE_CLICK_REMINDER]
                if (step != null) {
                    step.complete()
                } else if (resultCode == Activity.RESULT_OK) {
                    betterShowDialog(2130)
                }
            }

            REQUEST_CODE_BEGIN_SHARE -> {
                androidx.constraintlayout.core.motion.a_2.h("onActivityResult - REQUEST_CODE_BEGIN_SHARE branch with resultCode = ",
                        resultCode, LOG, null)
                if (resultCode == Activity.RESULT_OK) {
                    finishActionMode(true)
                }
            }

            REQUEST_CODE_MOVE_TO_LINKED_NOTEBOOK -> if (resultCode == Activity.RESULT_OK) {
                val account = data!!.getStringExtra("EXTRA_NB_GUID")
                val permissions = data.getIntExtra("EXTRA_NB_PERMISSIONS", -1)
                // Both values must be present, and -1 is the marker for a missing permissions
                // extra. A partial result leaves the earlier account key and restrictions in
                // place.
                if (!TextUtils.isEmpty(account) && permissions > -1) {
                    lastAccountKey = account
                    linkedNotebookModel = c_2.k(permissions)
                }
                // The default-notebook prompt is re-enabled only after an OK result. Any other
                // result suppresses it.
                disableDefaultBizNbPrompt = false
            } else {
                disableDefaultBizNbPrompt = true
            }


            // data!! is read regardless of resultCode, so this branch expects an intent even on a
            // cancelled result.
            REQUEST_CODE_NEW_TASKIFY -> if (data!!.getBooleanExtra("create_taskify_result", false)) {
                ToastUtils.show(R.string.add_to_task_success, 0, 0)
            } else {
                ToastUtils.show(R.string.add_to_task_failed, 0, 0)
            }

            // The intent is kept only when it carries SCROLL_POSITION, to be acted on later
            // instead of here.
            2101 -> if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("SCROLL_POSITION")) {
                pendingActionIntent = data
            }

            REQUEST_CODE_CHOOSE_WORKSPACE -> {
                androidx.constraintlayout.core.motion.a_2.h("onActivityResult - REQUEST_CODE_CHOOSE_WORKSPACE branch with resultCode = ",
                        resultCode, LOG, null)

                when {
                    resultCode == Activity.RESULT_OK && data != null -> when {
                        data.getBooleanExtra("EXTRA_DID_CHANGE", true) -> {

                            // Saving goes ahead when a workspace guid was chosen, or the notebook
                            // is not linked, or the linked-notebook count is still below the
                            // account maximum. A missing EXTRA_IS_LINKED_NB defaults to true, so
                            // it counts as linked and falls through to the limit check.
                            if (!StringUtils2.isEmpty(data.getStringExtra("EXTRA_WORK_SPACE_GUID"))
                                    || !data.getBooleanExtra("EXTRA_IS_LINKED_NB", true)
                                    || account.database().linkedNotebookCount() < account.info().maxLinkedNotebooks()) {

                                val selectedWorkspaceGuid = data.getStringExtra("EXTRA_WORK_SPACE_GUID")
                                val selectedWorkspaceName = data.getStringExtra("EXTRA_WORK_SPACE_NAME")
                                val params = createNotebookParams()
                                
                                val intent = Intent("com.obnevio.action.SAVE_NOTEBOOK")
                                
                                AccountUtils.accountManager().putAccountInfo(intent, account)
                                
                                intent.putExtra("guid", params.guid)
                                intent.putExtra("name", params.name)
                                // An empty workspace guid is sent as null. The notice below uses
                                // the same test to choose between the "removed from" and "moved
                                // to" wording.
                                intent.putExtra("workspace", if (StringUtils2.isEmpty(selectedWorkspaceGuid)) null else selectedWorkspaceGuid)
                                intent.putExtra("stack", params.stack)
                                intent.putExtra("is_linked", params.isLinked)
                                intent.putExtra("is_business", params.isBusiness)

                                EvernoteService.enqueueJob(intent)
                                
                                val notice = if (StringUtils2.isEmpty(selectedWorkspaceGuid)) {
                                    getString(R.string.notebook_removed_from, selectedWorkspaceName)
                                } else getString(R.string.notebook_moved_to, selectedWorkspaceName)

                                SnackbarUtil.showSnackbarWithAction(contentContainer2, notice, null, null, 0)
                            } else {
                                LOG.debug("onActivityResult - result OK, exceeds number of allowed linked notebooks)", null)
                                betterShowDialog(2136)
                            }
                        }

                        else -> {
                            LOG.debug("onActivityResult - result OK, but user picked same space)", null)
                        }
                    }

                    else -> LOG.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }
            REQUEST_CODE_CHOOSE_PERSONAL_NOTEBOOK -> {
                when {
                    resultCode == Activity.RESULT_OK && data != null -> {

                        if (data.getBooleanExtra("EXTRA_DID_CHANGE", true)) {
                            val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                            val velviTraName = data.getStringExtra("EXTRA_CO_SPACE_NAME")
                            LOG.info("coop_space: " +
                                    "将guid为(${createNotebookParams().guid})的笔记移入到" +
                                    "id : ($velviTraId) " +
                                    "名称 : ($velviTraName)的空间", null)

                            // create the shared request instance on first use
                            if (VelvitraRequests.getInstance() == null) {
                                synchronized(VelvitraRequests::class.java) {
                                    VelvitraRequests.setInstance(VelvitraRequests())
                                }
                            }
                            // cancel() holds the completion handling. Inside MainActivity it
                            // clears the session token and posts the home intent on the bus. In
                            // any other host activity it finishes that activity. The sync request
                            // runs in every case, even when mActivity is null.
                            VelvitraRequests.getInstance()!!.migrateNotebook(velviTraId, createNotebookParams().name, createNotebookParams().guid, object : RetryHandler {
                                override fun cancel() {
                                    LOG.info("coop_space: 空间外笔记本移入空间成功", null)
                                    Tracker.trackEventWithExtras("SPACE", "Move_Notebook", "move_in_success", null)
                                    ToastUtils.show(R.string.move_notebook_successfully)
                                    mActivity?.let {
                                        if (it is MainActivity) {
                                            SessionHolder.setSessionToken("")
                                            val homeRxBusBean = HomeRxBusBean()
                                            homeRxBusBean.setIntent(FeatureFlags.homeIntent(this@NoteListFragment.context))
                                            RxBus.getDefault().post(homeRxBusBean)
                                        } else {
                                            this@NoteListFragment.finishActivity()
                                        }
                                    }
                                    SyncService.sync(this@NoteListFragment.context, null, "update notebooks")
                                }

                                override fun onError(error: ApiErrors.ApiError) {
                                    LOG.info("coop_space: 空间外笔记本移入空间失败 ${error.message}", null)
                                    // Error codes that pass this check get no toast. Only the log
                                    // line is written for them.
                                    if (!com.caverock.androidsvg.g.d(error.code)) {
                                        ToastUtils.show(R.string.failed_to_move_notebook)
                                    }
                                }
                            })
                        } else {
                            LOG.debug("onActivityResult - result OK, but user picked same space)", null)
                        }
                    }

                    else -> LOG.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }

        }
        // The superclass sees every result after the branch above, including request codes this
        // fragment does not handle.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // On a tablet rotated to portrait with an action mode open, the tablet main view is
        // opened.
        if (isPortrait(mActivity)) {
            val tabletMode = TabletUtils.isTablet2()
            if (tabletMode) {
                if (isActionModeActive()) openMainFromTablet()
            }
        }

        if (skittlesController != null) {
            // Configuration changes reach the skittles controller only while no helper is active.
            if (!isHelperActive()) {
                skittlesController!!.onConfigurationChanged(newConfig)
            }
        }
        // The header update needs both the empty-state layout and an attached activity. The
        // empty-image visibility is refreshed in every case.
        if (emptyStateLayout != null && mActivity != null) updateHeaderVisibility()
        updateEmptyImageVisibility()
    }
    
    override fun onContextItemSelected(item: MenuItem): Boolean {
        try {
            // The cast throws when the menu was not opened from an AdapterView. The catch then
            // consumes the event, so the item runs no action.
            val menuInfo = item.menuInfo as AdapterView.AdapterContextMenuInfo
            val pos = menuInfo.position
            val childPos = toListPosition(pos)
            // toListPosition returns -1 for a row that does not map to a child. In that case
            // selectedPosition2 is left as it was.
            if (childPos != -1) {            
                selectedPosition2 = listAdapter!!.getChildIdAt(childPos)
            }
        } catch (e: Exception) {
            return true
        }
        
        // A negative position means no note is selected, so the event is consumed without any
        // action.
        if (selectedPosition2 < 0) {
            return true
        } 

        when (item.itemId) {
            R.id.create_task -> {
                Tracker.trackEvent("internal_android_context", "NoteListFragment", "createTask", 0L)
                try {
                    val guid = if (isLinked) noteListAdapter!!.getLinkedNotebookGuid(selectedPosition2) else null
                    val i = DisplayUtils.createTaskIntent(account, noteListAdapter, selectedPosition2, guid)
                    mActivity.handleFragmentAction(this, i, REQUEST_CODE_NEW_TASKIFY, null)
                } catch (e: Exception) {
                    // Any failure while building or launching the task intent is reported with the
                    // same toast.
                    ToastUtils.show(R.string.no_activity_found, 0, 0)
                }

                return true
            } 
            
            R.id.goto_source -> {
                Tracker.trackEvent("internal_android_context", "NoteListFragment", "goToSource", 0L)
                try {
                    var sourceUrl = noteListAdapter!!.getSourceUrl(selectedPosition2)
                    if (!sourceUrl!!.startsWith("http")) {
                        sourceUrl = "http://$sourceUrl"
                    }
                    val i = Intent(Intent.ACTION_VIEW).setData(Uri.parse(sourceUrl))
                    mActivity.startActivity(i)
                } catch (e: Exception) {
                    androidx.databinding.b_2.e(e, StringBuilder("Got to source error:="), LOG, e)
                }
                return true
            }

            R.id.clear_reminder -> {
                Tracker.trackEvent("reminder", "reminder_action", "clear_reminder", 0L)
                val guid = if (isLinked) noteListAdapter!!.getLinkedNotebookGuid(selectedPosition2) else null
                removeReminder(noteListAdapter!!.getGuid(selectedPosition2), guid, false, R.string.reminder_removed)
                return true
            }
        }
        return super.onContextItemSelected(item)
    }
}
