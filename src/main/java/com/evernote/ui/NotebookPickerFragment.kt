package com.evernote.ui

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.LockState
import com.evernote.client.Account2
import com.evernote.ui.helper.NotebookUploadQueue
import com.evernote.ui.notebook.NotebookQueries
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.SpaceRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging2.Logger2

/**
 * The list of NotebookPickerActivity: the account's notebooks (or the notebooks of the current
 * co space) as selectable rows. The picked notebook goes back to the caller as the activity's
 * result (EXTRA_NB_GUID, EXTRA_NB_TITLE, EXTRA_IS_LINKED_NB, EXTRA_NB_PERMISSIONS; for a co space
 * notebook EXTRA_MOVE_TO_SPACE with EXTRA_CO_SPACE_ID / EXTRA_CO_SPACE_NOTEBOOK_ID /
 * EXTRA_CO_SPACE_NAME).
 */
class NotebookPickerFragment : EvernoteFragment(), NotebookUploadQueue.UploadCallback {

    /** The picker screen: told when the selection changes, and holds the hint shown until then. */
    interface PickerCallback {
        val hintView: View
        fun refreshSelectionState()
    }

    /** Row holder of the picker list. */
    class PickerHolder(@JvmField val fragment: NotebookPickerFragment, itemView: View) : RecyclerView.ViewHolder(itemView)

    /** The notebook a confirmation dialog was shown for, with the picker it goes back to. */
    class SpaceMoveDialogCallback(@JvmField val pickerFragment: NotebookPickerFragment, @JvmField val info: NotebookItem)

    /** The notebook chosen last; read by the unlock flow after onNotebookSelected. */
    @JvmField
    var currentNotebookGuid: String? = null

    private var adapter: NotebookPickerAdapter? = null
    private lateinit var recyclerView: RecyclerView
    private var switchAccountView: TextView? = null
    private var loadDisposable: Disposable? = null
    private var progressDialog: ProgressDialog? = null
    private var uploadingItem: NotebookItem? = null

    /** The notebook the caller had selected (EXTRA_SELECTED_NB_GUID). */
    private var initialGuid: String? = null
    private var currentCoSpaceId: String? = null
    private var currentCoSpaceName: String? = null

    override fun getFragmentName(): String = "NotebookPickerFragment"

