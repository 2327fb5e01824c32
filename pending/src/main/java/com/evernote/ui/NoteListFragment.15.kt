package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ContextMenu
import android.view.View
import android.widget.AdapterView
import app.component.ComponentResolver
import app.model2.NoteStoreClient
import app.sync.NoteLockManager
import ai.ActionModeState
import app.ai.PopupAnchor
import com.evernote.Evernote
import com.evernote.AppPreferences
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.state.StateSaver
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.BaseSession
import com.evernote.client.EvernoteService
import com.evernote.client.SyncConnection
import com.evernote.client.gtm.tests.GtmTestSet
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.help.ThrottledTaskQueue
import com.evernote.messages.MessageManager.CardHolder
import com.evernote.ui.avatar.AvatarEntry
import com.evernote.ui.helper.AbstractCursorList.CursorListener
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteListCursor.SortOrder
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ViewOptionsDialogs.OptionsSource
import com.evernote.ui.helper.ViewOptionsDialogs.ViewOptionAdapter
import com.evernote.ui.notebook.NotebookSubmitHelper
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.SkittleHost
import com.evernote.util.ShortcutUtil.ShortcutsListener
import com.evernote.help.Tutorial.HelpListener
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.discoveryinxiang.util.FreshmanChecker.FreshmanCallback
import com.obnevio.main.PresetNoteManager
import logging2.Logger2
import up.EventBus
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

