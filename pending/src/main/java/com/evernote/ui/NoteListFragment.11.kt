package com.evernote.ui

import android.content.BroadcastReceiver
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.core.view.isVisible
import com.evernote.AppPreferences
import com.evernote.android.room.types.ItemType
import com.evernote.asynctask.CopyNoteLinksAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.RestoreNoteAsyncTask
import com.evernote.client.Account2
import com.evernote.client.gtm.tests.GtmTestSet
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.AccountUtils
import com.evernote.util.SendLogWithNoteTask
import com.evernote.util.ShortcutUtil
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeNoteListSelectMenuView
import com.obnevio.main.activity.MainActivity
import ai.ActionModeHelper
import broadcast.ContentClass
import logging2.Logger2 as Logger
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener,
        ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, Tutorial.HelpListener,
        SearchListCallbacks, ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener,
        FreshmanChecker.FreshmanCallback {

    companion object {
        protected val LOG = Logger.forClass(NoteListFragment::class.java)

    }

    internal var gtmTest: GtmTestSet? = null
    protected var listContainer: ViewGroup? = null

    protected var entityHelperBase: NoteQueryBuilder? = null
    protected var skittlesController: SkittlesController? = null
    protected var noteListAdapter: NoteListCursor? = null
    protected var actionMode: ActionModeHelper? = null
    protected var emptyTextView: TextView? = null
    protected var menuItemOne: MenuItem? = null
    protected var menuItem: MenuItem? = null
    protected var addShortcutItem: MenuItem? = null
    protected var bannerStub: ViewStub? = null
    protected var filterMenuItem: MenuItem? = null

    private var noteReceiver: BroadcastReceiver? = null
    protected var banner: EvernoteBanner? = null
    private var footerView: NoteListFooterView? = null
    protected var listAdapter: ExpandableAdapter? = null
    protected var isLinked: Boolean = false
    protected var isRefreshing: Boolean = false
    /**
     * -1 means no list position is pressed.
     */
    protected var selectedPosition2 = -1
    protected var showEmptyState = true
    /**
     * Values are note guids; they are what the permission checks and tasks receive.
     */
    protected var selectedNotes = HashMap<Int, String>()

    /**
     * Bound to the main looper, so posted messages run on the UI thread whichever thread posts
     * them.
     */
    var uiHandler: Handler = UiHandler(this, Looper.getMainLooper())

    /**
     * Enters multi-select on the toolbar. It does nothing if a mode is already active or there is
     * no toolbar. Pull-to-refresh is turned off for the whole selection, and any previous
     * selection is cleared first.
     */
    protected open fun startMultiSelectNoteActionMode(trash: Boolean, showSelectTitle: Boolean) {
        if (isActionModeActive) {
            LOG.warn("startMultiSelectNoteActionMode - action mode is already started; aborting", null)
            return
        }
        val toolbar = mToolbar
        if (toolbar == null) {
            LOG.warn("startMultiSelectNoteActionMode - getToolbar() returned null; aborting", null)
            return
        }
        // Both refresh layouts are turned off, so no refresh can start while notes are being
        // selected.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.isEnabled = false
        }
        if (smartRefreshLayout != null) {
            smartRefreshLayout!!.r(false)
        }
        dismissSkittles()
        selectedNotes.clear()
        toolbar.startActionMode(object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // Every action needs at least one selected note. With an empty selection a toast
                // is shown and true is still returned, so the click counts as handled and the mode
                // stays open.
                if (selectedNotes != null && selectedNotes!!.size == 0) {
                    ToastUtils.cancel()
                    ToastUtils.show(R.string.select_at_least_one_note)
                    return true
                }
                val id = item.itemId
                when (id) {

                    R.id.add_note_shortcuts -> {
                        trackMultiselectAction("add_note_shortcuts")
                        createShortcutsToNotes()
                        return true
                    }
                    R.id.add_to_homescreen -> {
                        trackMultiselectAction("add_android_homescreen")
                        createHomeShortcuts()
                        return true
                    }
                    R.id.copy_note_links -> {
                        trackMultiselectAction("copy_note_links")
                        CopyNoteLinksAsyncTask(this@NoteListFragment, account, getSelectedNoteGuids(),
                                isLinked).executeMultiNoteTask()
                        return true
                    }
                    R.id.move_notes -> {
                        trackMultiselectAction("change_notebook")
                        // Each permission check covers every selected guid. If it is refused, only
                        // a toast is shown and the selection is kept.
                        if (NotePermissionHelper.canEdit(mActivity.account, selectedNotes!!.values)) {
                            moveNotesToNotebook()
                        } else {
                            ToastUtils.show(R.string.no_permission_move)
                        }
                        return true
                    }
                    R.id.remove_note_shortcuts -> {
                        trackMultiselectAction("remove_note_shortcuts")
                        removeShortcuts()
                        return true
                    }
                    R.id.share_notes -> {
                        trackMultiselectAction("share_notes")
                        if (NotePermissionHelper.canShare(mActivity.account, selectedNotes!!.values)) {
                            shareNotes()
                            // Sharing ends multi-select straight away. Move, tag and delete leave
                            // it open and only act once permission passes.
                            endMultiSelect(true)
                        } else {
                            ToastUtils.show(R.string.no_permission_share)
                        }
                        return true
                    }
                    R.id.delete_notes -> {
                        trackMultiselectAction("delete_notes")
                        if (NotePermissionHelper.canUpdate(mActivity.account, selectedNotes!!.values)) {
                            betterShowDialog(2103)
                        } else {
                            ToastUtils.show(R.string.no_permission_delete)
                        }
                        return true
                    }
                    R.id.restore_notes -> {
                        trackMultiselectAction("restore_notes")
                        // The restore task is told it is restoring from trash only when the list's
                        // query scope is 15.
                        val fromTrash = entityHelperBase!!.scope == 15
                        // Copied into a new list, so the task's list does not change if
                        // selectedNotes is edited afterwards.
                        val selected = ArrayList<String>()
                        selected.addAll(selectedNotes!!.values)
                        RestoreNoteAsyncTask(this@NoteListFragment, account,
                                selected, fromTrash).executeMultiNoteTask()
                        return true
                    }
                    R.id.expunge_note -> {
                        trackMultiselectAction("expunge_notes")
                        if (NotePermissionHelper.canExpunge(mActivity.account, selectedNotes!!.values)) {
                            NoteListDialogHelper.showExpungeDialog(this@NoteListFragment,
                                    ArrayList(selectedNotes!!.values), isLinked)
                        } else {
                            ToastUtils.show(R.string.no_permission_delete)
                        }
                        return true
                    }
                    R.id.duplicate_notes -> {
                        trackMultiselectAction("duplicate_notes")
                        openNotebookPicker()
                        return true
                    }
                    R.id.tag_notes -> {
                        trackMultiselectAction("add_tag")
                        if (NotePermissionHelper.canMove(mActivity.account, selectedNotes!!.values)) {
                            startTagEditActivity()
                        } else {
                            ToastUtils.show(R.string.no_permission_tag)
                        }
                        return true
                    }
                    R.id.export_enml -> {
                        // Export runs only when exactly one note is selected; the loop with break
                        // just pulls out that single guid.
                        if (selectedNotes != null && selectedNotes!!.size == 1) {
                            for (guid in selectedNotes!!.values) {
                                SendLogWithNoteTask(account, mActivity, guid, isLinked).execute()
                                break
                            }
                        }
                        return true
                    }
                }

                // False tells the ActionMode that this item was not handled here.
                return false
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                val inflater = mode.menuInflater
                if (!trash) {
                    // When hosted by MainActivity, a custom bottom view stands in for the inflated
                    // menu. This branch returns true early, so the menu-item fields, tinting,
                    // setActionMode and the title below are never set on this path.
                    if ((getHostActivity() is MainActivity)) {
                        var homeNoteListSelectMenuView = HomeNoteListSelectMenuView(context)
                        var mindMapnoteView: View
                        mindMapnoteView = homeNoteListSelectMenuView.findViewById(R.id.generate_mindmap)
                        // The mind map entry is only offered for account type 3
                        val currentAccount: Account2 = AccountUtils.accountManager().account
                        val accountType: Int
                        if (currentAccount.isBusinessAccount()) {
                            accountType = 1
                        } else {
                            val accounts = androidx.appcompat.widget.a_2.c("accountManager().accounts")
                            var hasBusinessAccount = false
                            while (accounts.hasNext()) {
                                if ((accounts.next() as Account2).isBusinessAccount()) {
                                    hasBusinessAccount = true
                                }
                            }
                            // Worked out as 1 if the current account is a business account, 2 if
                            // any other account is, and otherwise 4 or 3 depending on the check
                            // just above. The whole account list is scanned; the loop does not
                            // stop at the first match.
                            accountType = if (hasBusinessAccount) 2
                            else if (!androidx.appcompat.widget.b_2.f("accountManager().account")) 4
                            else 3
                        }
                        mindMapnoteView.isVisible = (accountType == 3)
                        mindMapnoteView.setOnClickListener(MindMapSelectClickListener(this, homeNoteListSelectMenuView, mode))
                        homeNoteListSelectMenuView.setDeleteOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("delete_notes")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }
                                if (NotePermissionHelper.canUpdate(mActivity.account, selectedNotes!!.values)) {
                                    betterShowDialog(2103)
                                } else {
                                    ToastUtils.show(R.string.no_permission_delete)
                                }
                                // The bottom menu is hidden after the action, even when permission
                                // was refused. An empty selection returns before this, leaving the
                                // menu open.
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setMoveOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("change_notebook")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }
                                if (NotePermissionHelper.canEdit(mActivity.account, selectedNotes!!.values)) {
                                    moveNotesToNotebook()
                                } else {
                                    ToastUtils.show(R.string.no_permission_move)
                                }
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setNoteTagOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("add_tag")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }
                                if (NotePermissionHelper.canMove(mActivity.account, selectedNotes!!.values)) {
                                    startTagEditActivity()
                                } else {
                                    ToastUtils.show(R.string.no_permission_tag)
                                }
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setNoteQuickClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("add_note_shortcuts")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }
                                createShortcutsToNotes()
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })


                        homeNoteListSelectMenuView.setRemoveShortCutClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("remove_note_shortcuts")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }

                                removeShortcuts()
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setNoteAddToLauncherClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("add_android_homescreen")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }

                                createHomeShortcuts()
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setNoteCopyClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("duplicate_notes")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }

                                openNotebookPicker()
                            }
                        })

                        homeNoteListSelectMenuView.setNoteCopyLinkClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("copy_note_links")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }
                                CopyNoteLinksAsyncTask(this@NoteListFragment, account, getSelectedNoteGuids(),
                                        isLinked).executeMultiNoteTask()
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setNoteShareClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                trackMultiselectAction("share_notes")
                                if (selectedNotes != null && selectedNotes!!.size == 0) {
                                    ToastUtils.cancel()
                                    ToastUtils.show(R.string.select_at_least_one_note)
                                    return
                                }

                                if (NotePermissionHelper.canShare(mActivity.account, selectedNotes!!.values)) {
                                    shareNotes()
                                    endMultiSelect(true)
                                } else {
                                    ToastUtils.show(R.string.no_permission_share)
                                }
                                homeNoteListSelectMenuView.hideMenuWithoutAnimation()
                            }
                        })

                        homeNoteListSelectMenuView.setMenuInterface(object : HomeNoteListSelectMenuView.MenuCallback {
                            // Returns 2 if any selected note's key ("<NOTE value>_<guid>") is
                            // already in the shortcut list. It returns 1 if there are shortcuts or
                            // all selected notes are available but none match, and 0 otherwise. An
                            // empty selection gives 1 or 0, never 2.
                            override fun getShortcutState(): Int {
                                val shortcuts = account.settingsProvider.getShortcuts()
                                if (shortcuts != null || allSelectedAvailable()) {
                                    for ((_, value) in selectedNotes) {
                                        val taskId = ItemType.NOTE.value + "_" + value
                                        if (shortcuts != null && shortcuts.contains(taskId)) {
                                            return 2
                                        }
                                    }
                                    return 1
                                }

                                return 0
                            }

                            override fun canShare(): Boolean {
                                // Share from the bottom menu is enabled only for exactly one
                                // selected note.
                                return selectedNotes.size == 1
                            }

                            // Copy is disabled as soon as one selected note's content class starts
                            // with the PESO_RTE prefix. Notes with a null or empty content class
                            // are skipped. Any exception during the lookup also disables copy, and
                            // an empty selection leaves it enabled.
                            override fun isCopyDisabled(): Boolean {
                                try {
                                    var disable = false
                                    for ((_, value) in selectedNotes) {
                                        val noteContent = account.getUiHelper().getContentClass(
                                                value, account.getUiHelper().getNotebookGuid(value))
                                        if (!TextUtils.isEmpty(noteContent)) {
                                            if (noteContent.startsWith(ContentClass.PESO_RTE.contentClass)) {
                                                disable = true
                                                break
                                            }
                                        }
                                    }
                                    return disable
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                return true
                            }
                        })
                        (getHostActivity() as MainActivity).showCustomBottomView(homeNoteListSelectMenuView)
                        return true
                    }
                    inflater.inflate(R.menu.multiselect_note_action, menu)
                } else {
                    inflater.inflate(R.menu.multiselect_note_action_trash, menu)

                    // In trash mode, expunge visibility comes from one row's restrictions. With
                    // nothing pressed yet (-1) and a non-empty list, the first row is used. With
                    // an empty list the position stays -1.
                    var position = selectedPosition2
                    if (position < 0 && noteListAdapter!!.getCount() > 0) {
                        position = 0
                    }
                    val restrictions = noteListAdapter!!.getNoteRestrictions(position)
                    // The offset lookup is only made for linked notebooks; otherwise null is
                    // passed.
                    val permissions = NotePermissionHelper.buildPermissions(restrictions, if (isLinked)
                        com.davemorrissey.labs.subscaleview.c_2.k(noteListAdapter!!.getOffset(position)) else
                        null, isLinked)
                    menu.findItem(R.id.expunge_note).isVisible = !permissions.noExpungeNote
                }

                val exportItem = menu.findItem(R.id.export_enml)
                // The export entry appears only while the "send_note_specific_log" preference is
                // on (default off).
                if (exportItem != null && AppPreferences.getBoolean2("send_note_specific_log", false)) {
                    exportItem.isVisible = true
                    exportItem.isEnabled = true
                }

                menuItemOne = menu.findItem(R.id.share_notes)
                menuItem = menu.findItem(R.id.move_notes)
                addShortcutItem = menu.findItem(R.id.add_note_shortcuts)
                filterMenuItem = menu.findItem(R.id.remove_note_shortcuts)
                tintMenuIcons(this@NoteListFragment, menu,
                        intArrayOf(R.id.move_notes, R.id.delete_notes, R.id.tag_notes))
                mActivity.setActionMode(mode)
                hideMenuItems()
                // When started from a pressed note rather than with the select title, the title
                // shows a count of 1. The shortcut items are then refreshed for the note at
                // selectedPosition2.
                if (showSelectTitle) {
                    mode.setTitle(R.string.select_notes)
                } else {
                    mode.title = getString(R.string.selected_n, 1)
                    val adapter = noteListAdapter
                    if (adapter != null) {
                        refreshShortcutMenuItems(Collections.singletonList(adapter.getGuid(selectedPosition2)))
                    }
                }
                return true
            }

            // However the mode ends, selection is torn down through endMultiSelect(true).
            override fun onDestroyActionMode(mode: ActionMode) {
                endMultiSelect(true)
            }

            // Returns true only when a visibility actually changed, so the menu is redrawn just
            // when needed.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                val addToHomeScreen = menu.findItem(R.id.add_to_homescreen)
                val singleNoteSelected = selectedNotes != null && selectedNotes!!.size == 1
                var result = false
                if (addToHomeScreen != null) {
                    // Below Android O, add-to-home-screen is always shown. From O onward it is
                    // shown only for a single selected note.
                    val menuShouldBeVisible = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || singleNoteSelected
                    if (menuShouldBeVisible != addToHomeScreen.isVisible) {
                        addToHomeScreen.isVisible = menuShouldBeVisible
                        result = true
                    }
                }

                if (AppPreferences.getBoolean2("send_note_specific_log", false)) {
                    val exportLog = menu.findItem(R.id.export_enml)
                    // With the preference on, the export entry follows the single-selection rule.
                    // It is left alone when the preference is off.
                    if (exportLog != null && exportLog.isVisible != singleNoteSelected) {
                        exportLog.isVisible = singleNoteSelected
                        result = true
                    }
                }

                return result
            }
        })
        setActionModeStyle(true, false)
        // Nothing here runs without a list adapter, including the count and the
        // onMultiSelectStarted notice. The adapter is redrawn so rows can switch to their
        // interactive state.
        if (listAdapter != null) {
            listAdapter!!.setInteractive(true)
            listAdapter!!.notifyDataSetChanged()
            getNoteCount()
            if (context is MainActivity) {
               (context as MainActivity).onMultiSelectStarted()
            }
        }
    }

    override fun onRefreshCompleted() {
        updateSsoButtonVisibility()
        updateSkittlesVisibility()
        refreshForAccountChange()
    }

    protected open fun isListModeActive():Boolean{
        return entityHelperBase != null && entityHelperBase!!.scope == 2
    }
    protected open fun dismissSkittles(){
        if (skittlesController != null) {
            skittlesController!!.dismiss()
        }
    }

}
