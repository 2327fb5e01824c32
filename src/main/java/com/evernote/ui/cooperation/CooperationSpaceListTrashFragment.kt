/*
 * Shows the spaces in the cooperation-space trash and lets the user permanently delete chosen
 * spaces, restore chosen spaces, or empty the whole trash. reloadData reads the trash list from
 * VelviTraDbHelper on an IO thread, sorts it with TrashSpaceComparator and refills the shared
 * items list that the MultiTypeAdapter and SpaceSelectionManager render. A toolbar menu choice
 * stores pendingAction and then starts an action mode, whose single button is titled and
 * dispatched from pendingAction. Delete and restore requests go through
 * VelviTraMemberRequestManager, and their callbacks finish the action mode, after which
 * onDestroyActionMode clears selection state. Resume, two bus events and most request outcomes
 * trigger a fresh reload.
 */
package com.evernote.ui.cooperation

import android.content.DialogInterface
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.caverock.androidsvg.g
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity
import com.evernote.ui.cooperation.paywall.PayWallType
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.clipper.TaskEmitter
import com.obnevio.velvitra.bean.VelviTraNotesSyncDone
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.velvitra.request.VelviTraMemberRequestManager
import com.obnevio.velvitra.util.PayWallManager
import com.obnevio.retrofit.error.ApiErrors
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBus as EventBus
import io.reactivex.Observable
import io.reactivex.Observer
import rx.android.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.errors.RetryHandler
import spacelist.SpaceSelectionListener
import spacelist.SpaceSelectionManager
import app.note.model.SyncItem

import java.util.Collections

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

open class CooperationSpaceListTrashFragment : EvernoteFragment(), ActionMode.Callback {


    /**
     * Read in onCreate from the default shared preferences key "co_space_list_sort_key",
     * defaulting to 0, before any reload sorts; the fragment itself is handed to
     * TrashSpaceComparator in onNext.
     */
    var sortKey: Int = 0
    /**
     * Assigned in onCreateView; onComplete inflates it when the list is empty, and the parent
     * check stops a second inflate because an inflated ViewStub removes itself from its parent.
     */
    private lateinit var trashEmptyStub: ViewStub
    /**
     * The one list given to the adapter in onCreateView; reloadData replaces its contents in place
     * so the adapter keeps the same reference, and expungeAllSpaces and onDestroyActionMode read
     * it.
     */
    private val items = Items()
    private val selectionManager = SpaceSelectionManager()
    private val adapter = MultiTypeAdapter()

    /**
     * Menu id of the action picked before the action mode starts; 0 means none and is restored in
     * onDestroyActionMode, and any other value leaves the button title unchanged and makes a
     * button press do nothing.
     */
    private var pendingAction: Int = 0

    override fun getFragmentName(): String {
        return "CooperationSpaceTrashFragment"
    }

    override fun getDialogId(): Int {
        return 6000
    }

