package com.evernote.ui

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import com.evernote.AppPreferences
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.AccountUtils
import com.evernote.util.ShortcutUtil
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.privatelock.PrivateLockManager
import com.obnevio.privatelock.bean.NotesSyncDoneEvent
import com.obnevio.privatelock.util.PrivateLockUtils
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBusThreadMode
import app.functional.UnaryFunction
import java.util.HashMap
import logging2.Logger2 as Logger
import app.image.LockState
import app.image.NotebookRestrictions
import app.ai.PopupAnchor

open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener, ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, Tutorial.HelpListener, SearchListCallbacks, ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {

    protected var homeHeaderSelectBar: HomeHeaderSelectBarView? = null
    protected var entityHelperBase: NoteQueryBuilder? = null
    protected var forceReload = false

    protected var lockState = LockState.NO_LOCK.value

    /**
     * Volatile so a write on one thread is seen by reads on another.
     */
    @Volatile
    protected var linkedNotebookModel: NotebookRestrictions? = null

    var allowAutoOpen = false
    protected var skittlesController: SkittlesController? = null
    protected var noteListAdapter: NoteListCursor? = null
    protected var notebookGuid2: String? = null


    protected var listView: ListView? = null
    protected var savedScrollPosition = -1

    protected var toolbar2: Toolbar? = null

    var actionModeCallbackHolder: PopupAnchor? = null

    protected var viewOptions = 0
    protected var selectionHelper: ViewOptionsDialogs.ViewOptionAdapter? = null
    protected var emptyTextView: TextView? = null
    protected var guideOverlay: View? = null
    protected var banner: EvernoteBanner? = null
    protected var viewHelper: NoteListViewHelper? = null
    protected var selectedNotes: HashMap<Int, String> = HashMap()
    protected var accountChanged = false

    /**
     * Bound to the main looper, so its messages run on the UI thread whatever thread posts them.
     */
    var uiHandler: Handler = UiHandler(this, Looper.getMainLooper())

    /**
     * Saves the first visible position plus the top offset of its view, so the exact pixel
     * position can be restored. With no list, both are 0.
     */
    open fun addScrollPosition(intent: Intent): Intent {
        val list = listView
        val position = list?.firstVisiblePosition ?: 0
        val firstChild = list?.getChildAt(0)
        val offsetTop = firstChild?.top ?: 0
        intent.putExtra("SCROLL_POSITION", position)
        intent.putExtra("SCROLL_OFFSET_TOP", offsetTop)
        return intent
    }

    protected open fun isCurrentScopeDeleteAction(): Boolean {
        val helper = entityHelperBase
        // Returns false when no query builder is set.
        return helper != null && isDeleteAction(helper.getScope())
    }

    override fun onActiveAccountChanged(newAccount: Account2) {
        // An unusable account is ignored entirely, including the read-only update.
        if (!newAccount.isUsable) {
            return
        }
        updateReadOnlyState()

        // Without a host activity, only the read-only state is updated.
        val activity: Activity? = mActivity as EvernoteFragmentActivity?
        if (activity == null) {
            return
        }

        logger.debug("Context changed, reloading note list", null)

        // Starts from a blank Intent when allowAutoOpen differs from the account's expired flag.
        // Otherwise it reuses the pending or activity intent. In both cases FILTER_BY is then
        // overwritten with 8.
        val intent = if (allowAutoOpen != newAccount.isExpired)
            Intent()
        else
            pendingIntent ?: activity.intent
        intent.putExtra("FILTER_BY", 8)
        setPendingIntent(intent)
        if (homeHeaderSelectBar != null) {
            homeHeaderSelectBar!!.refreshAccount(newAccount)
        }
    }

    protected var isRefreshing = false


    protected var pendingRefresh = false
    protected var isLinked = false

    protected var contextMenuEnabled = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val expiredEnabled = account.isExpired
        val helper = entityHelperBase
        // Forces a refresh when scope 0 is shown on an expired account, or scope 7 on a
        // non-expired one.
        val forceRefresh = helper != null
                && (helper.getScope() == 0 && expiredEnabled || helper.getScope() == 7 && !expiredEnabled)
        val pending = pendingIntent
        if (pending != null) {
            applyIntent(pending)
        } else {
            applyIntent(mActivity.intent)
        }
        val adapter = noteListAdapter
        // Refreshes only when the adapter is still open, no account change is pending, and the
        // fragment's account is still the active one.
        if (adapter != null && !adapter.isClosed() && !accountChanged && AccountUtils.accountManager().getActiveAccount().equals(account)) {
            // A saved position of -1 means none and gives mode 2. Any other value is capped at 2,
            // so 5 gives 2 and 0 gives 0.
            val mode = if (savedScrollPosition == -1) 2 else Math.min(savedScrollPosition, 2)
            var reload = true
            // Reloads only when forced by scope or by forceReload. forceReload is cleared here, so
            // a single request causes a single reload.
            if (!forceRefresh && !forceReload) {
                reload = false
            } else {
                forceReload = false
            }
            scheduleRefresh(mode, 0L, reload)
        }
        val intent = pendingIntent
        // Only a FILTER_BY of 2 starts the check, and it runs on a new thread off the main thread.
        if (intent != null && intent.getIntExtra("FILTER_BY", -1) == 2) {
            logger.info("tttttttt asyncCheckUpdatedGuids()", null)
            val key = intent.getStringExtra("KEY")
            val thread = Thread(CheckUpdatedGuidsTask(this, key))
            thread.start()
        }
    }

    open fun showPrivateLockGuide() {
        if (isDetached) {
            return
        }
        //判断是否已展示新用户引导
        if (PrivateLockManager.isShowIntroduction()) {
            logger.debug("已展示新用户引导,无需展示隐私锁引导", null)
            return
        }
        //判断是否已展示过guide
        if (PrivateLockUtils.isPrivateLockGuideShown()) {
            logger.debug("已展示过隐私锁,无需展示隐私锁引导", null)
            return
        }
        //判断是否登录
        if (!androidx.core.graphics.a_2.d()) {
            logger.debug("未登录,无需展示隐私锁引导", null)
            return
        }
        //判断遮罩是否已显示
        val overlay = guideOverlay
        if (overlay != null && overlay.visibility == View.VISIBLE) {
            logger.debug("正在展示遮罩,无需展示隐私锁引导", null)
            return
        }
        logger.debug("showPrivateLockGuide", null)
        logger.debug("showPrivateLockGuide", null)
        val layout = layoutInflater.inflate(R.layout.notelist_private_lock_guide, null, false)
        layout.setOnClickListener(NoteListActionClickListener(this))
        layout.findViewById<View>(R.id.view_guide_click).setOnClickListener(NoteListOverflowClickListener(this))
        try {
            // Anchor the guide to the last item of the toolbar's menu view
            val menuViewField = toolbar2!!.javaClass.getDeclaredField("mMenuView")
            menuViewField.setAccessible(true)
            val mMenuView = menuViewField[toolbar2] as ViewGroup
            val actionMenuViewChild = mMenuView.getChildAt(mMenuView.childCount - 1)
            val builder = PopupAnchor.Builder(getHostActivity())
            builder.anchor(actionMenuViewChild)
            builder.offsetSource(layout)
            builder.contentId(R.id.ll_guide_top_container)
            builder.centered(true)
            builder.dismissOnTouch(true)
            builder.arrowAtCenter(true)
            builder.offsetView(layout.findViewById(R.id.view_guide_click))
            builder.scale(0.5f)
            actionModeCallbackHolder = builder.build()
            Tracker.trackEvent("privacy_lock", "click", "notebook_list_popup", null)
        } catch (e: Exception) {
            logger.debug("showPrivateLockGuide error " + e.message, null)
        }

        // The guide is marked shown even when the reflection block above failed and nothing was
        // displayed, so the guide is never retried after an error.
        PrivateLockUtils.setPrivateLockGuideShown(true)
    }

    protected open fun changeSortCriteria(sort: NoteListCursor.SortOrder) {
        if (sort === NoteListCursor.SortOrder.BY_NOTE_SIZE) {
            val prefs: SharedPreferences = AppPreferences.getAppPreferences(mActivity)
            val value = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6)
            // Bit 16 is the note-size flag. The default 6 has it clear.
            val showNotesSize = (value and 16) == 16
            val inLinkedNotebook = isLinked
            // In a linked notebook the options are written back even when the note-size bit is
            // already set.
            if (showNotesSize && !inLinkedNotebook) {
                // Note size is already on and we are not in a linked notebook, do nothing
                logger.debug("changeSortCriteria - sorting by note size and note size is already on for view options", null)
            } else {
                logger.debug("changeSortCriteria - sorting by note size so adding note size to view options", null)
                viewOptions = com.clj.fastble.utils.GeneralUtils.combineFlags(value, 16)
                prefs.edit().putInt("NoteListFragmentVIEW_OPTIONS", viewOptions).apply()
            }
        }
    }

    @RxBusSubscribe(threadMode = RxBusThreadMode.MAIN)
    @Keep
    open fun notesSyncDone(finshedEvent: NotesSyncDoneEvent?) {
        if (isDetached) {
            return
        }
        if (!isNotSearchView() && entityHelperBase != null) {
            PrivateLockManager.queryNoteBookLockStatusById(notebookGuid2, object : UnaryFunction {
                override fun invoke(result: Any?): Any? {
                    val isLocked = result as Boolean
                    // updateLockView runs only on a change into the locked state. lockState is set
                    // first so the view sees LOCKED. Going to unlocked updates the field without
                    // refreshing the view.
                    if (lockState != LockState.LOCKED.value && isLocked) {
                        lockState = LockState.LOCKED.value
                        updateLockView()
                    }
                    lockState = if (isLocked) LockState.LOCKED.value else LockState.UN_LOCKED.value
                    return null
                }
            })
        }
    }

    final override fun refreshForAccountChange() {
        // Mode 0, no delay, no forced reload.
        scheduleRefresh(0, 0L, false)
    }

    protected open fun startTagEditActivity() {
        val context = mActivity
        val adapter = noteListAdapter
        // Keys are adapter positions and values are unused here.
        val selectedIds: Set<Int>? = selectedNotes.keys
        val inLinkedNotebook = isLinked
        val intent: Intent
        if (adapter != null && selectedIds != null) {
            if (selectedIds.size == 1) {
                val position = selectedIds.iterator().next()
                // A negative position yields an intent with no note extras.
                if (position < 0) {
                    TagEditActivity.LOGGER.warn("generateIntentForSingleNoteTagEditing - one or multiple params are bad; returning empty intent", null)
                    intent = Intent(context, TagEditActivity::class.java)
                } else {
                    intent = Intent(context, TagEditActivity::class.java)
                    intent.putExtra("GUID", adapter.getStringAt(position, 0))
                    intent.putExtra("TAG_LIST", adapter.getTagNames(position))
                    intent.putExtra("UPDATE_TAGS", true)
                    intent.putExtra("HAS_SMART_TAG_FEATURE", false)
                    if (inLinkedNotebook) {
                        intent.putExtra("LINKED_NOTEBOOK_GUID", adapter.getLinkedNotebookGuid(position))
                    }
                }
            } else {
                intent = Intent(context, TagEditActivity::class.java)
                intent.putExtra("NOTE_COUNT", selectedIds.size)
                val guids = ArrayList<String>()
                var index = 0
                // OLD_TAGS_PREFIX_<index> and NOTE_GUID_LIST are filled in the same iteration
                // order, so tags at index i belong to guids[i].
                for (id in selectedIds) {
                    guids.add(adapter.getGuid(id))
                    intent.putStringArrayListExtra("OLD_TAGS_PREFIX_$index", adapter.getTagNames(id))
                    index++
                }
                intent.putStringArrayListExtra("NOTE_GUID_LIST", guids)
                intent.putExtra("UPDATE_TAGS", true)
                intent.putExtra("HAS_SMART_TAG_FEATURE", false)
                if (inLinkedNotebook) {
                    // Only the first iterated note's linked notebook GUID is sent, for every
                    // selected note.
                    intent.putExtra("LINKED_NOTEBOOK_GUID", adapter.getLinkedNotebookGuid(selectedIds.iterator().next()))
                }
            }
        } else {
            TagEditActivity.LOGGER.warn("generateIntentForMultiNoteTagEditing - one or multiple params are null; returning empty intent", null)
            intent = Intent(context, TagEditActivity::class.java)
        }
        // Request code 1 identifies the tag-edit result.
        handleFragmentAction(this, intent, 1, null)
    }

    companion object {
        protected val logger: Logger = Logger.forClass(NoteListFragment::class.java)
    }
}
