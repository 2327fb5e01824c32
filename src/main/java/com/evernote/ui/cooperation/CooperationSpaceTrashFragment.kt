/*
 * Shows the trash of one cooperation space as a list of deleted notebooks and notes, grouped under
 * header rows, and lets the user empty it. onCreate reads the space id and name from the arguments
 * and the saved sort key. onCreateView binds the adapter to the shared items list. Each onResume
 * calls loadData, which loads both groups off the main thread, merges them and replaces the
 * contents of items. The toolbar's clear action is shown only while items is non-empty, so the
 * paths that change items afterwards call invalidateOptionsMenu.
 */
package com.evernote.ui.cooperation

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binder.SectionHeaderBinder
import binder.TrashItemBinder
import app.errors.RetryHandler
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelper.SpaceRepository
import com.obnevio.velvitra.request.VelvitraRequests
import com.obnevio.retrofit.error.ApiErrors
import flags.FeatureFlags
import io.reactivex.functions.BiFunction as Combiner
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers as MainThreadSchedulers
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import app.note.model.NoteListItem
import app.note.model.SyncStatus
import io.reactivex.Observable as Observable2
import io.reactivex.Observer as ReactiveObserver
import schedulers.RxSchedulers
import java.util.Collections

class CooperationSpaceTrashFragment : EvernoteFragment() {
    private var recyclerView: RecyclerView? = null
    private var emptyViewStub: ViewStub? = null
    private var spaceId: String? = null
    private var spaceName: String? = null
    /**
     * Sort order read from default shared preferences in onCreate, 0 when unset; it is public, and
     * the comparators built in loadData are handed this fragment instance.
     */
    var sortKey = 0
    /**
     * Backing list of the adapter: it is set once in onCreateView, then cleared and refilled in
     * place by loadData, so the adapter and onPrepareToolbarMenu see the same instance.
     */
    private val items = Items()
    private val adapter = MultiTypeAdapter()

