/*
 * Shows the notes of one notebook in a cooperation space as a list and lets the user open, select,
 * move, delete, restore or permanently remove them, and rename, trash, remove or delete the
 * notebook itself. onCreate reads the arguments, the saved sort key and the join permission.
 * onCreateView builds the list and the SelectionManager, and loadData then queries the note DAO
 * off the main thread, sorts the rows and refills the shared item list. Notebook actions come
 * through onOptionsItemSelected and note actions through the ActionMode callbacks, each sending a
 * VelvitraRequests call whose RetryHandler.cancel() is the success path. RxBus events, onResume
 * and completed requests reload the list, and spaceRole and hideSkittle decide which menu items
 * are shown or enabled.
 */
package com.evernote.ui.cooperation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextUtils
import android.view.ActionMode
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.sharing.profile.ProfileSharingActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NotebookPickerActivity
import com.evernote.ui.SortOptionSelectActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.widget.SimpleTextWatcher
import com.evernote.util.AccountUtils
import com.evernote.util.DialogFactory
import com.evernote.util.StatusBarUtils as MenuUtils
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.obnevio.R
import com.obnevio.common.views.CreateNoteView
import com.obnevio.velvitra.bean.VelviTraFinishRxBean
import com.obnevio.velvitra.bean.VelviTraNotesSyncDone
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.velvitra.dbhelper.MemberRepository as VelviTraMemberHelper
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.request.VelvitraRequests
import com.obnevio.retrofit.error.ApiErrors.ApiError
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Collections
import java.util.regex.Pattern
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import space.SpaceRole
import app.note.model.NoteListItem
import app.note.model.SyncStatus
import app.errors.RetryHandler
import com.obnevio.rxbus.RxBus as EventBus
import binder.SelectionManager
import binder.NoteItemBinder
import flags.FeatureFlags as ActivityRoutes

/**
 * The fragment is its own ActionMode.Callback, so the multi-select mode started from the toolbar
 * creates, dispatches and tears down its menu through the overrides below.
 */
open class CooperationSpaceNotesFragment : EvernoteFragment(), ActionMode.Callback {

    /**
     * Read from the "co_space_id" argument. Every server request sends it, and onCoDataRefresh
     * compares it with websocket events so that only events for this space can close the screen.
     */
    private var spaceId: String? = null
    var spaceName: String? = null

    /**
     * Compared with SpaceRole role values: MEMBER_READ disables the renaming, trashing, moving,
     * deleting and restoring items, and only OWNER enables removal from the space and lifts the
     * co-space-only limit in the notebook picker.
     */
    var spaceRole = 0

    private var notebookGuid: String? = null
    private var notebookName: String? = null
    /**
     * Taken from the "co_space_hide_skittle" argument. When true, opening a note passes
     * DELETED_NOTE, deleting notes expunges them after a dialog, restore is offered, and the
     * toolbar shows the delete item while the handled notebook items are hidden.
     */
    var hideSkittle = false
    /**
     * The join permission read once in onCreate. loadData compares it with a fresh read and closes
     * the screen when it was 1 and is now 0.
     */
    private var spaceStatus: Int = 0
    /**
     * Drives the members toolbar item and EXTRA_IS_SHARED. With 1 the share icon shows and the
     * count badge is hidden. With 12 the group icon and a 24dp badge show. With 5 the badge is
     * 16dp wide.
     */
    var memberCount = 0

    /**
     * Index chosen in SortOptionSelectActivity. It is saved under "co_space_notes_sort_key" and
     * read back in onCreate with a default of 0.
     */
    var sortKey = 0

    protected var collapsingToolbar: CollapsingToolbarLayout? = null
    /**
     * Bound and hidden in onCreateView. The badge that onPrepareToolbarMenu updates is a local
     * variable of the same name found in the menu action view, not this field.
     */
    lateinit var memberCountView: TextView
    var createNoteView: CreateNoteView? = null
    /**
     * Its layout is set in onCreateView, and loadData inflates it only the first time a query
     * returns no notes.
     */
    private var emptyStateStub: ViewStub? = null
    var emptyStateView: View? = null
    /**
     * The one list instance handed to the adapter in onCreateView. loadData clears and refills it
     * in place, so the adapter keeps seeing the same object.
     */
    private var multiTypeItems: Items = Items()
    private val adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Created in onCreateView. onActionItemClicked, onActivityResult and requestNotesAction all
     * read its selected guids, so none of them can run before the view exists.
     */
    private lateinit var selectionManager: SelectionManager

    /**
     * Stays null until onSkittleOpened, so configuration and keyboard changes before that are not
     * forwarded.
     */
    private var skittleHelper: SkittlesController? = null
    /**
     * Set only when selection mode is started from this fragment. The move callbacks in
     * onActivityResult finish it when it is not null.
     */
    private var actionMode: ActionMode? = null

    override fun getOptionsMenuResId(): Int {
        return R.menu.cooperation_space_notes_menu
    }

    override fun getDialogId(): Int {
        return 6150
    }

    override fun getFragmentName(): String {
        return "CooperationSpaceDetailFragment"
    }

    /**
     * The notebook name from the arguments. A successful rename replaces it.
     */
    override fun getToolbarTitle(): String? {
        return notebookName
    }


