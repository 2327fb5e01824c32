package com.evernote.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.Keep
import com.davemorrissey.labs.subscaleview.c_2
import com.evernote.AppPreferences
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.room.types.ItemType
import com.evernote.android.state.StateSaver
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.NotebookPreferences
import com.evernote.client.tracker.Tracker
import com.evernote.help.Tutorial
import com.evernote.messages.HvaCards
import com.evernote.messages.InspirationalCards
import com.evernote.messages.MessageManager
import com.evernote.payment.PaymentResult
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.ShortcutAdditionTask
import com.evernote.util.ShortcutUtil
import com.evernote.util.StringUtils2
import com.evernote.util.TimeUtils
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.cyrilin.note.CyriLinOfflineCardHelper
import com.obnevio.login.LoginHelper
import com.obnevio.mindmap.generate.MindmapGenerator
import com.obnevio.privatelock.PrivateLockManager
import com.obnevio.rxbus.RxBusSubscribe
import kotlin.collections.g0_2
import app.types.NotificationLevel
import recall.banner.RecallBannerHelper
import app.image.NotebookRestrictions
import tuple.Pair2

open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener, ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, Tutorial.HelpListener, SearchListCallbacks, ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {
    protected var notebookGuid: String? = null

    protected var banner: EvernoteBanner? = null

    @Volatile
    protected var lastAccountKey: String? = null

    protected var needsRefresh = true

    protected var accountChanged = false

    protected var lastIntent: Intent? = null

    protected var reminderNotebookGuid: String? = null

    protected var reminderNoteGuid: String? = null

    protected var selectedGuid: String? = null

    protected var notebookType = 0

    protected var isEmpty = false

    protected var isLoading = false

    protected var isPromptShowing = false

    protected var reminderCreationInProgress = false

    protected var contentLoaded = false

    protected var pendingActionIntent: Intent? = null

    private var pendingAction: Runnable? = null

    protected var listAdapter: ExpandableAdapter? = null

    protected var noteListAdapter: NoteListCursor? = null

    protected var isLinked = false

    protected var hasLinkedContent = false

    protected var notebookRestrictions: NotebookRestrictions? = null

    protected var listView: ListView? = null

    protected var contentContainer3: ViewGroup? = null

    protected var pendingRefresh = false

    protected var reminderFilter: NotificationLevel = NotificationLevel.NONE

    protected var hideHeader = false

    protected var emptyTextView: TextView? = null

    protected var menuItem: MenuItem? = null

    protected var showSelection = false

    protected var showEmptyState = true

    protected var entityHelperBase: NoteQueryBuilder? = null

    protected var sortOrder = NoteListCursor.SortOrder.load("NoteListFragment", NoteListCursor.SortOrder.BY_DATE_UPDATED)

    protected var notebookGuid2: String? = null

    protected var isBusinessNotebook: Boolean = false

    protected var skittlesController: SkittlesController? = null

    protected var currentGuid: String? = null

    protected var selectedPosition = 0

    @Volatile
    protected var askedToSetDefaultBizNb: Boolean = false

    protected var disableDefaultBizNbPrompt: Boolean = false

    protected var listPosition = 0

    protected var contextMenuEnabled: Boolean = true

    protected var showGroupHeaders: Boolean = true

    protected var multiSelectReminderMap: HashMap<Int, String> = HashMap()

    protected var selectedNotes: HashMap<Int, String> = HashMap()

    private var bottomSpacerLayout: FrameLayout? = null

    var uiHandler: Handler = MainThreadHandler(this, Looper.getMainLooper())

    companion object {

        var headerFlag3: Boolean = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.note_list_share, R.id.share_settings -> LoginHelper.checkIdentityVerified(getHostActivity(), object : LoginHelper.VerificationCallback {
                override fun onVerified() {
                    val intent = createMessageIntent(this@NoteListFragment, entityHelperBase!!.guid, false)
                    startActivity(intent)
                }

                override fun onUnverified() {
                    if (TextUtils.isEmpty(notebookGuid2)) {
                        LoginHelper.showBindMobileDialog(mActivity)
                    } else {
                        LoginHelper.showBindMobileDialogForNotebook(mActivity)
                    }
                }
            })
            R.id.show_all_notes -> {
                entityHelperBase!!.setScope(0, null, null)
                pendingIntent!!.putExtra("FILTER_BY", 0)
                pendingIntent!!.putExtra("NAME", mActivity.getString(R.string.all_notes))
                isLinked = false
                updateHeaderLinked(false)
                getNoteListUri()
                updateScreenTitle2(mActivity.getString(R.string.all_notes))
                refreshForAccountChange()
            }
            R.id.show_all_linked_notes -> {
                entityHelperBase!!.setScope(6, null, null)
                isLinked = true
                updateHeaderLinked(true)
                getNoteListUri()
                pendingIntent!!.putExtra("FILTER_BY", 6)
                pendingIntent!!.putExtra("NAME", mActivity.getString(R.string.all_linked_notes))
                updateScreenTitle2(mActivity.getString(R.string.all_linked_notes))
                refreshForAccountChange()
            }
            R.id.show_all_account_notes -> {
                entityHelperBase!!.setScope(13, null, null)
                pendingIntent!!.putExtra("FILTER_BY", 13)
                pendingIntent!!.putExtra("NAME", mActivity.getString(R.string.show_all_account_notes))
                isLinked = true
                updateHeaderLinked(true)
                getNoteListUri()
                updateScreenTitle2(mActivity.getString(R.string.show_all_account_notes))
                refreshForAccountChange()
            }
            R.id.sync -> startSync()
            R.id.note_list_sort_options -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "sort", 0L)
                showSortOptionsDialog(sortOrder, isLinked, isListModeActive(), false)
            }
            R.id.view_options -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "view_options", 0L)
                betterShowDialog(2115)
            }
            R.id.select_notes -> startMultiSelectNoteActionMode(isLockedStateMatching(), true)
            R.id.search -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "search", 0L)
                openSearch()
            }
            R.id.shortcuts -> {
                val startIntent = Intent(Evernote.getAppContext(), HomeDrawerFragment::class.java)
                val bannerView: LinearLayout? = banner
                if (bannerView != null) {
                    bannerView.visibility = View.GONE
                }

                if (entityHelperBase != null) {
                    val scope = entityHelperBase!!.scope
                    if (isListModeActive()) {
                        startIntent.putExtra("guid", entityHelperBase!!.guid)
                        startIntent.putExtra("linked_notebook_guid", entityHelperBase!!.linkedGuid)
                        startIntent.putExtra("title", pendingIntent!!.getStringExtra("NAME"))
                        startIntent.putExtra("TYPE", ItemType.NOTEBOOK.value)
                    } else if (scope == 1) {
                        val guid = entityHelperBase!!.guid
                        if (guid != null && !guid.contains(",")) {
                            startIntent.putExtra("guid", guid)
                            startIntent.putExtra("is_linked_flag", isLinked)
                            startIntent.putExtra("title", pendingIntent!!.getStringExtra("NAME"))
                            startIntent.putExtra("TYPE", ItemType.TAG.value)
                        }
                    } else if (scope == 5) {
                        startIntent.putExtra("TYPE", ItemType.STACK.value)
                        startIntent.putExtra("stack_name", entityHelperBase!!.guid)
                        startIntent.putExtra("title", pendingIntent!!.getStringExtra("NAME"))
                    }
                }

                setProgressWhenFocused(true)

                if (entityHelperBase != null && (entityHelperBase!!.scope == 1 || entityHelperBase!!.scope == 10)) {
                    Tracker.trackAction("tag-shortcutted", "tags", "add_to_shortcuts")
                } else if (isListModeActive()) {
                    Tracker.trackAction("notebook-shortcutted", "notebook_overflow", "add_to_shortcuts")
                }

                ShortcutAdditionTask(mActivity, account, startIntent, object : ShortcutUtil.ShortcutsListener {
                    override fun onShortcutsChanged() {
                        if (isAttachedToActivity) {
                            setProgressWhenFocused(false)
                        }
                    }
                }).execute()
            }
            R.id.create_android_shortcut -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "createShortcut", 0L)
                betterShowDialog(2105)
            }
            R.id.move_to -> {
                if (CooperationSpaceListFragment.isSupported()) {
                    val intent7 = Intent(mActivity, NotebookPickerActivity::class.java)
                    intent7.putExtra("EXTRA_MOVE_NOTEBOOK", true)
                    intent7.putExtra("EXTRA_SELECTED_WORKSPACE", null as String?)
                    intent7.putExtra("notebookGuid", notebookGuid2)
                    if (StringUtils2.isEqual(notebookGuid2, account.accountInfo.defaultNotebookGuid)) {
                        intent7.putExtra("EXTRA_SHOW_CO_SPACE", false)
                    } else {
                        intent7.putExtra("EXTRA_SHOW_CO_SPACE", true)
                    }
                    if (notebookRestrictions != null) {
                        intent7.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", c_2.l(notebookRestrictions))
                    }
                    intent7.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                    mActivity.handleFragmentAction(this, intent7, 13, null)
                } else {
                    val intent8 = Intent(mActivity, NotebookPickerActivity::class.java)
                    intent8.putExtra("EXTRA_MOVE_NOTEBOOK", true)
                    intent8.putExtra("EXTRA_SELECTED_WORKSPACE", null as String?)
                    intent8.putExtra("notebookGuid", notebookGuid2)
                    if (notebookRestrictions != null) {
                        intent8.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", c_2.l(notebookRestrictions))
                    }
                    intent8.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                    mActivity.handleFragmentAction(this, intent8, 12, null)
                }
            }
            R.id.nb_reminder_notifications -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "reminderSubscriptions", 0L)
                var level3: NotificationLevel = NotificationLevel.NONE
                if (reminderFilter == NotificationLevel.NONE) {
                    level3 = NotificationLevel.NOTIFICATION
                } else if (mActivity != null) {
                    account.accountInfo.clearNotebookReminderSubscription(notebookGuid)
                }
                Thread(ReminderSubscriptionRunnable(this, level3, notebookGuid, true)).start()
                hideEmptyStateView()
            }
            R.id.empty_trash -> {
                val count = noteListAdapter!!.count
                val guidsList = ArrayList<Any?>()
                for (i in 0 until count) {
                    guidsList.add(noteListAdapter!!.getNoteGuid(i))
                }
                val expungeRequestCode = NoteListDialogHelper.expungeRequestCode
                ExpungeNotesThread(account, this, guidsList, isLinked).start()
            }
            R.id.remove_shortcut -> {
                val builder = entityHelperBase ?: return true
                val type = getRoomType(builder.scope) ?: return true
                setProgressWhenFocused(true)

                if (entityHelperBase != null && (entityHelperBase!!.scope == 1 || entityHelperBase!!.scope == 10)) {
                    Tracker.trackAction("tag-shortcutted", "tags", "remove_from_shortcuts")
                } else if (isListModeActive()) {
                    Tracker.trackAction("notebook-shortcutted", "notebook_overflow", "remove_from_shortcuts")
                }

                ShortcutDeletionTask(mActivity, account, type, builder.guid, builder.linkedGuid, builder
                        .isLinked,
                        object : ShortcutUtil.ShortcutsListener {
                            override fun onShortcutsChanged() {
                                if (isAttachedToActivity) {
                                    setProgressWhenFocused(false)
                                }
                            }
                        }).execute()
                return true
            }
            R.id.rename_notebook -> {
                Tracker.trackEvent("internal_android_context", "NoteListFragment", "renameNotebook", 0L)
                betterShowDialog(2134)
                return true
            }
            R.id.delete_notebook -> {
                Tracker.trackEvent("notebook", "NoteListFragment", "initiate_delete_notebook", 0L)
                betterShowDialog(2113)
                return true
            }
            R.id.rename_tag -> {
                Tracker.trackEvent("note_list", "NoteListFragment", "rename_tag", 0L)
                betterShowDialog(2121)
                return true
            }
            R.id.delete_tag -> {
                Tracker.trackEvent("note_list", "NoteListFragment", "delete_tag", 0L)
                betterShowDialog(2122)
                return true
            }
            R.id.settings -> {
                val intent = Intent(mActivity, EvernotePreferenceActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.add_private_lock_notebook -> {
                Tracker.trackEventWithAttributes("privacy_lock", "click", "add_notebook_password", null, g0_2.f(Pair2("notebook_id", entityHelperBase!!.guid ?: "")))
                PrivateLockManager.lockOrUnlockNoteBook(mActivity, childFragmentManager, entityHelperBase!!.guid)
                return true
            }
            R.id.remove_private_lock_notebook -> {
                Tracker.trackEventWithAttributes("privacy_lock", "click", "cancel_notebook_password", null, g0_2.f(Pair2("notebook_id", entityHelperBase!!.guid ?: "")))
                PrivateLockManager.openCloseNoteBookLock(mActivity, entityHelperBase!!.guid)
                return true
            }
            R.id.test_settings -> {
                val intent5 = Intent(mActivity, TestPreferenceActivity::class.java)
                startActivity(intent5)
                return true
            }
            R.id.split_test_settings -> {
                val intent6 = Intent(mActivity, SplitTestPreferenceActivity::class.java)
                startActivity(intent6)
                return true
            }
            R.id.generate_mindmap -> {
                MindmapGenerator.generateMindmap(requireActivity(), getCurrentNotebookGuid(), null, "from_notebook_option")
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

        return true
    }

    override fun onPause() {
        super.onPause()
        isLoading = true

        if (listAdapter != null) {
            listAdapter!!.refresh()
        }

        if (skittlesController != null) {
            skittlesController!!.setItemClickListener(null)
        }

    }

    @RxBusSubscribe
    @Keep
    internal fun onPaymentComplete(result: PaymentResult) {
        result.success
    }

    override fun onResume() {
        super.onResume()
        clearCaches()
        if (notebookType > -1) {
            NotebookPreferences.getInstance().isNotebookShown(notebookType)
        } else {
            AppPreferences.getAppPreferences(mActivity).getBoolean("NoteListFragmentHIDE_REMINDERS", true)
        }
        val reintroduceCardsDuration = AppPrefs.REINTRODUCE_CARDS_DURATION
        if (reintroduceCardsDuration.exists() && reintroduceCardsDuration.isOlderThan(TimeUtils.hoursToMillis(24))) {
            InspirationalCards.showIntroCards(account)
        }
        lastIntent = Intent()
        HvaCards.showCardExistingUser(mActivity, account, this)
        refreshView()
        checkClipboardForUrl()
        showUnpaidOrderDialog(true)
        if (entityHelperBase != null) {
            if (isListModeActive()) {
                if (!TextUtils.isEmpty(notebookGuid)) {
                    if (isBusinessNotebook) {
                        Tracker.trackPageView("/businessNoteList")
                    } else {
                        Tracker.trackPageView("/joinedNoteList")
                    }
                } else {
                    NoteListFragmentTask(this).execute()
                    Tracker.trackPageView("/noteList")
                }
            } else if (entityHelperBase!!.scope == 0) {
                Tracker.trackPageView("/allNotes")
            } else if (entityHelperBase!!.scope == 7) {
                Tracker.trackPageView("/allBusinessNotes")
            }
        }
        if (mActivity.isFinishing) {
            return
        }
        if (isBusinessListing()) {
            // keep track of which account we're using and reload the adapter if it changes
            val accountKey = account.accountInfo.accountKey
            if (accountKey != null && accountKey != lastAccountKey) {
                accountChanged = true
                needsRefresh = true
                lastAccountKey = accountKey
            }
        }
        isLoading = false
        if (noteListAdapter == null) {
            setProgressWhenFocused(true)
            refreshForAccountChange()
        } else if (accountChanged) {
            accountChanged = false
            setProgressWhenFocused(true)
            refreshForAccountChange()
        } else if (pendingRefresh && !noteListAdapter!!.isClosed) {
            pendingRefresh = false
            uiHandler.sendEmptyMessage(100)
        } else {
            if (listView != null) {
                refreshForAccountChange()
                listAdapter!!.notifyDataSetChanged()
                getNoteCount()
            }
        }
        if (pendingActionIntent != null) {
            restoreScrollPosition(pendingActionIntent!!)
            pendingActionIntent = null
        }

        if (skittlesController != null) {
            skittlesController!!.setItemClickListener(noteTypeListener)
        }
        refreshSkittleVisibility(if (isCooperationSpaceScreen()) View.VISIBLE else View.GONE)

        val showOfflineNotebookUpsell = AppPrefs.SHOW_OFFLINE_NOTEBOOK_UPSELL
        if (showOfflineNotebookUpsell.read()) {
            showOfflineNotebookUpsell.set(false)
            betterShowDialog(2133)
        }

        if (isEmpty && contentContainer3 != null && entityHelperBase != null && (isListModeActive() || entityHelperBase!!.scope == 5)) {
            showEmptyState()
        }

        updateEmptyImageVisibility()
        updateScreenTitle2(title)
        RalveRixOfflineController.checkCache()
        CyriLinOfflineCardHelper.autoConnectMarker(mActivity)
        val layout = bottomSpacerLayout
        if (layout != null) {
            RecallBannerHelper.showRecallBannerIfNeeded(mActivity, layout)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (skittlesController != null) {
            skittlesController!!.saveState(outState)
        }
        outState.putBoolean("SI_IS_EMPTY", isEmpty)
        outState.putBoolean("SI_ASKED_TO_SET_DEFAULT_BIZ_NB", askedToSetDefaultBizNb)
        outState.putBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT", disableDefaultBizNbPrompt)
        outState.putBoolean("SI_SHOW_GROUP_HEADERS", showGroupHeaders)
        outState.putBoolean("SI_HIDE_HEADER", hideHeader)
        outState.putBoolean("SI_SHOW_SELECTION", showSelection)
        outState.putBoolean("SI_NOTEBOOK_OFFLINE", hasLinkedContent)
        if (selectedPosition >= 0) {
            outState.putInt("SI_SELECTED_POSITION", selectedPosition)
        }
        outState.putString("SI_SELECTED_GUID", selectedGuid)
        if (pendingIntent != null) {
            outState.putParcelable("SI_INTENT", pendingIntent)
        }
        outState.putBoolean("SI_CONTEXT_MENU_ENABLED", contextMenuEnabled)

        // Save current list view position
        outState.putInt("SI_LIST_POS", listPosition)

        outState.putString("SI_REMINDER_NOTE_GUID", reminderNoteGuid)
        outState.putString("SI_REMINDER_NB_GUID", reminderNotebookGuid)
        outState.putSerializable("SI_MULTISELECT_NOTE_MAP", HashMap(selectedNotes))
        outState.putSerializable("SI_MULTISELECT_REMINDERS_MAP", multiSelectReminderMap)
        outState.putBoolean("SI_SKITTLE_TUTORIAL_STEP_TRACKED", isPromptShowing)
        outState.putBoolean("SI_REMINDER_CREATION_IN_PROGRESS", reminderCreationInProgress)
        super.onSaveInstanceState(outState)
        StateSaver.saveInstanceState(this, outState)
    }

}