    /**
     * Registers the mode with the host when it is an EvernoteFragmentActivity, puts the selection
     * manager in select mode and redraws every row so rows show selection state.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        (mActivity as? EvernoteFragmentActivity)?.setActionMode(mode)
        selectionManager.setSelectMode(true)
        adapter.notifyDataSetChanged()
        setRefreshEnabled(true)
        // With nothing selected the title is the trash title; with, say, 2 selected it is the
        // selected_n string formatted with 2.
        if (selectionManager.getSelectedCount() == 0) {
            mode.title = getString(R.string.space_list_trash)
        } else {
            mode.title = getString(R.string.selected_n, selectionManager.getSelectedCount())
        }
        mode.menuInflater.inflate(R.menu.cooperation_space_trash_action_mode, menu)
        val item = menu.findItem(R.id.action_btn)
        // The action button's label comes from pendingAction, so pendingAction must be set before
        // startActionMode, as onOptionsItemSelected does.
        when(pendingAction) {
            R.id.delete_cooperation_space -> item.title = getString(R.string.space_delete)
            R.id.restore_cooperation_space -> item.title = getString(R.string.space_restore)
        }

        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return true
    }

    /**
     * Which menu item was clicked is ignored; the meaning of the single button comes from
     * pendingAction, and the method returns true in every case.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when(pendingAction) {
            R.id.delete_cooperation_space -> {
                // Pressing delete with nothing selected only shows a toast and keeps the action
                // mode open.
                if (selectionManager.getSelectedGuids().isEmpty()) {
                    ToastUtils.show(R.string.co_space_choose_at_least_one_space)
                    return true
                }
                // The delete request is sent only after the user confirms; the cancel button just
                // dismisses the dialog.
                val dialog = ENAlertDialogBuilder(mActivity)

                dialog.setTitle(R.string.co_space_dialog_delete_title)
                        .setMessage(R.string.co_space_dialog_delete_content)
                        .setPositiveButton(R.string.confirm, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                LOGGER.info("coop_space: del Cooperation Space", null)
                                // The selection is read again at confirm time, so rows changed
                                // while the dialog was open are included.
                                val trashList = selectionManager.getSelectedGuids()

                                val trashGuidBuilder = StringBuilder()
                                for (i in 0 until trashList.size) {
                                    trashGuidBuilder.append(trashList[i]).append(' ')
                                }
                                LOGGER.info("coop_space: Guid --- $trashGuidBuilder", null)
                                if (trashList.isEmpty()) {
                                    return
                                }
                                // Lazily creates the shared request manager when none exists yet.
                                if (VelviTraMemberRequestManager.instance == null) {
                                    synchronized(VelviTraMemberRequestManager::class.java) {
                                        VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
                                    }
                                }
                                // Both outcomes end the action mode through runOnUiThread, which
                                // then runs onDestroyActionMode; the cancel method is the path
                                // that tracks the success event and reloads the list.
                                VelviTraMemberRequestManager.instance!!.deleteSpaces(trashList.toTypedArray(), object : RetryHandler {
                                    override fun cancel() {
                                        LOGGER.info("coop_space: 删除协作空间成功", null)
                                        Tracker.trackEvent("SPACE", "Delete_Square_Page", "Delete_Space_Success", null)
                                        reloadData()
                                        getHostActivity().runOnUiThread(Runnable { mode.finish() })
                                    }

                                    // The error path logs and passes the code to g.d but does not
                                    // reload, so the list stays as it was.
                                    override fun onError(e: ApiErrors.ApiError) {
                                        LOGGER.info("coop_space: 删除协作空间失败 ${e.message}", null)
                                        g.d(e.code)

                                        getHostActivity().runOnUiThread(Runnable { mode.finish() })
                                    }

                                })
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show()
            }
            // Restore acts on the button press directly, with no confirmation dialog; the
            // selection is logged before the empty check.
            R.id.restore_cooperation_space -> {
                LOGGER.info("coop_space: restore Cooperation Space btn", null)
                val restoredList = selectionManager.getSelectedGuids()
                val restoredGuidBuilder = StringBuilder()
                for (guid in restoredList) {
                    restoredGuidBuilder.append(guid).append(' ')
                }
                LOGGER.info("coop_space: Guid --- $restoredGuidBuilder", null)


                if (restoredList.isEmpty()) {
                    ToastUtils.show(R.string.co_space_choose_at_least_one_space)
                    return true
                }
                if (VelviTraMemberRequestManager.instance == null) {
                    synchronized(VelviTraMemberRequestManager::class.java) {
                        VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
                    }
                }
                VelviTraMemberRequestManager.instance!!.requestSpaces(restoredList.toTypedArray(), object : RetryHandler {
                    // Success shows a toast, tracks the event, reloads and finishes the mode; here
                    // mode.finish is called directly rather than through runOnUiThread.
                    override fun cancel() {
                        LOGGER.info("coop_space: 还原协作空间成功", null)
                        ToastUtils.show(R.string.space_content_restored)
                        Tracker.trackEvent("SPACE", "Return_Square_Page", "Return_Space_Success", null)
                        reloadData()
                        mode.finish()
                    }

                    override fun onError(e: ApiErrors.ApiError) {
                        LOGGER.info("coop_space: 还原协作空间失败 ${e.message}", null)
                        // The failed_to_restore toast is shown only when g.d returns false for the
                        // error code.
                        if (!g.d(e.code)) {
                            ToastUtils.show(R.string.failed_to_restore)
                        }
                        // Error code 11035 additionally opens the space-count paywall, passing -1
                        // as the third argument; the list is reloaded and the mode finished for
                        // every error.
                        if (e.code == 11035) {
                            CooperationSpacePaywallActivity.startPayWall(context!!, PayWallType.PAY_WALL_TYPE_SPACE_COUNT, -1)
                        }
                        reloadData()
                        mode.finish()
                    }

                })
            }
        }
        return true
    }

    override fun getOptionsMenuResId(): Int {
        return R.menu.cooperation_space_list_trash_menu
    }

    /**
     * Sets the deleted flag of each SyncItem in items back to false, leaves select mode and
     * redraws, then resets pendingAction so the next action mode needs a new menu choice.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        for (i in 0 until items.size) {
            if (items[i] is SyncItem) {
                (items[i] as SyncItem).deleted = false
            }
        }
        selectionManager.setSelectMode(false)
        adapter.notifyDataSetChanged()
        pendingAction = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so bus reloads can arrive for the whole
        // fragment lifetime.
        EventBus.getDefault().register(this)

        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        sortKey = defaultSharedPreferences.getInt("co_space_list_sort_key", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.cooperation_space_trash_activity, container, false)
        setupToolbar(view.findViewById<Toolbar>(R.id.toolbar))
        setHasOptionsMenu(true)

        val spacesList = view.findViewById<RecyclerView>(R.id.cooperation_space_trash_list)
        trashEmptyStub = view.findViewById(R.id.trash_empty)

        // Requires the toolbar set up by setupToolbar just above, hence the non-null assertion.
        toolbar!!.overflowIcon = resources.getDrawable(R.drawable.ic_more_green, null)
        // A row tap in select mode only refreshes the action mode title with the new count;
        // outside select mode it opens the space detail screen with the item's guid, name and
        // true.
        selectionManager.setOnItemClickListener(object : SpaceSelectionListener {
            override fun onItemClick(selectedItem: SyncItem) {
                if (selectionManager.isSelectMode()) {
                    mActivity.setActionModeTitle(getString(R.string.selected_n, selectionManager.getSelectedCount()))
                } else {
                    CooperationSpaceDetailActivity.start(context, selectedItem.guid, selectedItem.name, true)
                }
            }

        })
        adapter.setHasStableIds(true)
        // The selection manager is registered as the row binder for SyncItem, so one object both
        // draws rows and tracks which are selected.
        adapter.register(SyncItem::class.java, selectionManager)
        adapter.setItems(items)
        spacesList.layoutManager = LinearLayoutManager(context)
        spacesList.adapter = adapter
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume so deletes or restores made on other screens show up.
        reloadData()
    }

    @Keep
    @RxBusSubscribe
    fun onCoDataRefresh(update: VelviTraRequestAllData) {
        reloadData()
    }

    @Keep
    @RxBusSubscribe
    fun onCoNotesRefresh(update: VelviTraNotesSyncDone) {
        reloadData()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    public override fun reloadData() {

        // The emitter wraps VelviTraDbHelper with 1 as its second argument; its work runs on the
        // IO scheduler and results are delivered on the main thread.
        val task = TaskEmitter<Any>(VelviTraDbHelper(), 1)
        Observable.create(task)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {

                    // On failure items keep their old contents and only the options menu is
                    // re-evaluated.
                    override fun onError(e: Throwable) {
                        LOGGER.info("coop_space: trash list load failed ${e.message}", null)
                        if(getHostActivity() != null) {
                            getHostActivity().invalidateOptionsMenu()
                        }
                    }

                    // Runs after onNext, so the empty check sees the freshly loaded list;
                    // invalidateOptionsMenu lets onPrepareToolbarMenu re-evaluate item visibility.
                    override fun onComplete() {
                        if (items.isEmpty() && trashEmptyStub.parent != null) {
                            trashEmptyStub.inflate()
                        }
                        if(getHostActivity() != null) {
                            getHostActivity().invalidateOptionsMenu()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(o: Any) {
                        // The emission is cast to List<SyncItem>; items is cleared first, so a
                        // null or empty emission leaves the trash empty rather than stale.
                        val list = o as List<SyncItem>
                        items.clear()
                        // Sorts the emitted list in place before it is copied into items.
                        Collections.sort(list, TrashSpaceComparator(this@CooperationSpaceListTrashFragment))

                        LOGGER.info("\n coop_space: ---------- 协作空间废纸篓列表如下 ----------------", null)
                        if (!list.isNullOrEmpty()) {
                            for (item in list) {
                                LOGGER.info("coop_space: 空间名称 --> ${item.name} guid --> ${item.guid}", null)
                            }
                            items.addAll(list)
                        }
                        LOGGER.info("coop_space: -----------------------------------------------\n", null)

                        // Hides the three menu items immediately when the list is empty; only
                        // hiding happens here, while showing them again is left to
                        // onPrepareToolbarMenu.
                        if (items.isEmpty() && toolbar != null && toolbar!!.menu != null) {
                            toolbar!!.menu.findItem(R.id.delete_cooperation_space).isVisible = false
                            toolbar!!.menu.findItem(R.id.restore_cooperation_space).isVisible = false
                            toolbar!!.menu.findItem(R.id.clear_cooperation_space_trash).isVisible = false
                        }

                        adapter.notifyDataSetChanged()
                    }
                })
    }

    // 废纸篓中有空间时，toolbar才展示删除、还原和清空btn
    override fun onPrepareToolbarMenu(menu: Menu) {
        menu.findItem(R.id.delete_cooperation_space).isVisible = !items.isEmpty()
        menu.findItem(R.id.restore_cooperation_space).isVisible = !items.isEmpty()
        menu.findItem(R.id.clear_cooperation_space_trash).isVisible = !items.isEmpty()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setToolbarTitle(getString(R.string.space_list_trash))
    }

    /**
     * Delete starts the action mode straight away after recording pendingAction and tracking the
     * page view.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item!!.itemId) {
            R.id.delete_cooperation_space -> {
                pendingAction = R.id.delete_cooperation_space
                LOGGER.info("coop_space: del Cooperation Space btn is clicked.", null)
                Tracker.trackEvent("SPACE", "Delete_Square_Page", "ShowPage", null)
                this.toolbar!!.startActionMode(this)
            }

            R.id.restore_cooperation_space -> {
                pendingAction = R.id.restore_cooperation_space
                LOGGER.info("coop_space: restore Cooperation Space btn is clicked.", null)
                // Reads the space count passed in the arguments, 0 when absent; the action mode
                // opens only when the count is below the current paywall's countLimit, so with a
                // limit of 5 a count of 4 restores while 5 opens the paywall instead.
                val countTotal = arguments?.getInt("CO_SPACE_LIST_SIZE_KEY", 0) ?: 0
                // Double-checked lazy creation of the shared PayWallManager.
                if (PayWallManager.instance == null) {
                    synchronized(PayWallManager::class.java) {
                        if (PayWallManager.instance == null) {
                            PayWallManager.instance = PayWallManager()
                        }
                    }
                }
                if (countTotal < PayWallManager.instance!!.getCurrentPayWall().countLimit) {
                    Tracker.trackEvent("SPACE", "Return_Square_Page", "ShowPage", null)
                    this.toolbar!!.startActionMode(this)
                } else {
                    CooperationSpacePaywallActivity.startPayWall(context!!, PayWallType.PAY_WALL_TYPE_SPACE_COUNT, R.string.co_space_pay_wall_space_restore_toast_for_premium)
                }


            }
            // Emptying the trash asks for confirmation; OK runs expungeAllDialogClickListener and
            // cancel does nothing.
            R.id.clear_cooperation_space_trash -> {
                LOGGER.info("coop_space: clear all Cooperation Spaces btn is clicked.", null)

                val builder = ENAlertDialogBuilder(this.mActivity)
                val title = this.getString(R.string.spaces_trash_list_expunge_all_dialog_title)
                val message = this.getString(R.string.spaces_trash_list_expunge_all_dialog_content)
                builder.setTitle(title)
                builder.setMessage(message)
                builder.setPositiveButton(R.string.ok, expungeAllDialogClickListener)
                builder.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { _, _ -> })
                val dialog = builder.create()
                dialog.show()

            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled ids return true; any other id falls through to the superclass.
        return true
    }


    // Permanently deletes every space in the trash
    fun expungeAllSpaces(fragment: CooperationSpaceListTrashFragment) {
        // Copies the guid of every entry in items, in list order, into ids; every entry is cast to
        // SyncItem and each empty placeholder is overwritten.
        val ids = Array<String>(items.size, { "" })
        val guid = StringBuilder()
        for (i in 0 until items.size) {
            ids[i] = (items[i] as SyncItem).guid
            guid.append(ids[i]).append(' ')
        }
        LOGGER.info("coop_space: Guid --- $guid", null)

        if (VelviTraMemberRequestManager.instance == null) {
            synchronized(VelviTraMemberRequestManager::class.java) {
                VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
            }
        }
        // All guids go out in one deleteSpaces call, and the outcome is handled by
        // EmptyTrashCallback built with the given fragment.
        VelviTraMemberRequestManager.instance!!.deleteSpaces(ids, EmptyTrashCallback(fragment))
    }


    /**
     * Wraps expungeAllSpaces in a dialog listener bound to the given fragment.
     */
    private fun getExpungeAllDialogClickListener(fragment: CooperationSpaceListTrashFragment): DialogInterface.OnClickListener {
        return object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                expungeAllSpaces(fragment)
            }
        }
    }

    /**
     * Built once when the fragment is constructed and reused by every clear-trash dialog.
     */
    private val expungeAllDialogClickListener = getExpungeAllDialogClickListener(this)

}