    /**
     * Uses the account's view-note intent when one is returned. Otherwise it builds an explicit
     * VIEW_NOTE intent with the note guid and CLEAR_TOP. The extra depends on the mode:
     * DELETED_NOTE when hideSkittle is set, else the current space role. The space id is added in
     * both cases.
     */
    fun openNote(itemNoteGuid: String) {
        var intent = AccountUtils.accountManager().getAccount().uiHelper
            .getViewNoteIntent(itemNoteGuid, true)
        if (intent == null) {
            intent = Intent("com.obnevio.action.VIEW_NOTE")
            intent.setClass(getHostActivity(), ActivityRoutes.NoteActivityProvider.getActivityClass())
            intent.putExtra("note_guid", itemNoteGuid)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        if (hideSkittle) {
            intent.putExtra("DELETED_NOTE", true)
        } else {
            intent.putExtra("CO_SPACE_ROLE", spaceRole)
        }
        intent.putExtra("EXTRA_CO_SPACE_ID", spaceId)
        startActivity(intent)
    }

    /**
     * configureSyncIntentFilter adds SYNC_ERROR, so that broadcast reaches here and its "message"
     * extra goes to onSyncFinished. Other actions are ignored, but the method still returns true.
     */
    override fun handleSyncEvent(
        paramContext: Context?,
        paramIntent: Intent?
    ): Boolean {
        val action = paramIntent!!.action
        if ("com.obnevio.action.SYNC_ERROR" == action) {
            onSyncFinished(paramIntent.getStringExtra("message"))
        }
        return true
    }

    /**
     * Closes one overlay per key press in a fixed order: the create menu first, then the quick
     * note card. Returning false when neither is open lets the host handle the key.
     */
    override fun handleKeyDown(
        paramInt: Int,
        paramKeyEvent: KeyEvent?
    ): Boolean {
        return when {
            createNoteView?.isCreateMenuVisible() == true -> {
                createNoteView!!.hideCreateMenu()
                true
            }
            createNoteView?.isQuickNoteCardVisible() == true -> {
                createNoteView!!.hideQuickNoteCard()
                true
            }
            else -> {
                return false
            }
        }
    }

    override fun onPrepareActionMode(
        mode: ActionMode?,
        menu: Menu?
    ): Boolean {
        return true
    }

    /**
     * Finds the members item by id, updates its custom action view, and stops at the first match.
     * The remaining items are then set from hideSkittle and spaceRole.
     */
    override fun onPrepareToolbarMenu(menu: Menu) {
        for (menuItem in MenuUtils.getMenuItems(menu)) {
            if (menuItem.itemId != R.id.members) {
                continue
            }
            menuItem.apply {
                val memberView = actionView
                val memberIcon = memberView.findViewById<ImageView>(R.id.member_icon)
                val memberCountView = memberView.findViewById<TextView>(R.id.member_count)
                memberIcon.setImageResource(
                    if (memberCount > 1) R.drawable.ic_co_space_member_icon
                    else R.drawable.ic_share_with_me_green
                )
                memberCountView.text = memberCount.toString()
                memberCountView.visibility = if (memberCount > 1) View.VISIBLE else View.GONE

                // The badge width grows from 16dp to 24dp once the count reaches two digits, so 9
                // keeps 16dp and 10 gets 24dp.
                val layoutParams = memberCountView.layoutParams
                layoutParams.width =
                    ViewUtil.dpToPixels(getHostActivity(), if (memberCount < 10) 16f else 24f)
                memberCountView.layoutParams = layoutParams

                // A custom action view takes the clicks itself, so the listener routes them to
                // onOptionsItemSelected with this menu item and they reach the members branch.
                memberView.setOnClickListener { onOptionsItemSelected(this) }
                isVisible = !hideSkittle
            }
            break
        }

        // Of the items handled here, delete is visible only when hideSkittle is set, and all the
        // others are visible only when it is not.
        menu.findItem(R.id.search)?.isVisible = !hideSkittle
        menu.findItem(R.id.rename_notebook)?.run {
            isEnabled = spaceRole != SpaceRole.MEMBER_READ.role
            isVisible = !hideSkittle
        }
        menu.findItem(R.id.remove_from_co_space)?.run {
            isEnabled = spaceRole == SpaceRole.OWNER.role
            isVisible = !hideSkittle
        }
        menu.findItem(R.id.move_to_trash)?.run {
            isEnabled = spaceRole != SpaceRole.MEMBER_READ.role
            isVisible = !hideSkittle
        }
        menu.findItem(R.id.delete)?.run {
            isVisible = hideSkittle
        }
        menu.findItem(R.id.choose)?.run {
            isVisible = !hideSkittle
        }
        menu.findItem(R.id.sort_options)?.run {
            isVisible = !hideSkittle
        }

        menu.findItem(R.id.sync)?.run {
            isVisible = !hideSkittle
        }
    }

    override fun refreshOnPull() {
        super.refreshOnPull()
    }

    /**
     * Keeps the controller for later keyboard and configuration events, and at once applies the
     * current keyboard state so the skittle starts in the right place on tablets.
     */
    override fun onSkittleOpened(controller: SkittlesController) {
        skittleHelper = controller
        onSoftKeyboardStateChanged(mActivity.isSoftKeyboardVisible())
    }

    /**
     * Every branch returns true. With no note selected, the mode is closed and the list reloaded
     * instead of running an action.
     */
    override fun onActionItemClicked(
        mode: ActionMode,
        item: MenuItem
    ): Boolean {
        // 已选中的笔记个数为0
        if (selectionManager.getSelectedGuids().size == 0) {
            ToastUtils.show(R.string.select_at_least_one_note)
            mode.finish()
            loadData()
            return true
        }
        when (item.itemId) {
            R.id.restore_notes -> {
                //恢复笔记
                logger.info("coop_space: restore notes", null)
                // This creates the shared VelvitraRequests instance on first use so the non-null
                // assertion below has something to call. The same guard comes before every request
                // in this file.
                if (VelvitraRequests.getInstance() == null) {
                    synchronized(VelvitraRequests::class.java) {
                        VelvitraRequests.setInstance(VelvitraRequests())
                    }
                }
                // Success in cancel() closes selection mode and reloads. On error the mode stays
                // open and the failure is only logged.
                VelvitraRequests.getInstance()!!
                    .restoreNotes(
                        spaceId,
                        selectionManager.getSelectedGuids(),
                        object : RetryHandler {
                            override fun cancel() {
                                logger.info("coop_space: restore notes success", null)
                                mode.finish()
                                loadData()
                            }

                            override fun onError(apiError: ApiError) {
                                if (apiError == null) {
                                    return
                                }
                                com.caverock.androidsvg.g.d(
                                    apiError.code
                                )
                                logger.info(
                                    "coop_space: del notes failed. " + apiError.message
                                            + " code : " + apiError.code, null
                                )
                            }
                        })
            }
            R.id.move_notes -> {
                //移动笔记至…
                logger.info("coop_space: move notes", null)
                // Opens the notebook picker for the target of a move. Non-owners get
                // EXTRA_SHOW_CO_SPACE_ONLY set, which limits the choice to co-space notebooks. The
                // 1 matches the request code that onActivityResult checks for a picked notebook.
                val intent = Intent(mActivity, NotebookPickerActivity::class.java)
                intent.putExtra("EXTRA_SHOW_CO_SPACE", true)
                val showVelviTraOnly = spaceRole != SpaceRole.OWNER.role
                intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", showVelviTraOnly)
                intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", spaceId)
                intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true)
                intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true)
                handleFragmentAction(
                    this,
                    intent,
                    1,
                    null
                )
            }
            R.id.delete_notes -> {
                //删除笔记
                logger.info("coop_space: del notes", null)
                // In hideSkittle mode the notes are expunged only after the positive button is
                // pressed. The selected guids are read at that moment, not when the dialog opens.
                if (hideSkittle) {
                    //直接彻底删除笔记
                    ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.plural_expunge_note_title_share)
                        .setMessage(R.string.plural_expunge_note_message_share)
                        .setPositiveButton(
                            R.string.task_delete
                        ) { _, _ ->
                            if (VelvitraRequests.getInstance() == null) {
                                synchronized(VelvitraRequests::class.java) {
                                    VelvitraRequests.setInstance(VelvitraRequests())
                                }
                            }
                            VelvitraRequests.getInstance()!!
                                .expungeNotes(
                                    spaceId,
                                    selectionManager.getSelectedGuids(),
                                    object : RetryHandler {
                                        override fun cancel() {
                                            logger.info("coop_space: del notes success", null)
                                            // Records the same tracker event as a move to trash.
                                            Tracker.trackEvent(
                                                "SPACE",
                                                "Move_Note_to_Trash",
                                                "Success",
                                                null
                                            )
                                            mode.finish()
                                            loadData()
                                        }

                                        override fun onError(apiError: ApiError) {
                                            if (apiError == null) {
                                                return
                                            }
                                            com.caverock.androidsvg.g.d(
                                                apiError.code
                                            )
                                            logger.info(
                                                "coop_space: del notes failed. " + apiError.message
                                                        + " code : " + apiError.code, null
                                            )
                                        }
                                    })
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show()
                } else {
                    //移动笔记至回收站
                    val builder = AlertDialog.Builder(mActivity, R.style.Base_Theme_Evernote_Light_Dialog)
                    val title: String
                    val message: String
                    // The wording depends on the count. One note uses its title in delete_note.
                    // Three notes give delete_multiple_note with 3.
                    if (selectionManager.getSelectedGuids().size == 1) {
                        title = mActivity.resources.getString(R.string.delete_note, selectionManager.selectedTitle)
                        message = mActivity.resources.getString(R.string.delete_note_confirmation)
                    } else {
                        title = mActivity.resources.getString(
                            R.string.delete_multiple_note,
                            selectionManager.getSelectedGuids().size
                        )
                        message = mActivity.resources.getString(R.string.delete_notes_confirmation)
                    }
                    // The confirm button hands this fragment and the action mode to
                    // DeleteNotesDialogListener. The mode stays open until something finishes it.
                    builder.setPositiveButton(
                        R.string.ok,
                        DeleteNotesDialogListener(this, mode)
                    )
                    builder.setTitle(title)
                    builder.setMessage(message)
                    builder.setNegativeButton(
                        R.string.cancel,
                        com.obnevio.velvitra.util.DismissCancelListener.INSTANCE
                    )
                    builder.create().show()
                }
            }
            else -> {
            }
        }
        return true
    }

    /**
     * Handles both results that come back under request code 1: a new sort index, or a notebook
     * chosen as the target of a note move.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The sort picker and the notebook picker are both started with request code 1, so an OK
        // result is told apart by whether it carries SELECT_INDEX_EXTRA. The sort block reads SELECT_INDEX_EXTRA
        // with a default of 0.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data?.hasExtra("SELECT_INDEX_EXTRA") == true) {
            // Persisting the key before reloading makes the next onCreate start with the same
            // order.
            sortKey = data!!.getIntExtra("SELECT_INDEX_EXTRA", 0)
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("co_space_notes_sort_key", sortKey).apply()
            loadData()
        }

        // 笔记本间移动笔记
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data?.hasExtra("SELECT_INDEX_EXTRA") != true) {
            // 笔记本间
            if (!TextUtils.isEmpty(data!!.getStringExtra("EXTRA_CO_SPACE_ID"))) {
                val notebookGuid =
                    data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                // This local shadows the field, so the success toast names the space returned by
                // the picker.
                val spaceName = data.getStringExtra("EXTRA_CO_SPACE_NAME")
                if (VelvitraRequests.getInstance() == null) {
                    synchronized(VelvitraRequests::class.java) {
                        VelvitraRequests.setInstance(VelvitraRequests())
                    }
                }
                VelvitraRequests.getInstance()!!
                    .moveNotesToNotebook(
                        spaceId,
                        selectionManager.getSelectedGuids().toTypedArray(),
                        notebookGuid,
                        object :
                            RetryHandler {
                            // On success it shows a toast, reloads, and finishes the selection
                            // mode when one was started from this fragment.
                            override fun cancel() {
                                logger.info(
                                    "coop_space: move notes among notebooks at the same co space succeed. ", null
                                )
                                ToastUtils.show(getString(R.string.co_space_move_notes_tip, spaceName), 1)
                                loadData()
                                if (actionMode != null) {
                                    actionMode!!.finish()
                                }
                            }

                            override fun onError(apiError: ApiError) {
                                com.caverock.androidsvg.g.d(apiError!!.code)
                                logger.info(
                                    "coop_space: move notes among notebooks at the same co space failed. " + apiError.message + "  code : " + apiError.code,
                                    null
                                )
                            }
                        })
            } else {
                // 笔记本和其它空间的笔记本间
                val notebookGuid = data.getStringExtra("EXTRA_NB_GUID")
                // The selection is read once before the loop, so each note gets its own request.
                // With 3 notes that is 3 moveNoteOutOfSpace calls, and each success reloads the
                // list and requests a sync.
                val selectedNotes = selectionManager.getSelectedGuids()
                for (noteGuid in selectedNotes) {
                    if (VelvitraRequests.getInstance() == null) {
                        synchronized(VelvitraRequests::class.java) {
                            VelvitraRequests.setInstance(VelvitraRequests())
                        }
                    }
                    VelvitraRequests.getInstance()!!
                        .moveNoteOutOfSpace(
                            spaceId,
                            notebookGuid,
                            noteGuid,
                            object : RetryHandler {
                                // The first success finishes the action mode. actionMode keeps its
                                // reference, so later successes call finish on that same mode
                                // again.
                                override fun cancel() {
                                    logger.info("coop_space: move notes out of co space succeed. ", null)
                                    loadData()
                                    if (actionMode != null) {
                                        actionMode!!.finish()
                                    }
                                    SyncService.requestSync(
                                        context,
                                        null,
                                        "update notes"
                                    )
                                }

                                override fun onError(apiError: ApiError) {
                                    com.caverock.androidsvg.g.d(
                                        apiError!!.code
                                    )
                                    logger.info(
                                        "coop_space: move notes out of co space failed. " + apiError.message + "  code : " + apiError.code,
                                        null
                                    )
                                }
                            })
                }
            }
        }
    }


    @RxBusSubscribe
    @Keep
    fun onCoDataRefresh(event: VelviTraRequestAllData) {
        loadData()
    }

    /**
     * Reloads the list when a notes-sync-done event is posted.
     */
    @RxBusSubscribe
    @Keep
    fun onCoNotesRefresh(event: VelviTraNotesSyncDone) {
        loadData()
    }

    /**
     * Closes the host screen on a finish event when the fragment is still attached.
     */
    @RxBusSubscribe
    @Keep
    fun onVelviTraFinish(event: VelviTraFinishRxBean) {
        if (getHostActivity() != null) {
            getHostActivity().finish()
        }
    }

    /**
     * Shares its name with the handler above but takes a websocket event. The screen closes only
     * when the type is REMOVE_MEMBER, DELETE_SPACE or STOP_SHARE_SPACE, the event's spaceId equals
     * this one, and a host exists. For example, DELETE_SPACE for another space just reloads.
     */
    @RxBusSubscribe
    @Keep
    fun onCoDataRefresh(event: WebSocketVelviTraBean) {
        val type = event.type
        // 成员被移除、空间被删除或停止共享时关闭当前页面
        if (type != WebSocketVelviTraBean.REMOVE_MEMBER && event.type != WebSocketVelviTraBean.DELETE_SPACE
            && event.type != WebSocketVelviTraBean.STOP_SHARE_SPACE || event.spaceId != spaceId || getHostActivity() == null
        ) {
            loadData()
            return
        }
        getHostActivity().finish()
    }

    /**
     * Forwards the change to the skittle controller when one has been opened.
     */
    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        skittleHelper?.onConfigurationChanged(config)
    }


    /**
     * Registers with the bus before anything else, so events can arrive as soon as creation ends.
     * onDestroy undoes this.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(this)

        setHasOptionsMenu(true)
        if (arguments != null) {
            spaceId = arguments!!.getString("co_space_id")
            spaceName = arguments!!.getString("co_space_name")
            notebookGuid = arguments!!.getString("co_notebook_guid")
            notebookName = arguments!!.getString("co_notebook_name")
            hideSkittle = arguments!!.getBoolean("co_space_hide_skittle")
        }
        // Default 0 when no sort has been saved yet.
        sortKey = PreferenceManager.getDefaultSharedPreferences(context).getInt(
            "co_space_notes_sort_key", 0
        )
        //获取空间状态
        spaceStatus = VelviTraDbHelper().getJoinPermission(spaceId).blockingFirst() as Int
        SyncService.requestSync(SyncService.SyncOptions(), "CooperationSpaceNotesFragment  Sync Note")
    }

    /**
     * Hands the mode to the host activity, puts the adapter into selection mode, and titles the
     * mode with the current count. Move, delete and restore are disabled for MEMBER_READ. Move is
     * hidden and restore shown when hideSkittle is set.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mActivity?.let {
            (it as EvernoteFragmentActivity).setActionMode(mode)
        }
        selectionManager.setSelecting(true)
        adapter.notifyDataSetChanged()
        setRefreshEnabled(true)
        mode.title = getString(
            R.string.selected_n,
            selectionManager.getSelectedCount()
        )
        mode.menuInflater.inflate(R.menu.cooperation_space_notes_action_mode, menu)

        menu.findItem(R.id.move_notes)?.run {
            isEnabled = spaceRole != SpaceRole.MEMBER_READ.role
            isVisible = !hideSkittle
            setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        }
        menu.findItem(R.id.delete_notes)?.run {
            isEnabled = spaceRole != SpaceRole.MEMBER_READ.role
            setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        }
        menu.findItem(R.id.restore_notes)?.run {
            isEnabled = spaceRole != SpaceRole.MEMBER_READ.role
            isVisible = hideSkittle
            setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        }

        return true
    }

    override fun onCreateView(
        paramLayoutInflater: LayoutInflater,
        paramViewGroup: ViewGroup?,
        paramBundle: Bundle?
    ): View {
        // Inflates through the fragment's themed context instead of the inflater passed in, so the
        // layout takes the themed context's styling.
        val themedInflater = createThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as
                LayoutInflater
        val fragmentView = themedInflater.inflate(
            R.layout.cooperation_space_detail_layout,
            paramViewGroup, false
        ) as ViewGroup

        collapsingToolbar = fragmentView.findViewById(R.id.collapsing_toolbar)

        val subTitleStub = fragmentView.findViewById<ViewStub>(R.id.sub_title_stub)
        subTitleStub.setLayoutResource(R.layout.co_space_notes_sub_title)
        subTitleStub.inflate()

        setupToolbar(fragmentView.findViewById<Toolbar>(R.id.toolbar))

        setupSmartRefresh(fragmentView.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh_container), this)

        memberCountView = fragmentView.findViewById(R.id.member_count) as TextView
        memberCountView.setVisibility(View.GONE)

        emptyStateStub = fragmentView.findViewById(R.id.empty_state_view_stub)
        emptyStateStub!!.layoutResource = R.layout.cooperation_space_notes_empty_state

        // The arguments must supply co_space_id and co_notebook_guid, because the !! on each
        // throws if either is missing.
        createNoteView = fragmentView.findViewById(R.id.view_create_note) as CreateNoteView
        createNoteView!!.setVelviTraId(spaceId!!)
        createNoteView!!.setVelviTraNotebookId(notebookGuid!!)
        createNoteView!!.setIsBusiness(false)
        val recyclerView: RecyclerView = fragmentView.findViewById(R.id.cooperation_space_trash_list)
        // SyncStatus rows are bound here. The NoteListItem binder is registered further down,
        // because it is the selectionManager, which does not exist yet at this point.
        adapter.apply {
            setHasStableIds(true)
            register(SyncStatus::class.java, NoteItemBinder())
        }

        //覆盖默认actionbar overflow按钮样式
        toolbar!!.overflowIcon = resources.getDrawable(R.drawable.ic_more_green, null)

        // Clicks and long clicks on note rows come back through this listener.
        selectionManager = SelectionManager().apply {
            setListener(object : SelectionManager.Listener {
                // In selection mode a click only refreshes the selected count shown in the mode
                // title. Otherwise it opens the note.
                override fun onItemClick(item: NoteListItem) {
                    if (selectionManager.isSelecting()) {
                        mActivity.setActionModeTitle(
                            getString(R.string.selected_n, selectionManager.getSelectedCount())
                        )
                    } else {
                        openNote(item.guid)
                    }
                }

                // A long press while already selecting is ignored. Otherwise it enters selection
                // mode, starts the action mode from the toolbar, and clicks the row's checkbox so
                // the pressed note becomes the first pick.
                override fun onItemLongClick(
                    item: NoteListItem,
                    checkBox: View
                ) {
                    if (selectionManager.isSelecting()) return
                    selectionManager.setSelecting(true)
                    adapter.notifyDataSetChanged()
                    actionMode = toolbar!!.startActionMode(this@CooperationSpaceNotesFragment)
                    checkBox.performClick()
                }
            })
        }

        adapter.register(NoteListItem::class.java, selectionManager)
        // The query is asynchronous, so setting the items right after is enough. Results land in
        // the same multiTypeItems object later and call notifyDataSetChanged.
        loadData()
        adapter.setItems(multiTypeItems)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        return fragmentView
    }

    /**
     * Pairs with the register call in onCreate, so no bus event reaches the fragment after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Clears the selected flag on every note row before leaving selection mode, so the next
     * selection starts empty.
     */
    override fun onDestroyActionMode(
        paramActionMode: ActionMode
    ) {
        for (i in multiTypeItems.indices) {
            if (multiTypeItems[i] is NoteListItem) {
                (multiTypeItems[i] as NoteListItem).selected = false
            }
        }
        selectionManager.setSelecting(false)
        adapter.notifyDataSetChanged()
    }

    /**
     * Notebook-level actions. Every id handled here returns true, and other ids fall through to
     * the base class.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Enters selection mode with nothing picked yet. The mode's title shows a count of 0
            // until a row is clicked.
            R.id.choose -> {
                //多选笔记
                logger.info("coop_space: choose btn is clicked.", null)
                selectionManager.setSelecting(true)
                adapter.notifyDataSetChanged()
                actionMode = toolbar!!.startActionMode(this)
                return true
            }
            // Permanent deletion of the notebook. The request is sent only after confirmation, and
            // success closes the host screen.
            R.id.delete -> {
                //删除笔记本
                logger.info("coop_space: delete btn is clicked. mSpaceId :" + spaceId + " mNotebookGuid : " + notebookGuid, null)
                ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.expunge_space_notebook_dialog_title)
                    .setMessage(R.string.expunge_space_notebook_dialog_content)
                    .setPositiveButton(
                        R.string.expunge_space_notebook_dialog_confirm
                    ) { _, _ ->
                        logger.info("coop_space: expungeNotebook ", null)
                        if (VelvitraRequests.getInstance() == null) {
                            synchronized(VelvitraRequests::class.java) {
                                VelvitraRequests.setInstance(VelvitraRequests())
                            }
                        }
                        VelvitraRequests.getInstance()!!
                            .expungeNotebook(
                                spaceId,
                                notebookGuid,
                                object :
                                    RetryHandler {
                                    override fun cancel() {
                                        logger.info("coop_space: delete succeed. mSpaceId :" + spaceId + " mNotebookGuid : " + notebookGuid, null)
                                        Tracker.trackEvent(
                                            "SPACE",
                                            "Square_Trash_Page",
                                            "Delete_NoteBook_Success",
                                            null
                                        )
                                        if (getHostActivity() != null) {
                                            getHostActivity().finish()
                                        }
                                    }

                                    override fun onError(apiError: ApiError) {
                                        com.caverock.androidsvg.g.d(
                                            apiError!!.code
                                        )
                                        logger.info("coop_space: delete fail. mSpaceId :" + spaceId + " mNotebookGuid : " + notebookGuid + " " + apiError.message + " " + apiError.code, null)
                                    }
                                })
                    }
                    .setNegativeButton(R.string.cancel, null).create().show()
                return true
            }
            // Success shows a toast, closes the host and requests a notebook sync. On error the
            // failure toast shows only when the call on the error code returns false.
            R.id.remove_from_co_space -> {
                logger.info("coop_space: remove_from_co_space btn is clicked.", null)
                ENAlertDialogBuilder(context)
                    .setTitle(R.string.move_notebook_out_of_spaces_dialog_title)
                    .setMessage(R.string.move_notebook_out_of_spaces_dialog_content)
                    .setPositiveButton(
                        R.string.move
                    ) { _, _ ->
                        if (VelvitraRequests.getInstance() == null) {
                            synchronized(VelvitraRequests::class.java) {
                                VelvitraRequests.setInstance(VelvitraRequests())
                            }
                        }
                        VelvitraRequests.getInstance()!!
                            .removeNotebookFromSpace(
                                spaceId,
                                notebookGuid,
                                object : RetryHandler {
                                    override fun cancel() {
                                        logger.info("coop_space: remove_from_co_space btn is successful.", null)
                                        Tracker.trackEvent(
                                            "SPACE",
                                            "Move_Notebook",
                                            "Move_out_Success",
                                            null
                                        )
                                        ToastUtils.show(R.string.move_notebook_successfully)
                                        if (getHostActivity() != null) {
                                            getHostActivity().finish()
                                        }
                                        SyncService.requestSync(
                                            context,
                                            null,
                                            "update notebooks"
                                        )
                                    }

                                    override fun onError(apiError: ApiError) {
                                        logger.info("coop_space: remove_from_co_space btn is failed. " + apiError!!.message, null)
                                        if (!com.caverock.androidsvg.g.d(
                                                apiError.code
                                            )
                                        ) {
                                            ToastUtils.show(
                                                R.string.failed_to_move_notebook
                                            )
                                        }
                                    }
                                })
                    }.setNegativeButton(
                        R.string.cancel
                    ) { dialog, _ -> dialog.dismiss() }.create().show()
                return true
            }
            // Unlike delete and remove, this sends the request at once with no confirmation
            // dialog. Success closes the host screen.
            R.id.move_to_trash -> {
                //移动至回收站
                logger.info("coop_space: move_to_trash btn is clicked.", null)
                if (VelvitraRequests.getInstance() == null) {
                    synchronized(VelvitraRequests::class.java) {
                        VelvitraRequests.setInstance(VelvitraRequests())
                    }
                }
                VelvitraRequests.getInstance()!!
                    .moveNotebookToTrash(
                        spaceId,
                        notebookGuid,
                        object : RetryHandler {
                            override fun cancel() {
                                logger.info("coop_space: move to trash succeed. mSpaceId :" + spaceId + " mNotebookGuid : " + notebookGuid, null)
                                Tracker.trackEvent(
                                    "SPACE",
                                    "Move_Notebook_to_Trash",
                                    "Success",
                                    null
                                )
                                if (getHostActivity() != null) {
                                    getHostActivity().finish()
                                }
                            }

                            override fun onError(apiError: ApiError) {
                                if (apiError != null) {
                                    com.caverock.androidsvg.g.d(
                                        apiError.code
                                    )
                                }
                                logger.info("coop_space: move to trash fail. mSpaceId :" + spaceId + " mNotebookGuid : " + notebookGuid, null)
                            }
                        })
                return true
            }
            // Opens the sharing page for this space. memberCount above 1 marks it as shared.
            R.id.members -> {
                logger.info("coop_space: members btn is clicked.", null)
                val intent = Intent(getHostActivity(), ProfileSharingActivity::class.java)
                intent.putExtra(
                    "EXTRA_PAGE_TYPE",
                    ProfileSharingActivity.PageType.COOPERATION_SPACE_NOTEBOOK_TYPE
                )
                intent.putExtra("EXTRA_IS_SHARED", memberCount > 1)
                intent.putExtra("EXTRA_SPACE_ID", spaceId)
                startActivity(intent)
                return true
            }
            // When the current name is empty the dialog is not shown, but the click still counts
            // as handled.
            R.id.rename_notebook -> {
                //重命名笔记本
                logger.info("coop_space: rename_notebook btn is clicked.", null)

                if (TextUtils.isEmpty(notebookName))
                    return true

                val builder = DialogFactory.createPaddedEnAlertDialogBuilder(mActivity)
                val inflater = mActivity.layoutInflater
                val contentView = inflater.inflate(R.layout.notebook_new_dialog, null)

                var textEdit = contentView.findViewById(R.id.name) as EditText
                textEdit.setText(notebookName)
                textEdit.setSelection(notebookName!!.length)
                textEdit.addTextChangedListener(object : SimpleTextWatcher() {
                    // Matches every whitespace character, so the watcher strips them as the user
                    // types: "Team Notes" becomes "TeamNotes". The inequality check stops the
                    // setText call from looping, because the second pass finds nothing to remove.
                    private val p = Pattern.compile("\\s*|\t|\r|\n")

                    override fun afterTextChanged(s: Editable) {
                        val m = p.matcher(s.toString())
                        val v = m.replaceAll("")
                        if (v != textEdit.text.toString()) {
                            textEdit.setText(v)
                            textEdit.setSelection(v.length)
                        }
                    }
                })
                builder.setView(contentView)
                builder.setTitle(R.string.space_rename_notebook)
                builder.setPositiveButton(
                    R.string.ok
                ) { _, _ ->
                    val newNotebookName = textEdit.text.toString()
                    if (!TextUtils.isEmpty(newNotebookName) && !TextUtils.isEmpty(spaceId) && !TextUtils.isEmpty(
                            notebookGuid
                        )
                    ) {
                        logger.info(
                            "coop_space: start to rename notebook.  space_id:" + spaceId + "  notebook_guid:" + notebookGuid + " " +
                                    notebookName + " --> " + newNotebookName, null
                        )
                        if (VelvitraRequests.getInstance() == null) {
                            synchronized(VelvitraRequests::class.java) {
                                VelvitraRequests.setInstance(VelvitraRequests())
                            }
                        }
                        VelvitraRequests.getInstance()!!.renameNotebook(
                            spaceId,
                            notebookGuid,
                            newNotebookName,
                            object : RetryHandler {
                                // Only a successful rename updates the stored name, the fragment
                                // title, the toolbar and the collapsing toolbar. A failure leaves
                                // the old name everywhere.
                                override fun cancel() {
                                    notebookName = newNotebookName
                                    setTitleInternal(notebookName!!)
                                    toolbar?.setTitle(notebookName)
                                    collapsingToolbar?.title = notebookName
                                    logger.info("coop_space: rename notebook succeed.", null)
                                }

                                override fun onError(apiError: ApiError) {
                                    // The failure toast appears only when the call on the error
                                    // code returns false, and the message is logged whenever an
                                    // error object is present.
                                    if (apiError != null && !com.caverock.androidsvg.g.d(apiError.code)) {
                                        ToastUtils.makeText(
                                            R.string.space_failed_to_rename_notebook,
                                            0
                                        ).show()
                                    }
                                    if (apiError != null) {
                                        logger.info("coop_space: rename notebook is failed. " + apiError.message, null)
                                    }
                                }
                            })
                    }
                }
                builder.setNegativeButton(
                    R.string.cancel
                ) { dialog, _ -> dialog.cancel() }
                builder.create().show()
                return true
            }
            R.id.search -> {
                logger.info("coop_space: search btn is clicked.", null)
                CooperationSearchActivity.start(
                    context,
                    spaceId,
                    spaceName,
                    notebookGuid,
                    getString(R.string.search_note)
                )
                return true
            }
            // Passes the current index so the picker can preselect it. The chosen index comes back
            // through onActivityResult with request code 1.
            R.id.sort_options -> {
                // handle sort btn
                logger.info("coop_space: sort_options btn is clicked.", null)
                val intent = Intent(mActivity, SortOptionSelectActivity::class.java)
                intent.putExtra("SELECT_INDEX_EXTRA", sortKey)
                intent.putExtra("SELECT_IS_LINKED", true)
                intent.putExtra("SELECT_IS_FILTER_BY_NOTEBOOK", true)
                startActivityForResult(intent, 1)
                return true
            }
            // Shows the refresh spinner before starting the manual sync, then schedules the
            // refresh timeout.
            R.id.sync -> {
                swipeRefreshLayout?.setRefreshing(true)
                startManualSync()
                scheduleRefreshTimeout()
                return true
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Reloads each time the fragment comes back to the foreground, which picks up changes made in
     * the note or picker screens.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Only tablets react. The skittle slides out while the keyboard is up and back in when it
     * hides. Returning false leaves the event for other handlers.
     */
    override fun onSoftKeyboardStateChanged(visible: Boolean): Boolean {
        super.onSoftKeyboardStateChanged(visible)
        if (TabletUtils.isTablet()) {
            val helper = skittleHelper
            if (helper != null) {
                if (visible) {
                    helper.slideOut()
                } else {
                    helper.slideIn()
                }
            }
        }
        return false
    }

    /**
     * Without this action in the filter, handleSyncEvent would never see sync errors.
     */
    override fun configureSyncIntentFilter(paramIntentFilter: IntentFilter?) {
        paramIntentFilter?.addAction("com.obnevio.action.SYNC_ERROR")
    }

    /**
     * If the join permission was 1 at creation and now reads 0, it closes the host and skips the
     * query. Otherwise it reloads the notes, the member count and the member role.
     */
    fun loadData() {
        if (spaceStatus == 1 && (VelviTraDbHelper().getJoinPermission(spaceId).blockingFirst() as Int) == 0 &&
            getHostActivity() != null
        ) {
            getHostActivity().finish()
            return
        }
        //查找所有笔记
        logger.info("coop_space: space notes fragment load data.", null)
        // hideSkittle chooses between the two DAO queries. Both run on the IO scheduler and
        // deliver on the main thread, where the adapter may be touched.
        val listNoteObserver = if (hideSkittle) {
            VelviTraNoteDao().listSpaceNotes(notebookGuid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        } else {
            VelviTraNoteDao().listSpaceNotesWithDeleted(notebookGuid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        }
        listNoteObserver.subscribe(object : Observer<List<NoteListItem>> {
            override fun onSubscribe(disposable: Disposable) {}

            // Clears the list first, so an empty result leaves no stale rows behind.
            override fun onNext(noteListItems: List<NoteListItem>) {
                multiTypeItems.clear()
                logger.info("coop_space: space notebook's note size is " + noteListItems.size, null)
                for (i in noteListItems.indices) {
                    logger.info(
                        "coop_space: space notebook's note title -->  "
                                + noteListItems[i].title
                                + " guid : " + noteListItems[i].guid
                                + " update time : " + noteListItems[i].updateTime
                                + "  create time : " + noteListItems[i].createTime, null
                    )
                }

                // Sorts in place with NotesSpaceComparator, which is given this fragment. The cast
                // requires the DAO to emit a mutable list.
                Collections.sort(
                    noteListItems as MutableList<NoteListItem>,
                    NotesSpaceComparator(this@CooperationSpaceNotesFragment)
                )
                for (i in noteListItems.indices) {
                    logger.info(
                        "coop_space: space notebook's note title -->  "
                                + noteListItems[i].title
                                + "  create time : " + noteListItems[i].createTime, null
                    )
                }
                // The empty view is inflated and its ListHeightAdjuster posted only the first
                // time. Later empty results just make it visible again, and a non-empty result
                // hides it.
                if (noteListItems.isEmpty()) {
                    if (emptyStateView == null && emptyStateStub != null) {
                        emptyStateView = emptyStateStub!!.inflate()
                        emptyStateView!!.post(ListHeightAdjuster(this@CooperationSpaceNotesFragment))
                    }
                    emptyStateView?.visibility = View.VISIBLE
                } else {
                    emptyStateView?.visibility = View.GONE
                    multiTypeItems.addAll(noteListItems)
                }
                adapter.notifyDataSetChanged()
            }

            // A failed query is only logged, so the list keeps whatever it showed before.
            override fun onError(e: Throwable) {
                logger.info("coop_space: space notes fragment load data error " + e.message, null)
            }

            override fun onComplete() {}
        })

        // 空间成员数
        VelviTraMemberHelper()
            .listMembers(spaceId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(MemberCountObserver(this))
        // onErrorReturnItem turns a failed role lookup into -1, so SpaceRoleObserver receives -1
        // instead of an error.
        VelviTraMemberHelper()
            .getMemberRole(spaceId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .onErrorReturnItem(-1)
            .subscribe(SpaceRoleObserver(this))
    }

    companion object {
        @JvmField
        val logger = logging2.Logger2.forClass(CooperationSpaceNotesFragment::class.java)

        @JvmStatic
        fun requestNotesAction(
            fragment: CooperationSpaceNotesFragment,
            mode: ActionMode
        ) {
            val callback = DeleteNotesCallback(
                fragment,
                mode
            )
            if (VelvitraRequests.getInstance() == null) {
                synchronized(VelvitraRequests::class.java) {
                    VelvitraRequests.setInstance(VelvitraRequests())
                }
            }
            VelvitraRequests.getInstance()!!
                .deleteNotes(
                    fragment.spaceId,
                    fragment.selectionManager.getSelectedGuids().toTypedArray(),
                    callback
                )
        }
    }
}