    private fun args(): Bundle = arguments ?: Bundle()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.notebook_picker_fragment, container, false)
        recyclerView = view.findViewById(R.id.notebook_picker_list)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        switchAccountView = view.findViewById(R.id.notebook_picker_switch_account)
        initialGuid = args().getString("EXTRA_SELECTED_NB_GUID")
        if (savedInstanceState != null) {
            currentNotebookGuid = savedInstanceState.getString(KEY_SELECTED, initialGuid)
        } else if (currentNotebookGuid == null) {
            currentNotebookGuid = initialGuid
        }
        currentCoSpaceId = args().getString("EXTRA_CURRENT_CO_SPACE_ID")
        refreshSwitchAccount()
        loadNotebooks()
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_SELECTED, adapter?.selectedGuid ?: currentNotebookGuid)
    }

    override fun onDestroyView() {
        loadDisposable?.dispose()
        progressDialog?.dismiss()
        // A new view gets a new adapter; the checked notebook carries over.
        currentNotebookGuid = adapter?.selectedGuid ?: currentNotebookGuid
        adapter = null
        super.onDestroyView()
    }

    /** The account row is shown when the caller allows switching and there is another account. */
    private fun refreshSwitchAccount() {
        val view = switchAccountView ?: return
        val other = otherAccount()
        if (args().getBoolean("EXTRA_SWITCH_ACCOUNT_ENABLED", false) && other != null) {
            view.visibility = View.VISIBLE
            view.text = getString(R.string.notebook_picker_switch_account, other.accountInfo.fullName ?: "")
            view.setOnClickListener(NotebookPickerClickListener(this))
        } else {
            view.visibility = View.GONE
        }
    }

    private fun otherAccount(): Account2? =
        AccountUtils.accountManager().getAccounts(true).firstOrNull { it != account }

    /** Shows the notebooks of the other account; the selection starts empty there. */
    fun switchAccount() {
        val other = otherAccount() ?: return
        setAccount(other, false)
        currentNotebookGuid = null
        initialGuid = null
        adapter = null
        refreshSwitchAccount()
        loadNotebooks()
    }

    fun hasSelection(): Boolean = adapter?.selectedGuid != null

    private fun loadNotebooks() {
        loadDisposable?.dispose()
        val account = account
        loadDisposable = Observable.fromCallable { buildGroups(account) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ groups -> showGroups(account, groups) }, { LOG.error("loadNotebooks - failed", it) })
    }

    private fun showGroups(account: Account2, groups: List<ExpandableNotebookItem>) {
        if (!isAttachedToActivity) {
            return
        }
        val current = adapter
        if (current == null) {
            val created = NotebookPickerAdapter(
                mActivity, account, recyclerView,
                NotebookPickerCallbackImpl(mActivity as PickerCallback), layoutInflater, groups
            )
            created.selectedGuid = currentNotebookGuid
            adapter = created
            recyclerView.adapter = created
        } else {
            current.updateData(groups)
        }
        (mActivity as PickerCallback).refreshSelectionState()
    }

    /** Runs off the main thread: the co space's notebooks, then the account's own notebooks. */
    private fun buildGroups(account: Account2): List<ExpandableNotebookItem> {
        val groups = ArrayList<ExpandableNotebookItem>()
        val spaceId = currentCoSpaceId
        if (spaceId != null && args().getBoolean("EXTRA_SHOW_CO_SPACE", false)) {
            val spaceNotebooks = SpaceRepository().listSpaces(spaceId, true).blockingFirst(emptyList())
            if (spaceNotebooks.isNotEmpty()) {
                currentCoSpaceName = spaceNotebooks[0].spaceName
                groups.add(ExpandableHeader(currentCoSpaceName ?: ""))
                for (notebook in spaceNotebooks) {
                    val item = NotebookItem(
                        false, notebook.guid, null, false, notebook.title, false,
                        0, 0, ItemState.ENABLED, true
                    )
                    groups.add(ExpandableNotebooks(notebook.title ?: "", item, emptyList()))
                }
            }
        }
        if (args().getBoolean("EXTRA_SHOW_CO_SPACE_ONLY", false)) {
            return groups
        }
        val queries = NotebookQueries(account)
        val result = if (args().getBoolean("EXTRA_PICK_DEFAULT_BIZ_NB", false)) {
            queries.loadBusinessNotebooks(SORT_BY_NAME, false, false, false)
        } else {
            queries.loadAllNotebooks(SORT_BY_NAME, false, false, args().getBoolean("EXTRA_EXCLUDE_JOINED_NB", false), false)
        }
        val cursor = result.cursor ?: return groups
        try {
            groups.add(ExpandableHeader(getString(R.string.notebooks)))
            if (cursor.moveToFirst()) {
                do {
                    val item = readItem(cursor)
                    groups.add(ExpandableNotebooks(item.name ?: "", item, emptyList()))
                } while (cursor.moveToNext())
            }
        } finally {
            cursor.close()
        }
        return groups
    }

    /** One row of NotebookQueries' notebook lists: nb_type 1 is personal, 2 shared, 3 business. */
    private fun readItem(cursor: Cursor): NotebookItem {
        val type = cursor.getInt(cursor.getColumnIndexOrThrow("nb_type"))
        val lockedIndex = cursor.getColumnIndex("locked")
        return NotebookItem(
            type == 3,
            cursor.getString(cursor.getColumnIndexOrThrow("guid")),
            cursor.getString(cursor.getColumnIndexOrThrow("notebook_guid")),
            type != 1,
            cursor.getString(cursor.getColumnIndexOrThrow("nbname")),
            false,
            cursor.getInt(cursor.getColumnIndexOrThrow("ncount")),
            cursor.getInt(cursor.getColumnIndexOrThrow("permissions")),
            ItemState.ENABLED,
            false,
            if (lockedIndex >= 0) cursor.getInt(lockedIndex) else LockState.NO_LOCK.value
        )
    }

    /** The screen's done action: answers with the checked row. */
    fun confirmSelection() {
        val guid = adapter?.selectedGuid ?: return
        val item = adapter?.findItemByGuid(guid) ?: return
        if (item.isCooperationSpace) {
            onNotebookSelected(null, item.guid!!)
        } else {
            onNotebookSelected(item.guid, item.isRemote, "", true)
        }
    }

    /** A notebook of the current co space: the notes move into the space. */
    fun onNotebookSelected(guid: String?, coSpaceNotebookGuid: String) {
        val item = adapter?.findItemByGuid(coSpaceNotebookGuid)
        val data = Intent()
        data.putExtra("EXTRA_NB_GUID", guid)
        data.putExtra("EXTRA_MOVE_TO_SPACE", true)
        data.putExtra("EXTRA_CO_SPACE_ID", currentCoSpaceId)
        data.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", coSpaceNotebookGuid)
        data.putExtra("EXTRA_CO_SPACE_NAME", currentCoSpaceName)
        data.putExtra("EXTRA_NB_TITLE", item?.name)
        finishWithResult(data)
    }

    /**
     * A notebook of the account. With confirm, a locked notebook first asks for the password; a
     * linked notebook is answered once it is on the server.
     */
    fun onNotebookSelected(guid: String?, isLinked: Boolean, coSpaceId: String, confirm: Boolean) {
        val item = guid?.let { adapter?.findItemByGuid(it) }
        currentNotebookGuid = guid
        if (confirm && item != null && item.locked == LockState.LOCKED.value) {
            showSpaceMoveDialog(SpaceMoveDialogCallback(this, item), true)
            return
        }
        if (isLinked && guid != null) {
            uploadingItem = item
            progressDialog = ProgressDialog.show(mActivity, null, getString(R.string.processing), true, false)
            NotebookUploadQueue.getInstance().enqueueNotebookUpload(
                account, guid, true, false, item?.name, 1, UPLOAD_TIMEOUT_MS, this
            )
            return
        }
        finishWithResult(resultFor(guid, isLinked, item, coSpaceId))
    }

    private fun showSpaceMoveDialog(callback: SpaceMoveDialogCallback, needsUnlock: Boolean) {
        AlertDialog.Builder(mActivity)
            .setTitle(callback.info.name)
            .setMessage(R.string.notebook_picker_locked_message)
            .setPositiveButton(R.string.ok, NotebookPickerClickListener2(callback, needsUnlock))
            .setNegativeButton(R.string.cancel, NotebookPickerDismissListener(callback))
            .show()
    }

    /** Called on the upload queue's thread when the linked notebook is on the server, or not. */
    fun onUploadFinished(req: NotebookUploadQueue.UploadRequest) {
        mHandler.post {
            progressDialog?.dismiss()
            progressDialog = null
            if (!isAttachedToActivity) {
                return@post
            }
            if (req.state == NotebookUploadQueue.STATE_UPLOADED) {
                finishWithResult(resultFor(req.guid, true, uploadingItem, ""))
            } else {
                LOG.warn("onUploadFinished - notebook not uploaded, state = " + req.state, null)
                betterShowDialog(DIALOG_UPLOAD_FAILED)
            }
        }
    }

    override fun buildDialog(id: Int): Dialog? {
        if (id == DIALOG_UPLOAD_FAILED) {
            return AlertDialog.Builder(mActivity)
                .setMessage(R.string.notebook_picker_upload_failed)
                .setPositiveButton(R.string.ok, DialogClickHandler(this, 0))
                .create()
        }
        return super.buildDialog(id)
    }

    private fun resultFor(guid: String?, isLinked: Boolean, item: NotebookItem?, coSpaceId: String): Intent {
        val data = Intent()
        data.putExtra("EXTRA_NB_GUID", guid)
        data.putExtra("EXTRA_NB_TITLE", item?.name)
        data.putExtra("EXTRA_IS_LINKED_NB", isLinked)
        if (item != null) {
            data.putExtra("EXTRA_NB_PERMISSIONS", item.notebookRestrictions)
        }
        if (coSpaceId.isNotEmpty()) {
            data.putExtra("EXTRA_CO_SPACE_ID", coSpaceId)
        }
        AccountUtils.accountManager().putAccountInIntent(data, account)
        return data
    }

    private fun finishWithResult(data: Intent) {
        mActivity.setResult(Activity.RESULT_OK, data)
        mActivity.finish()
    }

    companion object {
        private val LOG = Logger2.forClass(NotebookPickerFragment::class.java)
        private const val KEY_SELECTED = "SelectedGuid"
        private const val SORT_BY_NAME = 1
        private const val UPLOAD_TIMEOUT_MS = 30_000L
        private const val DIALOG_UPLOAD_FAILED = 1

        /** The upload-failed dialog's button: back to the selection the caller gave. */
        @JvmStatic
        fun restoreAdapterSelection(fragment: NotebookPickerFragment, di: DialogInterface?, which: Int) {
            fragment.currentNotebookGuid = fragment.initialGuid
            fragment.adapter?.let {
                it.selectedGuid = fragment.initialGuid
                it.notifyDataSetChanged()
            }
            (fragment.mActivity as PickerCallback).refreshSelectionState()
            di?.dismiss()
        }
    }
}