    override fun getToolbarTitle(): String {
        return getString(R.string.space_trash, spaceName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (arguments != null) {
            // Either value is null when its key is absent; a null or empty id closes the host
            // below.
            spaceId = arguments!!.getString("co_space_id")
            spaceName = arguments!!.getString("co_space_name")
        }

        Tracker.trackEvent("SPACE", "Space_Trash_Page", "ShowPage", null)

        // Finishing the host does not return from onCreate, so the sort key is still read
        // afterward.
        if (TextUtils.isEmpty(spaceId) && getHostActivity() != null) {
            getHostActivity().finish()
        }

        sortKey = PreferenceManager.getDefaultSharedPreferences(context).getInt("co_space_detail_sort_key", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.cooperation_space_trash_activity, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        recyclerView = view.findViewById(R.id.cooperation_space_trash_list)
        emptyViewStub = view.findViewById(R.id.trash_empty)

        // Header rows are SyncStatus objects built in loadData; deleted entries are NoteListItem
        // rows with their own binder.
        adapter.register(SyncStatus::class.java, SectionHeaderBinder())

        adapter.setHasStableIds(true)
        val itemBinder = TrashItemBinder()
        itemBinder.setOnItemClickListener(object : TrashItemBinder.OnItemClickListener {
            override fun onItemClick(item: NoteListItem) {
                // Type 0 opens the space notes screen for the entry's space and guid with the last
                // argument true; type 1 opens the deleted note through openNote; any other type
                // does nothing.
                when (item.type) {
                    0 -> CooperationSpaceNotesActivity.start(context, item.spaceGuid, item.spaceName, item.guid, item.title, true)
                    1 -> openNote(item.guid)
                }
            }
        })

        adapter.register(NoteListItem::class.java, itemBinder)
        adapter.setItems(items)
        recyclerView!!.setLayoutManager(LinearLayoutManager(context))
        recyclerView!!.setAdapter(adapter)

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.clear_cooperation_space_trash) {
            LOGGER.info("coop_space: clear all Cooperation Spaces btn is clicked.", null)
            // Nothing is sent until the user confirms; the negative button only closes the dialog.
            ENAlertDialogBuilder(mActivity).setTitle(R.string.expunge_space_trash_dialog_title)
                    .setMessage(R.string.expunge_space_trash_dialog_content)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        // Lazily create the shared request instance.
                        if (VelvitraRequests.getInstance() == null) {
                            synchronized(VelvitraRequests::class.java) {
                                VelvitraRequests.setInstance(VelvitraRequests())
                            }
                        }
                        // The non-null assertion relies on the step above, which creates the
                        // shared request object when none exists.
                        val requests = VelvitraRequests.getInstance()!!
                        requests.fetchSpace(spaceId, object : RetryHandler {
                            // The code treats this callback as success: it requests a sync,
                            // reloads the list and refreshes the menu.
                            override fun cancel() {
                                LOGGER.info("coop_space: clear all Cooperation Spaces succeed.", null)
                                SyncService.requestSync(context, null, "clear coop space")
                                // Reloading replaces items and, once both sources complete, shows
                                // the empty view and hides the clear action if nothing remains.
                                loadData()
                                if (getHostActivity() != null) {
                                    getHostActivity().invalidateOptionsMenu()
                                }
                            }

                            override fun onError(error: ApiErrors.ApiError) {
                                com.caverock.androidsvg.g.d(error.code)
                                // On failure the list and menu stay as they were; only the message
                                // and code are logged.
                                LOGGER.info("coop_space: clear all Cooperation Spaces failed. " + error.message + " code : " + error.code, null)
                            }

                        })
                    }.setNegativeButton(R.string.cancel, null).create().show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume, not only on first display, refreshes the list after returning
        // from the screens this list opens.
        loadData()
    }

    private fun loadData() {
        // Both sources are queried with this space id and true. A failure in either becomes an
        // empty list, so combineLatest still emits and the screen falls back to the empty view
        // instead of an error.
        val notebooks = SpaceRepository().listSpaces(spaceId, true)
                .subscribeOn(RxSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .onErrorReturnItem(java.util.Collections.emptyList())

        val notes = VelviTraNoteDao().listSpaceNotesFiltered(spaceId, true)
                .subscribeOn(RxSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .onErrorReturnItem(java.util.Collections.emptyList())

        // combineLatest emits once both sources have a value and again whenever either emits, each
        // time rebuilding the whole list from the latest pair.
        Observable2.combineLatest(notebooks, notes, object : Combiner<List<*>, List<*>, Any> {
            @Suppress("UNCHECKED_CAST")
            override fun apply(folders: List<*>?, links: List<*>?): Any? {

                val list = ArrayList<Any?>()

                // Both lists are sorted in place, each with its own comparator built from this
                // fragment; the casts assume the emitted lists are mutable.
                folders?.let { Collections.sort(folders as MutableList<Any?>, TrashNoteComparator(this@CooperationSpaceTrashFragment)) }
                links?.let { Collections.sort(links as MutableList<Any?>, TrashNoteFallbackComparator(this@CooperationSpaceTrashFragment)) }
                // A group and its header are added only when the group is non-empty. Example: 2
                // notebooks and 0 notes give [notebook header, notebook, notebook]; 0 and 0 give
                // an empty list.
                if (folders != null && folders.size > 0) {
                    val notebookItem = SyncStatus()
                    // The header text is the resource string followed by the count in full-width
                    // parentheses; for example, 3 folders give the notebook label then （3）.
                    notebookItem.syncName = getString(R.string.notebook) + "（" + folders.size + "）"
                    notebookItem.hasChanges = false
                    // pendingCount is 1 here and 2 for the notes header, so the two header rows
                    // differ in this field.
                    notebookItem.pendingCount = 1
                    list.add(notebookItem)
                    list.addAll(folders)
                }
                if (links != null && links.size > 0) {
                    val notesItem = SyncStatus()
                    notesItem.syncName = getString(R.string.notes) + "（" + links.size + "）"
                    notesItem.hasChanges = false
                    notesItem.pendingCount = 2
                    list.add(notesItem)
                    list.addAll(links)
                }
                return list
            }

        }).subscribe(object : ReactiveObserver<Any> {
            override fun onComplete() {
                // The adapter is notified, and the empty view and menu updated, only here after
                // both sources complete; onNext alone changes items without a redraw.
                adapter.notifyDataSetChanged()
                if (items.isEmpty()) {
                    emptyViewStub!!.visibility = View.VISIBLE
                } else {
                    emptyViewStub!!.visibility = View.GONE
                }

                if (getHostActivity() != null) {
                    getHostActivity().invalidateOptionsMenu()
                }
            }

            override fun onSubscribe(d: Disposable) {}

            // Errors are not handled here; source errors were already turned into empty lists
            // above.
            override fun onError(e: Throwable) {
            }

            override fun onNext(t: Any) {
                @Suppress("UNCHECKED_CAST")
                val groupAndChildren = t as List<Any>
                // Clearing and adding in place keeps the instance the adapter was given in
                // onCreateView.
                items.clear()
                items.addAll(groupAndChildren)
            }
        })

    }

    fun openNote(noteGuid: String?) {
        val account = AccountUtils.accountManager().currentAccount()
        // The current account's UI helper is asked for a view intent first; only when it returns
        // null is an explicit intent built for the flag-selected note activity.
        var it = account.uiHelper.getViewNoteIntent(noteGuid, true)
        if (it == null) {
            it = Intent("com.obnevio.action.VIEW_NOTE")
            it.setClass(getHostActivity(), FeatureFlags.NoteActivityProvider.getActivityClass())
            it.putExtra("note_guid", noteGuid)
            it.addFlags(67108864)
        }
        // These extras go on either intent, marking the note as deleted and passing the space id.
        it.putExtra("DELETED_NOTE", true)
        it.putExtra("EXTRA_CO_SPACE_ID", spaceId)
        startActivity(it)
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        val item = menu.findItem(R.id.clear_cooperation_space_trash)
        if (item != null) {
            // The clear action is visible only while the list has rows, so an empty trash offers
            // nothing to clear.
            item.isVisible = !items.isEmpty()
        }
    }

    override fun getOptionsMenuResId(): Int {
        return R.menu.cooperation_space_trash_menu
    }

    override fun getDialogId(): Int {
        return 6225
    }

    override fun getFragmentName(): String {
        return "CooperationSpaceTrashFragment"
    }
}