open class NoteListFragment : EvernoteFragment(), CursorListener, ShortcutsListener,
    CardHolder, HelpListener, SearchListCallbacks, OptionsSource, ProgressAsyncTask.TaskResultListener,
    FreshmanCallback {

    @JvmField
    protected var skittleHelper: SkittleHost? = null

    @JvmField
    var plurals: PluralFormatter? = null

    @JvmField
    var gtmTest: GtmTestSet? = null

    protected var entityHelperBase: NoteQueryBuilder? = null
    private var storeUrl: String? = null
    protected var disableDefaultBizNbPrompt = false

    @Volatile
    protected var askedToSetDefaultBizNb = false
    protected var isBusinessNotebook = false
    protected var noteListAdapter: NoteListCursor? = null
    protected var notebookName: String? = null
    protected lateinit var actionMode: ActionModeState

    @JvmField
    var actionModeCallbackHolder: PopupAnchor? = null
    protected lateinit var embeddedView: CommEngineEmbeddedView
    protected lateinit var selectionHelper: ViewOptionAdapter

    /**
     * @return `true` if no notes are in this list
     */
    protected var isEmpty = false

    /**
     * @return the options handler for the list
     */
    protected lateinit var sortHelper: ReminderDisplayOptions

    /**
     * @return the note GUID associated with the selected reminder
     */
    protected var reminderNoteGuid: String? = null

    protected lateinit var helpHandle: ThrottledTaskQueue<Void>

    /**
     * @return the notebook GUID associated with the selected reminder
     */
    protected var reminderNotebookGuid: String? = null
    private var refreshReceiver: BroadcastReceiver? = null
    private lateinit var notebookHelper: NotebookSubmitHelper
    protected var selectedGuid: String? = null
    private var noteReceiver: BroadcastReceiver? = null

    @kotlin.jvm.JvmField
    protected var avatarCache: MutableMap<String, HashMap<Int, AvatarEntry>> = ConcurrentHashMap()
    protected var listAdapter: NoteListAdapter? = null
    protected var isLinked = false
    protected var isRefreshing = false
    protected var createShortcut = false
    protected var hideHeader = false
    protected var showGroupHeaders = true
    protected var contextMenuEnabled = true
    protected var selectedPosition = 0
    protected var listPosition = 0
    protected var lastLongPressPosition = -1
    protected var showSelection = false
    protected var showEmptyState = true

    @JvmField
    var uiHandler: Handler = UiHandler(this, Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so injected fields are set before anything below
        // uses them.
        ComponentResolver.getFromFragment(this,
            NoteListFragmentVisitor::class.java).inject(this)
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        StateSaver.restoreInstanceState(this, savedInstanceState)
        if (mActivity is SkittleHost) {
            skittleHelper = mActivity as SkittleHost?
        }

        PresetNoteManager.getPresetLiveData()!!
            .observe(this, LiveDataObserverDispatcher(this, 0))
        // Restores the reminder sort saved under this key, defaulting to by-notebook order.
        sortHelper = ReminderDisplayOptions(SortOrder.load("NoteListFragmentREMINDER",
            SortOrder.BY_REMINDER_NOTEBOOK), false, false)
        notebookHelper = NotebookSubmitHelper(this, account)
        entityHelperBase = null
        val intent = mActivity.intent
        val extras = intent.extras
        // Only overwritten when the extra is present; otherwise any earlier value is kept.
        if (intent.hasExtra("NOTE_STOREURL")) {
            storeUrl = intent.getStringExtra("NOTE_STOREURL")
        }
        notebookName = intent.getStringExtra("NAME")
        helpHandle =
            object : ThrottledTaskQueue<Void>(TimeUnit.SECONDS.toMillis(30),
                true) {
                override fun process(value: Void?) {
                    var loadGuids: MutableList<String>? = null
                    val cursor = noteListAdapter
                    if (cursor != null) {
                        // collect up to 50 guids around the list position, alternating before and after it
                        var before = listPosition
                        val guids = ArrayList<String>()
                        loadGuids = guids
                        val positions = intArrayOf(-1, -1)
                        val count = cursor.count
                        if (count > 0) {
                            var after = before + 1
                            var added = 0
                            // Takes up to 50 GUIDs, alternating before and after the list
                            // position. With listPosition 10 and 100 rows, the order is 10, 11, 9,
                            // 12, 8, … When one side runs out, the other side keeps filling until
                            // 50 or the end.
                            while ((before >= 0 || after < count) && added < 50) {
                                positions[0] = if (before >= 0) before else -1
                                positions[1] = if (after < count) after else -1
                                for (position in positions) {
                                    if (position != -1) {
                                        guids.add(cursor.getGuid(position))
                                        // This cap is checked after every single add, so an odd
                                        // limit is not overshot by the second position of a pair.
                                        if (++added >= 50) {
                                            break
                                        }
                                    }
                                }
                                before--
                                after++
                            }
                        }
                        // Only unlinked lists pass the GUIDs through the account's note filter.
                        // Linked lists query every collected GUID.
                        if (!isLinked && guids.isNotEmpty()) {
                            loadGuids = account.notes().filterGuids(guids)
                        }
                    }
                    var sync: SyncConnection? = null
                    try {
                        // With nothing to load or no account info, no lock query is made. The
                        // refresh is still posted and the poll is still resubmitted.
                        if (!loadGuids.isNullOrEmpty() && null != account.info()) {
                            val context = Evernote.getAppContext()
                            val accountSession =
                                EvernoteService.getSession(context, account.info())
                            var session: BaseSession? = accountSession
                            // Business notebooks query lock status through the business session
                            // rather than the personal one.
                            if (isBusinessNotebook) {
                                session = accountSession.getBusinessSession(context)
                            }
                            sync = session!!.getSyncConnection()
                            val client =
                                sync.getNoteStore() as NoteStoreClient?
                            val result = client!!
                                .getNoteLockStatuses(session.getAuthenticationToken(),
                                    loadGuids)
                            // Every polled GUID is evicted first. A note whose lock result has no
                            // viewers then loses its stale avatars instead of keeping old ones.
                            val iterator: Iterator<String> = loadGuids.iterator()
                            while (iterator.hasNext()) {
                                avatarCache.remove(iterator.next())
                            }
                            for ((key, value1) in result) {
                                val viewers: HashMap<Int, AvatarEntry>? =
                                    NoteLockManager.loadViewers(value1,
                                        account)
                                // Only notes with viewers get an entry, so a missing key means no
                                // avatars to show.
                                if (viewers != null) {
                                    avatarCache[key] = viewers
                                }
                            }
                        }
                        // The adapter is refreshed through the handler, not touched directly from
                        // the polling code.
                        handler.post(NoteListAdapterRefreshTask(this))
                    } catch (e: Exception) {
                        ThrottledTaskQueue.LOGGER.error("Polling has failed, attempting reschedule",
                            e)
                    } finally {
                        // The connection is closed and the poll resubmitted even after a failure.
                        // This keeps polling alive every 30 seconds (30,000 ms throttle) as long
                        // as the queue runs.
                        sync?.close()
                        submit(null)
                    }
                }
            }
        // Only on a fresh creation opened from a notification: the pending upload count and inbox
        // lines are cleared. A recreated fragment keeps them.
        if (null == savedInstanceState && null != extras && extras.containsKey("notification_id")) {
            extras.remove("notification_id")
            val prefs =
                AppPreferences.getPreferences(mActivity.applicationContext)
            val editor = prefs.edit()
            var shouldCommit = false
            if (prefs.contains("upload_count")) {
                shouldCommit = true
                editor.remove("upload_count")
            }
            if (prefs.contains("notification_inbox_lines")) {
                shouldCommit = true
                editor.remove("notification_inbox_lines")
            }
            // Writes only when at least one key was actually removed.
            if (shouldCommit) {
                editor.apply()
            }
        } else if (null != savedInstanceState && !savedInstanceState.isEmpty) {
            isEmpty =
                savedInstanceState.getBoolean("SI_IS_EMPTY", isEmpty)
            askedToSetDefaultBizNb =
                savedInstanceState.getBoolean("SI_ASKED_TO_SET_DEFAULT_BIZ_NB")
            disableDefaultBizNbPrompt =
                savedInstanceState.getBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT")
            hideHeader = savedInstanceState.getBoolean("SI_HIDE_HEADER")
            showGroupHeaders =
                savedInstanceState.getBoolean("SI_SHOW_GROUP_HEADERS", true)
            showSelection =
                savedInstanceState.getBoolean("SI_SHOW_SELECTION", false)
            pendingIntent = savedInstanceState.getParcelable("SI_INTENT")
            if (pendingIntent != null) {
                pendingIntent!!.setExtrasClassLoader(javaClass.classLoader)
            }
            selectedPosition = savedInstanceState.getInt("SI_SELECTED_POSITION", 0)
            selectedGuid = savedInstanceState.getString("SI_SELECTED_GUID")
            contextMenuEnabled =
                savedInstanceState.getBoolean("SI_CONTEXT_MENU_ENABLED", true)
            // Defaults to -1 when absent, which the polling loop handles as "start at row 0".
            listPosition = savedInstanceState.getInt("SI_LIST_POS", -1)
            reminderNoteGuid = savedInstanceState.getString("SI_REMINDER_NOTE_GUID")
            reminderNotebookGuid = savedInstanceState.getString("SI_REMINDER_NB_GUID")
        }
        // Read-only state is computed only on first creation; a restore relies on the restored
        // fields.
        if (savedInstanceState == null) {
            updateReadOnlyState()
        }
        if (mActivity != null) {
            // Both receivers are registered on the activity, not the fragment, and are held in
            // fields so they can be unregistered later.
            val filter = IntentFilter("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED")
            refreshReceiver = FreeTrialsCardReceiver(this)
            mActivity.registerReceiver(refreshReceiver, filter)
        }
        if (mActivity != null) {
            val filter = IntentFilter("com.obnevio.action.NOTEBOOK_RENAMED")
            noteReceiver = NotebookRenameReceiver(this)
            mActivity.registerReceiver(noteReceiver, filter)
        }
        FreshmanChecker().checkFreshman(this)
    }

    override fun onCreateContextMenu(menu: ContextMenu,
        view: View?,
        menuInfo: ContextMenu.ContextMenuInfo?) {
        // Each guard returns before any selection state changes, so an aborted long press leaves
        // the list untouched.
        if (createShortcut) {
            LOG.warn(
                "onCreateContextMenu - mbIsCreateShortcut is true; aborting",
                null)
            return
        }
        if (mActivity == null) {
            LOG.warn("onCreateContextMenu - mActivity is null; aborting",
                null)
            return
        }
        if (!account.isValid()) {
            LOG.warn(
                "onCreateContextMenu - invalid account; aborting",
                null)
            return
        }
        if (isActionModeStarted()) {
            LOG.warn(
                "onCreateContextMenu - action mode is already started; aborting",
                null)
            return
        }
        // Reset so a value from an earlier long press is never reused when this one fails.
        lastLongPressPosition = -1
        if (menuInfo is AdapterView.AdapterContextMenuInfo) {
            // -1 means the pressed row does not map to a list item, for example a header.
            val pos = toListPosition(menuInfo.position)
            if (pos == -1) {
                LOG.warn(
                    "onCreateContextMenu - position is -1; aborting", null)
                return
            }
            val group = listAdapter!!.getGroupIndex(pos)
            val isReminderGroup = listAdapter!!.isGroupEnabled(group)
            // A press on an enabled group selects through setSelection and returns without
            // starting multi-select mode.
            if (isReminderGroup) {
                // The reminder action mode is started only when reminders are sorted into date
                // sections.
                if (sortHelper.sort == SortOrder.BY_REMINDER_DATE_SECTIONS) {
                    showReminderActionMode()
                }
                if (null != listAdapter) {
                    val chosen =
                        HashSet(listOf(noteListAdapter!!.getGuid(lastLongPressPosition)))
                    listAdapter!!.setSelection(chosen)
                    getNoteCount()
                }
                LOG.debug("onCreateContextMenu - isReminderGroup branch; returning",
                    null)
                return
            } else {
                // Only non-group rows reach here; the child id becomes the long-press position.
                lastLongPressPosition = listAdapter!!.getChildIdAt(pos)
            }
            if (lastLongPressPosition < 0) {
                LOG.warn(
                    "onCreateContextMenu - mLastLongPressPosition is negative; aborting",
                    null)
                return
            }
            // Exactly one note, the pressed one, is checked before multi-select starts, so the
            // count shown starts at one.
            if (null != listAdapter) {
                val chosen =
                    HashSet(listOf(noteListAdapter!!.getGuid(lastLongPressPosition)))
                listAdapter!!.setCheckedItems(chosen)
                getNoteCount()
            }
            LOG.debug("onCreateContextMenu - starting multi-select note mode",
                null)
            // Action mode must start before the toggle so the toggle acts inside the new mode.
            startMultiSelectNoteActionMode(isLockedStateMatching(), false)
            toggleMultiSelect(lastLongPressPosition, view)
        } else {
            LOG.error("onCreateContextMenu - something is wrong with the context menu info that was passed menuInfo =$menuInfo",
                null)
        }
    }

    companion object {
        protected val LOG = Logger2.forClass(NoteListFragment::class.java)
    }
}
