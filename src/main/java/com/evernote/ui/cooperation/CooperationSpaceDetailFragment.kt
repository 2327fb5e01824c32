/*
 * Shows one cooperation space: its name in the toolbar, a member strip with up to three avatars,
 * and a list of notebooks followed by notes under sort headers. reloadSpace loads data as one Rx
 * chain: the name, then the members, then notebooks zipped with notes. When that chain completes
 * it calls refreshList, which sorts the notebooks and notes fields in place, refills the shared
 * items list and notifies the MultiTypeAdapter registered in onCreateView. Reloads come from
 * onResume, RxBus events (registered in onCreate, unregistered in onDestroy), uploaded-note
 * broadcasts and notebook creation, among others. isDeleted switches between a live and a trashed
 * space, while role and isOwner gate notebook creation, trash access and sharing.
 */
package com.evernote.ui.cooperation

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.sharing.profile.ProfileSharingActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity
import com.evernote.ui.cooperation.paywall.PayWallType
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.notebook.NotebookSubmitHelper
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittlesManager
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.AccountUtils
import com.evernote.util.DialogFactory
import com.evernote.util.NotificationUtil
import com.evernote.util.ToastUtils
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.obnevio.R
import com.obnevio.common.views.CreateNoteView
import com.obnevio.velvitra.bean.VelviTraFinishRxBean
import com.obnevio.velvitra.bean.VelviTraNotesSyncDone
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.velvitra.dbhelper.MemberRepository as VelviTraMemberRepositoryHolder
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelper.VelviTraNotebookHelper
import com.obnevio.velvitra.dbhelper.NoteStatusLoader
import com.obnevio.velvitra.request.VelviTraManager
import com.obnevio.velvitra.request.VelvitraRequests
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.AccountPrefs
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import com.obnevio.retrofit.error.ApiErrors.ApiError
import com.obnevio.login.LoginHelper
import app.component.ComponentResolver
import app.helper.CommonUtils
import flags.FeatureFlags
import app.errors.RetryHandler
import com.obnevio.rxbus.RxBus
import spacebinder.ButtonBinder
import spacebinder.SortHeaderBinder
import spacebinder.SpaceItemBinder
import app.note.model.ListRow
import app.note.model.NoteListItem
import app.note.model.SyncStatus
import app.velvitra.VelviTraMemberPresenter
import app.velvitra.SharingPresenter
import space.SpaceRole
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.Collator
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class CooperationSpaceDetailFragment : EvernoteFragment(), SortHeaderBinder.Listener {

    /**
     * Id of the shown space, read from the "co_space_id" argument in onCreate or from
     * updateFromIntent. Most loaders force it with !!, so they must not run before it is set.
     */
    private var spaceId: String? = null
    /**
     * Display name. It is first read synchronously in onCreate, then overwritten by each name
     * reloadSpace emits, and passed on to the sharing, trash and search screens.
     */
    internal var spaceName: String? = null

    /**
     * Member count from the latest reloadSpace emission. Above 1, the member entrance opens the
     * shared-members page. At 0 or 1, the space-limit check runs first.
     */
    internal var memberCount = 0
    /**
     * Used in onClick as spaceCount + 1, checked against the "sharableCountLimit" limit before a
     * space with at most one member may be shared. It is not assigned in this class.
     */
    internal var spaceCount = 0
    /**
     * Copied from canFollow by updateFollowState. It lets the owner of a single-member space start
     * sharing from the member entrance.
     */
    internal var isOwner = false
    /**
     * Taken from the "co_space_hide_skittle" argument. When true, the screen shows a trashed
     * space: it uses other note and notebook queries, shows the restore and delete menu items,
     * hides the member strip and opens notes with DELETED_NOTE.
     */
    internal var isDeleted = false
    /**
     * Notebook rows for refreshList, which sorts this list in place. Null or empty renders the
     * create-notebook hint instead.
     */
    internal var notebooks: MutableList<NoteListItem>? = null
    @JvmField
    internal var notes: MutableList<NoteListItem>? = null
    /**
     * Paywall banner bound in onCreateView. Its close button hides it and records the dismissal in
     * account prefs.
     */
    internal var paywallContainer: LinearLayout? = null
    internal var paywallDesc: TextView? = null
    /**
     * Resolved in onCreate and used for the plural member-count text, so the members step of
     * reloadSpace relies on onCreate having run.
     */
    private var pluralsFormatter: PluralFormatter? = null
    /**
     * Create-note widget from the layout. handleKeyDown closes its menu or quick-note card before
     * the key goes to the host.
     */
    internal var createNoteView: CreateNoteView? = null

    @JvmField
    internal var role = 0

    /** checkSpaceAccess's answer (CooperationDetailCallback): the current user owns the space. */
    @JvmField
    var canFollow = false

    /**
     * Join permission read in onCreate. When it equals 1, every reloadSpace re-reads the
     * permission and may stop with the space-gone dialog.
     */
    var spaceType = 0

    /**
     * Member count label. onCreateView hides it and the first members emission makes it visible.
     */
    private var memberCountView: TextView? = null

    protected var collapsingToolbar: CollapsingToolbarLayout? = null


    /**
     * One of MODIFIED, CREATED or TITLE. onCreate restores it from default shared preferences and
     * refreshList writes it back, so the choice persists across openings.
     */
    private var sortMode = 0
    /**
     * Binder for NoteListItem rows. refreshList passes it the sort mode and onDestroyView releases
     * it, so refreshList must not run before onCreateView has created it.
     */
    private var itemAdapter: SpaceItemBinder? = null
    internal var buttonAdapter: ButtonBinder? = null

    /**
     * Rows are registered by class in onCreateView. Refilling items and calling
     * notifyDataSetChanged is how this screen updates the list.
     */
    internal val adapter = MultiTypeAdapter()
    /**
     * Backing list handed to the adapter once in onCreateView. refreshList clears and refills this
     * same instance, which keeps the adapter's reference current.
     */
    private val items = Items()

    /**
     * Guids whose NOTE_UPLOADED broadcast should reload the notes. A matched guid is removed, so
     * each one triggers at most one reload.
     */
    internal val uploadedGuids = mutableListOf<String>()

    override fun getOptionsMenuResId(): Int {
        return R.menu.cooperation_space_detail_menu
    }

    override fun getDialogId(): Int {
        return 6150
    }

    override fun getProgressEndOffset(): Int {
        return CustomSwipeRefreshLayout.DEFAULT_END_OFFSET
    }

    /**
     * Handles the two actions added in configureSyncIntentFilter. A sync error goes to
     * onSyncFinished with its message. An uploaded note reloads the note list only when its guid
     * was tracked. The event is reported as handled in every case.
     */
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        val action = intent!!.action
        if ("com.obnevio.action.SYNC_ERROR" == action) {
            onSyncFinished(intent.getStringExtra("message"))
        } else if ("com.obnevio.action.NOTE_UPLOADED" == action) {
            // remove returns true only for a tracked guid, so a missing extra or an untracked guid
            // skips the reload.
            if (intent.getStringExtra("guid")?.let { uploadedGuids.remove(it) } == true) {
                val location: Observable<List<NoteListItem>>
                // These are the same note queries reloadSpace uses: filtered notes for a trashed
                // space, the deleted-filtering variant for a live one. Errors become an empty
                // list.
                if (isDeleted) {
                    location = VelviTraNoteDao().listSpaceNotesFiltered(spaceId!!, false).subscribeOn(
                        Schedulers.io()
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(Collections.emptyList())
                } else {
                    location = VelviTraNoteDao().listSpaceNotesWithDeletedFiltered(spaceId!!).subscribeOn(
                        Schedulers.io()
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(Collections.emptyList())
                }
                // The consumer is built on this fragment and receives the list on the main thread.
                location.subscribe(
                    MemberListConsumer(this)
                )
            }
        }
        return true
    }

    override fun getFragmentName(): String {
        return "CooperationSpaceDetailFragment"
    }

    /**
     * A visible create menu is closed first, then a visible quick-note card, and each case
     * consumes the key. Otherwise false leaves the key to the host.
     */
    override fun handleKeyDown(i: Int, keyEvent: KeyEvent?): Boolean {
        if (createNoteView != null && createNoteView!!.isCreateMenuVisible()) {
            createNoteView!!.hideCreateMenu()
            return true
        }
        return if (createNoteView != null && createNoteView!!.isQuickNoteCardVisible()) {
            createNoteView!!.hideQuickNoteCard()
            true
        } else false
    }

    /**
     * Applies isDeleted and role to the toolbar each time the menu is prepared. Each lookup is
     * null-checked, so missing items are skipped.
     */
    override fun onPrepareToolbarMenu(menu: Menu) {
        val item = menu.findItem(R.id.add_notebook)
        val searchMenu = menu.findItem(R.id.search)
        if (searchMenu != null) {
            searchMenu.isVisible = !isDeleted
        }
        if (item != null) {
            if (isDeleted) {
                item.isVisible = false
            } else {
                // Read-only members see the add-notebook action disabled with a greyed icon rather
                // than hidden. Other roles get the normal icon and an enabled item.
                if (role == SpaceRole.MEMBER_READ.role) {
                    item.setIcon(R.drawable.ic_create_notebook_unable)
                    item.isEnabled = false
                } else {
                    item.setIcon(R.mipmap.ic_notebook_grn)
                    item.isEnabled = true
                }
            }
        }

        val trashItem = menu.findItem(R.id.cooperation_space_detail_trash)
        if (trashItem != null) {
            // Only the owner role enables trash. Other roles get a disabled item whose whole title
            // is tinted with disabled_menu_text through a span from 0 to its length.
            if (role == SpaceRole.OWNER.role) {
                trashItem.isEnabled = true
            } else {
                trashItem.isEnabled = false
                val text = SpannableString(trashItem.title)
                text.setSpan(
                    ForegroundColorSpan(
                        resources.getColor(
                            R.color.disabled_menu_text
                        )
                    ), 0, text.length, 0
                )
                trashItem.title = text
            }
        }


        // Visibility is handled apart from enablement: live spaces show trash and settings, while
        // trashed spaces show only restore and delete.
        val trashMenu = menu.findItem(R.id.cooperation_space_detail_trash)
        val settingMenu = menu.findItem(R.id.cooperation_space_setting)
        val restoreItem = menu.findItem(R.id.restore_cooperation_space)
        val deleteItem = menu.findItem(R.id.delete_cooperation_space)
        if (trashMenu != null) {
            trashMenu.isVisible = !isDeleted
        }
        if (settingMenu != null) {
            settingMenu.isVisible = !isDeleted
        }
        if (restoreItem != null) {
            restoreItem.isVisible = isDeleted
        }

        if (deleteItem != null) {
            deleteItem.isVisible = isDeleted
        }
    }

    override fun refreshOnPull() {
        super.refreshOnPull()
    }


    /**
     * The member entrance is the only view routed here. The space-limit check and the owner check
     * decide whether sharing opens, and which mode it opens in.
     */
    override fun onClick(view: View) {
        val id = view.id
        when (id) {
            R.id.cooperation_space_member_entrance -> {
                logger.info(
                    "coop_space: notebook&notes cooperation_space_member_entrance " +
                        "btn is clicked.", null
                )
                // 是否超过顶级VIP账号的可分享空间数
                if (!hasMultipleMembers()) {
                    getAccount()
                    // With at most one member, this checks the space count the share would reach.
                    // Example: with spaceCount 2 it checks 3, and if exceeded it opens the
                    // shared-space-count paywall and returns.
                    if (SharingPresenter.exceedsLimit(spaceCount + 1, "sharableCountLimit")) {
                        CooperationSpacePaywallActivity.startPayWall(
                            context!!,
                            PayWallType.PAY_WALL_TYPE_SHARED_SPACE_COUNT, -1
                        )
                        return
                    }
                }
                // A non-owner of a space with at most one member gets no action.
                if (!hasMultipleMembers() && !isOwner) {
                    // 非 owner , 不处理
                } else {
                    if (hasMultipleMembers()) {
                        // With other members present, the shared-members page opens for result
                        // with request code 930, EXTRA_IS_SHARED true and the space id and name.
                        val profileSharingIntent =
                            Intent(hostActivity, ProfileSharingActivity::class.java)
                        profileSharingIntent.putExtra(
                            "EXTRA_PAGE_TYPE",
                            ProfileSharingActivity.PageType.COOPERATION_SPACE_TYPE
                        )
                        profileSharingIntent.putExtra(
                            "EXTRA_IS_SHARED", true
                        )
                        profileSharingIntent.putExtra(
                            "EXTRA_SPACE_ID",
                            spaceId
                        )
                        profileSharingIntent.putExtra(
                            "EXTRA_SPACE_NAME",
                            spaceName
                        )
                        startActivityForResult(profileSharingIntent, 930)
                    } else {
                        //owner
                        LoginHelper.checkMobileVerified(hostActivity, object : LoginHelper.VerificationCallback {
                            // The owner of a single-member space must pass mobile verification
                            // first. The page then opens as not shared. Unverified users get the
                            // bind-mobile dialog instead.
                            override fun onVerified() {
                                val intent = Intent(
                                    hostActivity, ProfileSharingActivity::class.java
                                )
                                intent.putExtra(
                                    "EXTRA_PAGE_TYPE", ProfileSharingActivity.PageType.COOPERATION_SPACE_TYPE
                                )
                                intent.putExtra("EXTRA_IS_SHARED", false)
                                intent.putExtra("EXTRA_SPACE_ID", spaceId)
                                intent.putExtra("EXTRA_SPACE_NAME", spaceName)
                                startActivity(intent)
                            }

                            override fun onUnverified() {
                                LoginHelper.showDefaultBindMobileDialog(hostActivity)
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Counts 0 and 1 both mean no other member.
     */
    private fun hasMultipleMembers(): Boolean {
        return memberCount > 1
    }

    /**
     * Each header sort choice stores its mode and rebuilds the list, which also persists the mode.
     */
    override fun sortByModified() {
        sortMode = MODIFIED
        refreshList()
    }

    override fun sortByCreated() {
        sortMode = CREATED
        refreshList()
    }

    override fun sortByTitle() {
        sortMode = TITLE
        refreshList()
    }

    /**
     * Points the fragment at the space named in a new intent and reloads. Nothing happens when the
     * fragment has no arguments.
     */
    fun updateFromIntent(intent: Intent) {
        if (arguments != null) {
            spaceId = intent.getStringExtra("co_space_id")
            spaceName = intent.getStringExtra("co_space_name")
            reloadSpace()
        }
    }

    /**
     * Uses the account's view-note intent, or builds a VIEW_NOTE intent with CLEAR_TOP when that
     * is null. Trashed spaces add DELETED_NOTE, live ones add the role, and the space id is always
     * added.
     */
    fun openNote(guid: String?) {
        var intent: Intent? = AccountUtils.accountManager().currentAccount().uiHelper
            .getViewNoteIntent(guid, true)
        if (intent == null) {
            intent = Intent("com.obnevio.action.VIEW_NOTE")
            intent.setClass(hostActivity, FeatureFlags.NoteActivityProvider.getActivityClass())
            intent.putExtra("note_guid", guid)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        if (isDeleted) {
            intent.putExtra("DELETED_NOTE", true)
        } else {
            intent.putExtra("CO_SPACE_ROLE", role)
        }
        intent.putExtra("EXTRA_CO_SPACE_ID", spaceId)
        startActivity(intent)
    }

    /**
     * Sorts both lists, then rebuilds items in this order: notebook header, notebook rows or the
     * create-notebook hint, note header, note rows or the create-note hint. Finally it notifies
     * the adapter and saves sortMode.
     */
    fun refreshList() {
        // Returns early when a host exists but the fragment is not added.
        if (hostActivity != null && !isAdded) {
            return
        }
        notebooks?.let {
            // MODIFIED and CREATED sort newest first because right is compared to left: update
            // times 100 and 200 put the 200 row first. TITLE sorts ascending with a Chinese-locale
            // Collator.
            Collections.sort(
                it
            ) { left, right ->
                when {
                    sortMode == MODIFIED -> java.lang.Long.compare(right.updateTime, left.updateTime)
                    sortMode == CREATED -> java.lang.Long.compare(right.createTime, left.createTime)
                    else -> Collator.getInstance(Locale.CHINA)
                    .compare(left.title, right.title)
                }
            }
        }
        notes?.let {
            Collections.sort(
                it
            ) { left, right ->
                when {
                    sortMode == MODIFIED -> java.lang.Long.compare(right.updateTime, left.updateTime)
                    sortMode == CREATED -> java.lang.Long.compare(right.createTime, left.createTime)
                    else -> Collator.getInstance(Locale.CHINA)
                    .compare(left.title, right.title)
                }
            }
        }

        items.clear()

        // SyncStatus rows serve as section headers. pendingCount is 1 for the notebook header and
        // 2 for the note header, and changeCount carries the current sort mode.
        val syncNotebookStatus = SyncStatus()
        syncNotebookStatus.pendingCount = 1
        val noBook = notebooks == null || notebooks!!.size == 0
        val noNote = notes == null || notes!!.size == 0
        if (noBook) {
            syncNotebookStatus.syncName = getString(R.string.notebook)
            // In the empty-notebook case, hasChanges reflects whether any notes exist.
            syncNotebookStatus.hasChanges = !noNote
            syncNotebookStatus.changeCount = sortMode
            items.add(syncNotebookStatus)

            val createNotebookHint = ListRow()
            createNotebookHint.title = getString(R.string.fill_space_with_many_ways)
            createNotebookHint.subtitle =
                getString(R.string.create_or_move_notebooks_in_spaces)
            createNotebookHint.key = getString(R.string.create_a_notebook)
            createNotebookHint.clickListener = View.OnClickListener { showCreateNotebookDialog() }
            items.add(createNotebookHint)

        } else {
            // The count is appended in full-width parentheses, so three notebooks show the
            // notebook label followed by （3）.
            syncNotebookStatus.syncName =
                getString(R.string.notebook) + "（" + (if (notebooks == null) 0 else notebooks!!.size) + "）"
            syncNotebookStatus.hasChanges = true
            syncNotebookStatus.changeCount = sortMode
            items.add(syncNotebookStatus)
            logger.info("coop_space: ----------- notebook ----------", null)
            if (notebooks != null) {
                // Each notebook row gets the total in sortIndex and its position in flags. With
                // three notebooks, flags run 0, 1, 2 and sortIndex is 3 for all of them.
                for (i in notebooks!!.indices) {
                    notebooks!![i].sortIndex = notebooks!!.size
                    notebooks!![i].flags = i
                }
                items.addAll(notebooks!!)
            }
        }

        val syncNoteStatus = SyncStatus()
        syncNoteStatus.pendingCount = 2

        if (noNote) {
            syncNoteStatus.syncName = getString(R.string.notes)
            syncNoteStatus.hasChanges = false
            items.add(syncNoteStatus)

            // The hint's button builds a Skittles text-note intent bound to this space id.
            val createNoteHint = ListRow()
            createNoteHint.title = getString(R.string.fill_space_with_many_ways)
            createNoteHint.subtitle =
                getString(R.string.create_or_move_notes_in_spaces)
            createNoteHint.key = getString(R.string.create_a_note)
            createNoteHint.clickListener = object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = SkittlesManager.buildIntent(
                        context!!, Intent(), Skittle.TEXT, false, false, spaceId,
                        null
                    )
                    startActivity(intent)
                }
            }
            items.add(createNoteHint)
        } else {
            syncNoteStatus.syncName =
                getString(R.string.notes) + "（" + (if (notes == null) 0 else notes!!.size) + "）"
            syncNoteStatus.hasChanges = false
            items.add(syncNoteStatus)
            logger.info("coop_space: ------------- note --------", null)
            if (notes != null) {
                items.addAll(notes!!)
            }
        }


        // Relies on itemAdapter from onCreateView. The mode is saved under
        // co_space_detail_sort_key, which onCreate reads back.
        itemAdapter!!.setSortType(sortMode)
        adapter.notifyDataSetChanged()
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("co_space_detail_sort_key", sortMode)
                .apply()
        }
    }

    /**
     * Prompts for a notebook name and sends it with the space id. Success reloads the space so the
     * new notebook shows.
     */
    private fun showCreateNotebookDialog() {
        val builder = DialogFactory.createPaddedEnAlertDialogBuilder(mActivity)
        val layout = mActivity.layoutInflater.inflate(
            R.layout.notebook_new_dialog,
            null
        )
        val notebookName = layout.findViewById<EditText>(R.id.name)
        builder.setView(layout)
        builder.setTitle(R.string.new_notebook)

        builder.setPositiveButton(R.string.ok) { dialog, which ->
            val name = notebookName.text.toString()
            // An empty name shows the submit helper's error dialog and sends no request.
            if (TextUtils.isEmpty(name)) {
                val dlg = NotebookSubmitHelper.buildErrorDialog(hostActivity, 0, 0)
                dlg.show()
            } else {
                // Creates the shared VelvitraRequests instance when none exists yet.
                if (VelvitraRequests.getInstance() == null) {
                    synchronized(VelvitraRequests::class.java) {
                        val resquest = VelvitraRequests()
                        VelvitraRequests.setInstance(resquest)
                    }
                }
                VelvitraRequests.getInstance()!!
                    .createSpace(spaceId, name, object : RetryHandler {
                        override fun cancel() {
                            logger.info(
                                "coop_space: notebook is created. spaceId : $spaceId name : $name",
                                null
                            )
                            Tracker.trackEvent(
                                "SPACE", "Create_Space_Page",
                                "Create_NoteBook_Success", null
                            )
                            reloadSpace()
                        }

                        override fun onError(error: ApiError) {
                            if (error == null) {
                                return
                            }
                            // Listed codes map to the repeated-name toast, the network toast or
                            // the auth notification, and the auth notification also needs a
                            // context. Other codes are passed to g.d. Every failure is logged with
                            // the space id and name.
                            if (error.code == 11030 || error.code == 11021) {
                                ToastUtils.show(R.string.co_space_notebook_name_repeated)
                            } else if (error.code == 1002) {
                                ToastUtils.show(R.string.co_space_net_error)
                            } else if (error.code == 11005 && context != null) {
                                NotificationUtil.notifyAuthError(
                                    context!!, getAccount()
                                )
                            } else {
                                com.caverock.androidsvg.g.d(error.code)
                            }
                            logger.info(
                                "coop_space: failed to create notebook. spaceId : " + spaceId + " name : " + name
                                    + " msg : " + error.message + " errorCode : " + error.code, null
                            )
                        }
                    })
            }
        }

        builder.setNegativeButton(
            R.string.cancel
        ) { dialog, which -> dialog.cancel() }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Built once and reused, so repeated gone events never stack dialogs.
     */
    private var noAccessDialog: AlertDialog? = null
    /**
     * Tells the user the space cannot be reached. OK requests a sync, dismisses the dialog and
     * finishes the host activity. show is skipped while the dialog is already visible.
     */
    private fun showSpaceGoneDialog() {
        if (noAccessDialog == null) {
            val builder = AlertDialog.Builder(context)
            builder.setPositiveButton(
                R.string.space_ok
            ) { dialog, which ->
                SyncService.requestSync(
                    SyncService.SyncOptions(),
                    "CooperationSpaceDetailFragment onCoDataRefresh."
                )
                dialog.dismiss()
                if (hostActivity != null) {
                    hostActivity!!.finish()
                }
            }
            builder.setTitle(R.string.space_no_access)
            builder.setMessage(
                R.string.space_no_permission_or_deleted
            )
            noAccessDialog = builder.create()
        }
        if (!noAccessDialog!!.isShowing) {
            noAccessDialog!!.show()
        }
    }

    @Synchronized
    private fun reloadSpace() {
        //判断目录状态
        if (spaceType == 1) {
            // For spaceType 1, the join permission is read by blocking. A value of 0 or -1 ends
            // the reload with the space-gone dialog.
            val folderState = VelviTraDbHelper().getJoinPermission(spaceId!!).blockingFirst()
            if (folderState == 0 || folderState == -1) {
                showSpaceGoneDialog()
                return
            }
        }
        // Load the space name, then its members, then its notebooks and notes
        VelviTraDbHelper().getSpaceName(spaceId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem("")
            .doOnNext {
                // A failed name query emits an empty string, which still reaches the title fields,
                // the toolbars and the hosting activity.
                title = it
                spaceName = it
                setToolbarTitle(it)
                toolbar!!.title = title
                collapsingToolbar?.title = title
                if (hostActivity != null && hostActivity is CooperationSpaceDetailActivity) {
                    (hostActivity as CooperationSpaceDetailActivity).spaceName = it
                }
            }
            .flatMap({
                // Each emitted name starts a members query with unbounded concurrency. Member
                // errors become an empty list, so the chain continues.
                VelviTraMemberRepositoryHolder().listMembers(spaceId!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(Collections.emptyList())
            }, false, Int.MAX_VALUE)
            .doOnNext { members ->
                if (context != null) {
                    // Needs a context and the views from onCreateView. Exactly one member shows
                    // the add-member hint. Any other count shows the plural text with N replaced
                    // by the size.
                    memberCountView!!.visibility = View.VISIBLE
                    memberCount = members.size
                    memberCountView!!.text = if (memberCount == 1)
                        getString(R.string.co_space_add_member_desc)
                    else
                        pluralsFormatter!!.format(R.string.co_space_member_count, "N", members.size.toString())
                    val avatarIds = intArrayOf(R.id.avatar_img_1, R.id.avatar_img_2, R.id.avatar_img_3)
                    // Fills up to three avatar slots. With two members, slots 1 and 2 load avatars
                    // and slot 3 is hidden.
                    for (i in 0 until 3) {
                        var avatarView: AvatarImageView? = null
                        if (hostActivity != null) {
                            avatarView = hostActivity!!.findViewById(avatarIds[i])
                        }
                        if (avatarView != null) {
                            if (i < members.size) {
                                avatarView.visibility = View.VISIBLE
                                avatarView.loadAvatar(members[i].avatarUrl)
                            } else {
                                avatarView.visibility = View.GONE
                            }
                        }
                    }
                    if (hostActivity != null) {
                        val countDesc = hostActivity!!.findViewById<TextView>(R.id.member_count_desc)
                        // The numeric counter appears only above three members: five members show
                        // three avatars and "5".
                        if (members.size > 3) {
                            countDesc.visibility = View.VISIBLE
                            countDesc.text = members.size.toString()
                        } else {
                            countDesc.visibility = View.GONE
                        }
                    }
                }
            }
            .flatMap({
                // Trashed spaces list notebooks with listSpaces(spaceId, true), live spaces with
                // queryAllSpaces. Errors become empty lists.
                val notebookSource = if (isDeleted) {
                    VelviTraNotebookHelper().listSpaces(spaceId!!, true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(Collections.emptyList())
                } else {
                    VelviTraNotebookHelper().queryAllSpaces(spaceId!!)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(Collections.emptyList())
                }
                val noteSource = if (isDeleted) {
                    VelviTraNoteDao().listSpaceNotesFiltered(spaceId!!, false)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(Collections.emptyList())
                } else {
                    VelviTraNoteDao().listSpaceNotesWithDeletedFiltered(spaceId!!)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(Collections.emptyList())
                }
                // zip waits for one notebook list and one note list and combines them through a
                // zipper built on this fragment.
                Observable.zip(notebookSource, noteSource, NotebookNoteZipper(this))
            }, false, Int.MAX_VALUE)
            .doOnComplete {
                // Runs only when the whole chain completes, so the list rebuild and the access
                // check follow the loads.
                refreshList()
                checkSpaceAccess(this)
            }
            .subscribe()
    }


    /**
     * A full-data refresh event from RxBus reloads the space.
     */
    @RxBusSubscribe
    @Keep
    fun onCoDataRefresh(data: VelviTraRequestAllData) {
        reloadSpace()
    }

    @RxBusSubscribe
    @Keep
    fun onCoDataRefresh(bean: WebSocketVelviTraBean) {
        //移除共享成员，取消共享，删除空间
        if ((bean.type == WebSocketVelviTraBean.REMOVE_MEMBER || bean.type == WebSocketVelviTraBean.DELETE_SPACE
                || bean.type == WebSocketVelviTraBean.STOP_SHARE_SPACE)
            ) {
            val spaceId = bean.spaceId
            if (spaceId == this@CooperationSpaceDetailFragment.spaceId) {
                showSpaceGoneDialog()
            }
        }
    }

    /**
     * After notes sync, reloads the space and shows the success toast once per process. It then
     * stops the pull-to-refresh spinner if there is one.
     */
    @RxBusSubscribe
    @Keep
    fun onCoNotesRefresh(done: VelviTraNotesSyncDone) {
        reloadSpace()
        logger.info("isNeedShowNoteFreshToast" + isNeedShowNoteFreshToast, null)
        if (isNeedShowNoteFreshToast) {
            isNeedShowNoteFreshToast = false
            Toast.makeText(hostActivity, R.string.co_space_sync_data_success, Toast.LENGTH_LONG).show()
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.isRefreshing = false
        }
    }

    /**
     * A finish event from RxBus closes the host activity.
     */
    @RxBusSubscribe
    @Keep
    fun onVelviTraFinish(bean: VelviTraFinishRxBean) {
        if (hostActivity != null) {
            hostActivity!!.finish()
        }
    }

    override fun getToolbarTitle(): String? {
        return spaceName
    }


    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
    }

    /**
     * Registers with RxBus, resolves the plural formatter, and reads the space id and trashed
     * flag. Without a space id, the host finishes and setup stops. Otherwise it reads the name and
     * join permission by blocking, and the saved sort mode from preferences.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        RxBus.getDefault().register(this)
        pluralsFormatter = ComponentResolver.getFromContext(
            Evernote.getAppContext(),
            PluralFormatterProvider::class.java
        )!!.getFormatter()
        setHasOptionsMenu(true)
        Tracker.trackEvent("SPACE", "Space_home_Page", "ShowPage", null)
        if (arguments != null) {
            spaceId = arguments!!.getString("co_space_id")
            isDeleted = arguments!!.getBoolean("co_space_hide_skittle")
        }
        if (TextUtils.isEmpty(spaceId) && hostActivity != null) {
            hostActivity!!.finish()
            return
        }
        spaceName = VelviTraDbHelper().getSpaceName(spaceId!!).blockingSingle()
        sortMode = PreferenceManager.getDefaultSharedPreferences(context)
            .getInt("co_space_detail_sort_key", 0)

        spaceType = VelviTraDbHelper().getJoinPermission(spaceId!!).blockingFirst()
    }


    /**
     * Inflates the layout, binds the toolbar, member strip and paywall, and registers row binders
     * on the adapter. It then requests a sync.
     */
    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {

        val mainLayout = (mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.cooperation_space_detail_layout, viewGroup, false) as ViewGroup
        createNoteView = mainLayout.findViewById(R.id.view_create_note)
        spaceId?.let { createNoteView!!.setVelviTraId(it) }
        createNoteView!!.setIsBusiness(false)

        collapsingToolbar = mainLayout.findViewById(R.id.collapsing_toolbar)
        // The subtitle stub gets a 10dp bottom margin and its layout resource before inflate, as a
        // ViewStub needs them set beforehand.
        val toolbarSubTitle = mainLayout.findViewById<ViewStub>(R.id.sub_title_stub)

        val layoutParams = toolbarSubTitle.layoutParams as FrameLayout.LayoutParams

        layoutParams.bottomMargin = CommonUtils.dpToPx(
            context ?: Evernote.getAppContext(), 10F
        )

        toolbarSubTitle.layoutParams = layoutParams
        toolbarSubTitle.layoutResource = R.layout.co_space_detail_sub_title
        toolbarSubTitle.inflate()


        setupToolbar(mainLayout.findViewById(R.id.toolbar))
        setupSmartRefresh(mainLayout.findViewById(R.id.pull_to_refresh_container), this)

        // Trashed spaces hide the member strip, and only live spaces attach the entrance click
        // listener.
        if (isDeleted) {
            mainLayout.findViewById<View>(R.id.member_count_group).visibility = View.GONE
        } else {
            mainLayout.findViewById<View>(R.id.member_count_group).visibility = View.VISIBLE
            mainLayout.findViewById<View>(R.id.cooperation_space_member_entrance).setOnClickListener(this)
        }

        memberCountView = mainLayout.findViewById(R.id.member_count)
        // Stays hidden until the first members emission in reloadSpace.
        memberCountView!!.visibility = View.GONE
        paywallContainer = mainLayout.findViewById(R.id.layer_velvitra_paywall_container)
        paywallDesc = mainLayout.findViewById(R.id.tv_velvitra_paywall_desc)

        val closeImg = mainLayout.findViewById<ImageView>(R.id.img_velvitra_paywall_close)
        // Closing hides the banner and stores "true" under co_space_paywall in account prefs.
        val closeListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                paywallContainer!!.visibility = View.GONE
                AccountPrefs.putString(
                    getContext(),
                    "co_space_paywall", "true"
                )
            }
        }
        closeImg.setOnClickListener(closeListener)

        val recycler = mainLayout.findViewById<RecyclerView>(R.id.cooperation_space_trash_list)


        // These bindings must match what refreshList adds: SyncStatus headers, ListRow hints and
        // NoteListItem rows.
        val headerRow = SortHeaderBinder()
        headerRow.setListener(this)
        adapter.setHasStableIds(true)
        adapter.register(SyncStatus::class.java, headerRow)

        buttonAdapter = ButtonBinder()
        adapter.register(ListRow::class.java, buttonAdapter!!)
        adapter.setHasStableIds(true)

        itemAdapter = SpaceItemBinder()
        itemAdapter!!.setOnItemClickListener(object : SpaceItemBinder.Listener {
            // Type 1 opens a note and type 0 opens the notebook's notes screen, passing the
            // trashed flag. Other types are ignored.
            override fun onItemClick(item: NoteListItem) {
                val rowType = item.type
                if (rowType == 1) {
                    openNote(item.guid)
                } else if (rowType == 0) {
                    CooperationSpaceNotesActivity.start(
                        getContext(),
                        item.spaceGuid, item.parentGuid, item.guid, item.title, isDeleted
                    )
                }
            }
        })

        adapter.register(NoteListItem::class.java, itemAdapter!!)
        adapter.setItems(items)

        recycler.layoutManager = LinearLayoutManager(getContext())
        recycler.adapter = adapter

        // The syncing toast appears at most once per process, because its flag lives in the
        // companion object. A sync is requested on every view creation.
        if (SyncService.isSyncing() && isNeedShowSyncToast) {
            isNeedShowSyncToast = false
            ToastUtils.show(R.string.co_space_syncing)
        }
        SyncService.requestSync(
            SyncService.SyncOptions(),
            "CooperationSpaceDetailFragment Sync Note"
        )
        return mainLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so bus events stop reaching this fragment.
        RxBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        // The item binder is released before the base class tears down the view.
        if (itemAdapter != null) {
            itemAdapter!!.release()
        }
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            item.itemId == R.id.add_notebook -> {
                logger.info("coop_space: add_notebook btn is clicked.", null)
                showCreateNotebookDialog()
                true
            }
            // Casts mActivity to CooperationSpaceDetailActivity, so settings work only under that
            // host.
            item.itemId == R.id.cooperation_space_setting -> {
                logger.info("coop_space: cooperation_space_setting btn is clicked.", null)
                (mActivity as CooperationSpaceDetailActivity).openSettings()
                true
            }
            item.itemId == R.id.cooperation_space_detail_trash -> {
                logger.info("coop_space: cooperation_space_detail_trash btn is clicked.", null)
                val trashContext = context
                // The trash screen opens only when the space id is non-empty. The item is still
                // reported as handled.
                if (!TextUtils.isEmpty(spaceId)) {
                    val intent = Intent(trashContext, CooperationSpaceTrashActivity::class.java)
                    intent.putExtra("co_space_id", spaceId)
                    intent.putExtra("co_space_name", spaceName)
                    trashContext!!.startActivity(intent)
                }
                true
            }
            item.itemId == R.id.search -> {
                logger.info("coop_space: search btn is clicked.", null)
                CooperationSearchActivity.start(
                    context, spaceId,
                    spaceName, null, getString(R.string.search_note_or_notebooks)
                )
                true
            }

            // Restores this space through a lazily created VelviTraManager. Success shows a toast,
            // tracks the event and finishes the host. Code 11035 opens the space-count paywall.
            // Other codes show failed_to_restore only when g.d returns false.
            item.itemId == R.id.restore_cooperation_space -> {
                logger.info("coop_space: restore_cooperation_space btn is clicked.", null)
                val ids = arrayOf(spaceId!!)
                //尝试还原
                if (VelviTraManager.instance == null) {
                    synchronized(VelviTraManager::class.java) {
                        VelviTraManager.instance = VelviTraManager()
                    }
                }
                VelviTraManager.instance!!
                    .restoreSpaces(ids, object : RetryHandler {
                        override fun cancel() {
                            logger.info("coop_space: 还原协作空间成功", null)
                            ToastUtils.show(R.string.space_content_restored)
                            Tracker.trackEvent(
                                "SPACE", "Return_Square_Page",
                                "Return_Space_Success", null
                            )
                            if (hostActivity != null) {
                                hostActivity!!.finish()
                            }
                        }

                        override fun onError(error: ApiError) {
                            logger.info("coop_space: 还原协作空间失败 " + error.message, null)
                            if (error.code == 11035) {
                                CooperationSpacePaywallActivity.startPayWall(
                                    context!!,
                                    PayWallType.PAY_WALL_TYPE_SPACE_COUNT,
                                    R.string.co_space_pay_wall_space_restore_toast_for_premium
                                )
                            } else if (!com.caverock.androidsvg.g.d(error.code)) {
                                ToastUtils.show(R.string.failed_to_restore)
                            }
                        }
                    })
                true
            }

            item.itemId == R.id.delete_cooperation_space -> {
                logger.info("coop_space: delete_cooperation_space btn is clicked.", null)
                // Asks for confirmation before deleting. Success tracks the event and finishes the
                // host, and errors are logged and passed to g.d.
                ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.co_space_dialog_delete_title)
                    .setMessage(R.string.co_space_dialog_delete_content)
                    .setPositiveButton(R.string.co_space_dialog_delete_confirm) { dialog, which ->
                        logger.info("coop_space: del Cooperation Space", null)
                        val ids = arrayOf(spaceId!!)
                        if (VelviTraManager.instance == null) {
                            synchronized(VelviTraManager::class.java) {
                                VelviTraManager.instance = VelviTraManager()
                            }
                        }
                        VelviTraManager.instance!!
                            .deleteSpaces(ids, object : RetryHandler {
                                override fun cancel() {
                                    logger.info("coop_space: 删除协作空间成功", null)
                                    Tracker.trackEvent(
                                        "SPACE",
                                        "Delete_Square_Page",
                                        "Delete_Space_Success", null
                                    )
                                    if (hostActivity != null) {
                                        hostActivity!!.finish()
                                    }
                                }

                                override fun onError(error: ApiError) {
                                    logger.info("coop_space: 删除协作空间失败 " + error.message, null)
                                    com.caverock.androidsvg.g.d(error.code)
                                }
                            })
                    }

                    .setNegativeButton(R.string.cancel, null)
                    .create().show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, then fetches space info with a callback built on this fragment.
        reloadSpace()
        VelviTraMemberPresenter.fetchSpaceInfo(SpaceLimitCallback(this))
    }

    override fun onSoftKeyboardStateChanged(z: Boolean): Boolean {
        super.onSoftKeyboardStateChanged(z)
        // Returns false after the base handling.
        return false
    }

    override fun configureSyncIntentFilter(intentFilter: IntentFilter?) {
        // These are the two actions handleSyncEvent handles.
        intentFilter?.addAction("com.obnevio.action.SYNC_ERROR")
        intentFilter?.addAction("com.obnevio.action.NOTE_UPLOADED")
    }

    override fun onRefreshFinished() {
        logger.info("coop_space: resetPullToRefreshEndPosition", null)
        swipeRefreshLayout?.setProgressViewEndTarget(true, CustomSwipeRefreshLayout.DEFAULT_END_OFFSET)
    }

    companion object {
        private val logger = logging2.Logger2.forClass(CooperationSpaceDetailFragment::class.java)


        /**
         * Companion fields are shared by all instances in the process, so once a toast has shown,
         * later fragments skip it.
         */
        private var isNeedShowSyncToast = true
        private var isNeedShowNoteFreshToast = true

        @JvmStatic
        fun loadMembers(fragment: CooperationSpaceDetailFragment) {
            // Counts members off the main thread, substitutes -1 on error, and hands the count to
            // MemberCountConsumer.
            VelviTraMemberRepositoryHolder()
                .listMembers(fragment.spaceId!!).map { it.size }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(-1)
                .subscribe(
                    MemberCountConsumer(
                        fragment
                    )
                )
        }

        @JvmStatic
        fun loadNotes(fragment: CooperationSpaceDetailFragment) {
            // Runs NoteStatusLoader with a new empty list. Errors become an empty list, delivered
            // to NoteLoadConsumer.
            Observable.create(
                NoteStatusLoader(
                    fragment.spaceId, VelviTraNoteDao(), ArrayList()
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(ArrayList())
                .subscribe(
                    NoteLoadConsumer(
                        fragment
                    )
                )
        }

        @JvmStatic
        fun checkSpaceAccess(fragment: CooperationSpaceDetailFragment) {
            // Asks checkSpaceShared about this space. The answer comes back through
            // CooperationDetailCallback built on the fragment. reloadSpace calls this after each
            // completed load.
            VelviTraMemberPresenter(
                null
            ).checkSpaceShared(
                fragment.spaceId!!,
                CooperationDetailCallback(
                    fragment
                )
            )
        }

        /**
         * Applies checkSpaceAccess's answer: an owner may share the space from the member entrance
         * while it has no other member (onClick), and the toolbar is refreshed for it.
         */
        @JvmStatic
        fun updateFollowState(fragment: CooperationSpaceDetailFragment) {
            fragment.isOwner = fragment.canFollow
            // isOwner is updated regardless, but the toolbar is refreshed only while the fragment
            // is added.
            if (fragment.isAdded) {
                fragment.refreshToolbarState()
            }
        }

        @JvmStatic
        fun getSpaceId(fragment: CooperationSpaceDetailFragment): String? {
            // Exposes the private spaceId to callers of the static helpers.
            return fragment.spaceId
        }

        /**
         * Values stored in sortMode and the preference. MODIFIED is 0, which matches the default
         * onCreate reads.
         */
        private const val TITLE = 2
        private const val CREATED = 1
        private const val MODIFIED = 0


    }

}
