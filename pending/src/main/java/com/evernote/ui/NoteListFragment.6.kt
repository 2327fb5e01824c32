package com.evernote.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.annotation.UiThread
import broadcast.ContentClass
import bus.AppEventBus
import com.evernote.android.plurals.PluralFormatter
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.help.ThrottledTaskQueue
import com.evernote.help.Tutorial
import com.evernote.help.TutorialCards
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.messaging.MessageNotificationBadge
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.password.SetPasswordDialogFragment
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.ShortcutUtil
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ai.talk.service.TalkAiSyncStateDispatcher
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.evernote.util.ViewUtil2
import flags.FeatureFlags
import logging2.Logger2
import sessionstore.SessionHolder
import state.UiState
import app.types.NotificationLevel

open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener, ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, Tutorial.HelpListener, SearchListCallbacks, ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {

    companion object {
        protected val LOG = Logger2.forClass(NoteListFragment::class.java)
    }

    override fun onUiStateChanged(state: UiState) {
        super.onUiStateChanged(state)
        // Views are refreshed after the base class has applied the new state.
        refreshViews()
    }


    private var pendingAction: Runnable? = null

    internal lateinit var plurals: PluralFormatter

    private var badge: MessageNotificationBadge? = null
    protected var homeHeaderSelectBar: HomeHeaderSelectBarView? = null

    protected var scrollOffset = 0
    protected var entityHelperBase: NoteQueryBuilder? = null
    protected var infoScreen: String? = null
    protected var notebookGuid: String? = null
    /**
     * Written from the broadcast handler; volatile makes the new key visible to other threads.
     */
    @Volatile
    protected var lastAccountKey: String? = null

    protected var skittlesController: SkittlesController? = null
    protected var lastIntent: Intent? = null
    protected var mbExited: Boolean = false
    /** ListView adapter  */
    protected var listAdapter: ExpandableAdapter? = null
    protected var noteListAdapter: NoteListCursor? = null
    /**
     * Presence of a guid marks its note as pending; the Boolean value is never read here.
     */
    protected var mPendingActionMap: MutableMap<String, Boolean> = HashMap<String, Boolean>()
    protected var mbContentLoaded: Boolean = false
    protected var mbAlwaysShowEmptyImage: Boolean = false
    protected var mIntent: Intent? = null
    protected var mbRefreshInvoked: Boolean = false
    protected var mbContextMenuEnabled = true
    protected var viewOptions = 0
    protected var mReminderRequested: Boolean = false
    protected var isBusinessTag: Boolean = true
    protected var notebookGuid2: String? = null
    protected var headerText: String? = null
    protected var skittleTutorialPrompt: SkittleTutorialPrompt? = null


    protected var contentContainer3: ViewGroup? = null
    protected var emptyViewStub: ViewStub? = null
    protected var emptyView: View? = null
    protected var emptyIcon: ImageView? = null
    protected var emptyTextView: TextView? = null

    protected var cardContainer: ViewGroup? = null

    protected var listView: ListView? = null
    protected var emptyPickerView: TextView? = null
    protected var isEmpty: Boolean = false

    protected var helpHandle: ThrottledTaskQueue<Void>? = null
    protected var banner: EvernoteBanner? = null
    private var footerView: NoteListFooterView? = null
    protected var mbRefreshing: Boolean = false
    protected var reminderDoneStates = HashMap<String, Boolean>()

    @NonNull
    protected var reminderFilter: NotificationLevel = NotificationLevel.NONE

    protected var mbNeedsRefresh = true
    protected var mbLoading: Boolean = false
    protected var mbRefreshPending: Boolean = false
    protected var accountChanged: Boolean = false

    /**
     * Bound to the main looper, so delayed refreshes run on the UI thread whatever thread posts
     * them.
     */
    var uiHandler: Handler = UiHandler(this, Looper.getMainLooper())

    @UiThread
    protected open fun setEmptyMode(emptyMode: Boolean) {
        LOG.debug("setEmptyMode(): isEmpty:$emptyMode", null)
        isEmpty = emptyMode
        if (emptyMode) {
            setFloatingHeaderVisibility(View.GONE)
            if (isHelperActive()) {
                // A ViewStub inflates only once, so the null check on cardContainer keeps a second
                // empty state from inflating it again.
                if (cardContainer == null) {
                    //not inflated
                    emptyViewStub!!.layoutResource = R.layout.empty_list_deleted_layout
                    cardContainer = emptyViewStub!!.inflate() as ViewGroup
                    emptyIcon = cardContainer!!.findViewById<ImageView>(R.id.empty_trash_image)
                    updateEmptyImageVisibility()
                }
                cardContainer!!.visibility = View.VISIBLE
                // Returning here skips the header bar visibility update at the end, so it keeps
                // whatever visibility it had.
                return
            }
            val filter = pendingIntent
            val bun = filter?.extras
            // getInt returns 0 when FILTER_BY is absent, so only an explicit 1 takes the tag
            // branch.
            val isTagFilter = bun != null && bun.getInt("FILTER_BY") == 1
            var emptyMessage: String? = null

            if (infoScreen != null && infoScreen == "INFO_SCREEN_LINKEDNB") {
                showEmptyView(null, R.string.help_no_linked_notebook_selected_title,
                        mActivity.getString(R.string.help_no_linked_notebook_selected_text))
            } else if (mbRefreshing) {
                showEmptyView(null, R.string.help_no_notes_search_title,
                        mActivity.getString(R.string.help_no_notes_search_text))
            } else if (isTagFilter) {
                val tagName = bun!!.getString("NAME")
                val tagListBuilder = StringBuilder()
                if (!TextUtils.isEmpty(tagName)) {
                    // Splitting on ", " and dropping trailing empty pieces means "Work, " yields
                    // one name; a value made only of separators yields none and leaves
                    // emptyMessage null.
                    val tagNameArray = tagName!!.split(", ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (tagNameArray.size == 1) {
                        tagListBuilder.append(tagNameArray[0])
                        emptyMessage = mActivity.getString(R.string.help_no_notes_tags_text_single,
                                tagListBuilder.toString())
                    } else if (tagNameArray.size > 1) {
                        // Joins every name but the last with ", ", and the last goes in as a
                        // separate argument. For "Work, Home, Travel" the arguments are "Work,
                        // Home" and "Travel".
                        var uuu = 0
                        while (uuu < tagNameArray.size - 1) {
                            tagListBuilder.append(tagNameArray[uuu])
                            if (uuu < tagNameArray.size - 2) {
                                tagListBuilder.append(", ")
                            }
                            uuu++
                        }
                        emptyMessage = mActivity.getString(R.string.help_no_notes_tags_text_multiple,
                                tagListBuilder.toString(),
                                tagNameArray[tagNameArray.size - 1])
                    }
                }
                showEmptyView(pickDrawable(R.drawable.redesign_vd_empty_tags_image, R.drawable.redesign_vd_empty_tags_image),
                        R.string.help_no_notes_tags_title, emptyMessage)
            } else if (entityHelperBase!!.containsItem(ContentClass.DALTETRO)) {
                //empty daltetro notebook
                emptyPickerView!!.setText(R.string.daltetro_no_notes)
                emptyPickerView!!.visibility = View.VISIBLE
                // This branch shows only the picker text and hides the card container instead of
                // calling showEmptyView.
                cardContainer?.visibility = View.GONE
            } else {
                when (entityHelperBase!!.scope) {
                    1 -> {
                        val tagName = bun!!.getString("NAME")
                        val tagMessage = if (!TextUtils.isEmpty(tagName))
                            mActivity.getString(R.string.help_no_notes_tags_text_single, tagName) else ""
                        showEmptyView(pickDrawable(R.drawable.redesign_vd_empty_tags_image, R.drawable.redesign_vd_empty_tags_image),
                                R.string.help_no_notes_tags_title, tagMessage)
                    }
                    2, 5 -> showEmptyState()
                    else -> {
                        val drawable = mActivity.resources.getDrawable(R.drawable.empty_note_list_for_home)
                        showEmptyView(drawable, R.string.help_getting_started_title,
                                mActivity.getString(R.string.help_getting_started_text))

                        if (contentContainer3 != null) {
                            contentContainer3!!.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    val manager = TutorialManager
                                    val step = manager.currentTutorialStepImpl
                                    val tutorial = manager.currentTutorial
                                    if (tutorial != null
                                            && step != null
                                            && step.getStepId() == Tutorial.TutorialStepId.SKITTLE_CLICK_PLUS
                                            && step.getState() == Tutorial.TutorialStep.TaskState.FAILURE) {
                                        // A failed SKITTLE_CLICK_PLUS step is retried on tap. Any
                                        // other tap records the feature and shows the skittles.
                                        tutorial.retryStep(this@NoteListFragment)
                                    } else {
                                        TutorialCards.updateFeatureUsed(mActivity,
                                                TutorialCards.Feature.NEW_NOTE_FROM_PLUS,
                                                false)
                                        updateSkittlesVisibility(true, true)
                                    }
                                }
                            })
                        }
                    }
                }
            }

            if (cardContainer != null) {
                cardContainer!!.visibility = View.VISIBLE
                (cardContainer!!.layoutParams as RelativeLayout.LayoutParams).apply {
                    bottomMargin = 0
                    topMargin = 0
                    rightMargin = 0
                    leftMargin = 0
                }
            }
        } else {
            cardContainer?.let {
                it.visibility = View.GONE
                // Clearing the click listener stops a tap on the hidden container from running the
                // empty-state tutorial action.
                cardContainer!!.setOnClickListener(null)
            }
            emptyPickerView?.let {
                it.visibility = View.GONE
            }
        }
        homeHeaderSelectBar?.let {
            // The header bar is hidden in empty mode and shown otherwise, but only when it exists.
            homeHeaderSelectBar!!.visibility = if (emptyMode) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    /** Open the search activity, using the current context if supported.  */
    override fun openSearch() {
        val searchIntent = Intent()
        // LINKED_NB is copied even when absent. pendingIntent must be non-null here or this
        // throws.
        searchIntent.putExtra("LINKED_NB", pendingIntent!!.getStringExtra("LINKED_NB"))
        if (!TextUtils.isEmpty(notebookGuid2)) {
            searchIntent.putExtra("NB_GUID", notebookGuid2)
        }
        val helper = entityHelperBase
        if (helper != null) {
            // Scope 1 maps to search context 2 and scope 2 to context 1. Other scopes send no
            // context, only the notebook extras.
            when (helper.scope) {
                1 -> {
                    searchIntent.putExtra("SEARCH_CONTEXT", 2)
                    searchIntent.putExtra("SEARCH_CONTEXT_QUERY", pendingIntent!!.getStringExtra("NAME"))
                }
                2 -> {
                    searchIntent.putExtra("SEARCH_CONTEXT", 1)
                    searchIntent.putExtra("SEARCH_CONTEXT_QUERY", pendingIntent!!.getStringExtra("NAME"))
                }
            }
        }
        searchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        searchIntent.setClass(mActivity, SearchActivity::class.java)
        mActivity.startActivity(searchIntent)
    }

    protected open fun setNoteListAdapter(adapter: NoteListCursor?) {
        noteListAdapter = adapter
        // Deferred work waits until a non-null adapter is set; a null adapter triggers neither the
        // help queue nor pendingAction.
        if (noteListAdapter != null && helpHandle != null) {
            helpHandle!!.submit(null)
        }
        if (noteListAdapter != null && pendingAction != null) {
            pendingAction!!.run()
        }
    }

    override fun handleIntent3(context: Context, intent: Intent): Boolean {
        LOG.debug("handleSyncEvent()::start::mbExited=" + mbExited + " action=" + intent.action, null)
        // Ignore broadcasts once the fragment has exited or while there is no list adapter
        if (mbExited || listAdapter == null) {
            return false
        }
        // The screen title is cleared on every broadcast handled past the exit check.
        updateScreenTitle2("")
        val action = intent.action
        if ("com.obnevio.action.NOTEBOOK_UPDATED".equals(action)) {
            if (isListModeActive()
                    && (notebookGuid2 != null || notebookGuid != null)) {
                this.refreshForAccountChange()
            }
            return true
        }

        if ("com.obnevio.action.SAVE_NOTE_DONE".equals(action)
                && getAccount().info().isPasswordPromptEnabled()
                && noteListAdapter!!.count == 4
                && !TutorialManager.isInTutorial()) {
            // Mode 1 is sent when a password already exists, mode 2 when none does.
            val mode = if (getAccount().info().hasPassword()) 1 else 2
            val bundle = Bundle()
            bundle.putInt("mode", mode)
            val fragment = SetPasswordDialogFragment()
            fragment.arguments = bundle
            (mActivity as EvernoteFragmentActivity).showDialogFragment(fragment)
        }

        var isListChanged = false
        if ("com.obnevio.action.THUMBNAIL_DONE".equals(action) || "com.obnevio.action.SAVE_NOTE_DONE".equals(action)) {
            val noteGuid = intent.getStringExtra("note_guid")
            // Without a note guid the whole list is refreshed. A guid found in mPendingActionMap
            // is skipped whatever value it maps to.
            if (TextUtils.isEmpty(noteGuid)) {//no guid info
                this.refreshForAccountChange()
                return true
            } else if (mPendingActionMap[noteGuid] != null) { //in pending state
                return true
            }
            isListChanged = listAdapter!!.dispatchAction(noteGuid, intent)
        } else if ("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED".equals(action)) {
            val guid = intent.getStringExtra("guid")
            if (null != mActivity) {
                val defaultNotebookGuid = getAccount().info().defaultNotebookGuid()
                if (defaultNotebookGuid != null && defaultNotebookGuid == guid) {
                    headerText = intent.getStringExtra("name")
                    // Posted to the UI thread because this handler may run elsewhere. The attach
                    // check covers the fragment leaving before the runnable executes.
                    mActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            if (isAttachedToActivity()) {
                                listAdapter!!.notifyDataSetChanged()
                                getNoteCount()
                                if (footerView != null) {
                                }
                            }
                        }
                    })
                }
            }
            return true
        } else if ("com.obnevio.action.CHUNK_DONE".equals(action)) {
            mbNeedsRefresh = true
            if (isBusinessListing() && null != mActivity) {
                lastAccountKey = getAccount().info().accountKey()
            }
            // An immediate refresh happens only in lifecycle state 2. Otherwise accountChanged
            // records that one is owed.
            if (lifecycleState == 2) {
                this.refreshForAccountChange()
            } else {
                accountChanged = true
            }
            return true
        } else if ("com.obnevio.action.CONTENT_DONE".equals(action)
                || "com.obnevio.action.ACTION_SNIPPET_UPDATED".equals(action)) {
            val guid = intent.getStringExtra("guid")
            isListChanged = listAdapter!!.dispatchAction(guid, intent)
        } else if ("com.obnevio.action.NOTE_UPLOADED" == action) {
            val guid = intent.getStringExtra("guid")
            TalkAiSyncStateDispatcher.dispatchNoteSync(guid, true)
            this.refreshForAccountChange()
            return true
        } else if ("com.obnevio.action.LOGOUT_DONE.V2" == action) {
            this.headerText = null
            val defaultListIntent = Intent().apply {
                setClass(mActivity.applicationContext, NoteListFragment::class.java)
                putExtra("FILTER_BY", 8)
            }

            // After logout the pending intent is reset to the FILTER_BY 8 list, and the header
            // text is cleared.
            setPendingIntent(defaultListIntent)
            return true
        } else if ("com.obnevio.action.NOTEBOOK_UPLOADED" == action) {
            LOG.info("tttttttt handleSyncEvent(): call onGuidUpdated", null)
            this.onGuidUpdated2(intent.getStringExtra("old_notebook_guid"),
                    intent.getStringExtra("notebook_guid"))
            return true
        } else if ("com.obnevio.action.NOTEBOOK_LOCAL_DELETED" == action) {
            if (isListModeActive()) {
                val extras = intent.extras
                var deletedList: List<String?>? = null
                if (extras != null) {
                    // bulk delete notebooks
                    if (extras.containsKey("notebook_guids")) {
                        deletedList = extras.getStringArrayList("notebook_guids")
                    } else if (extras.containsKey("notebook_guid")) {
                        // A single deleted guid is wrapped in a list so the bulk and single cases
                        // share one membership check.
                        val list = ArrayList<String?>()
                        list.add(extras.getString("notebook_guid"))
                        deletedList = list
                    }
                }
                deletedList?.let {
                    // Only deleting the notebook this list shows clears the session token and
                    // posts the home intent.
                    if (it.contains(entityHelperBase!!.guid)) {
                        SessionHolder.setSessionToken("")
                        val homeRxBusBean = HomeRxBusBean()
                        homeRxBusBean.intent = FeatureFlags.createHomeIntent(getContext())
                        AppEventBus.getInstance().post(homeRxBusBean)
                        return true
                    }
                }
            }
        } else if ("com.obnevio.action.SHORTCUTS_UPDATED" == action) {
            uiHandler.sendEmptyMessage(7)
            return true
        } else if ("com.obnevio.action.SUBSCRIPTIONS_UPDATED" == action) {
            if (notebookGuid != null) {
                val newFilter: NotificationLevel?
                val guidList = intent.getStringArrayListExtra("no_subscription_guids")
                // Precedence: no_subscription wins over subscription, which wins over email
                // subscription. With no match the current filter is kept.
                if (guidList != null && guidList.contains(notebookGuid)) {
                    newFilter = NotificationLevel.NONE
                } else {
                    var subscribed = intent.getStringArrayListExtra("subscription_guids")
                    if (subscribed != null && subscribed.contains(notebookGuid)) {
                        newFilter = NotificationLevel.NOTIFICATION
                    } else {
                        subscribed = intent.getStringArrayListExtra("email_subscription_guids")
                        if (subscribed != null && subscribed.contains(notebookGuid)) {
                            newFilter = NotificationLevel.EMAIL_AND_NOTIFICATION
                        } else {
                            newFilter = null
                        }
                    }
                }
                if (newFilter != null) {
                    reminderFilter = newFilter
                }
                hideEmptyStateView()
            }
        } else if ("com.obnevio.action.MESSAGE_SYNC_DONE" == action
                || "com.obnevio.action.THREAD_STATE_UPDATED" == action) {
            if (null != badge) {
                badge!!.refreshUnreadCount()
            }
        } else if ("com.obnevio.action.SYNC_DONE" == action) {
            finishRefreshWithMessage(intent.getStringExtra("message"))
        } else if ("com.obnevio.action.ACTION_TAG_RENAME_DONE" == action) {
            val helper = entityHelperBase
            if (helper != null && helper.matchesNotebook(intent.getStringExtra("guid"))) {
                val oldName = title
                //new tag name
                val tagName = intent.getStringExtra("EXTRA_TAG_NAME")
                updateScreenTitle2(tagName)
                //keep the new tag name in the intent
                pendingIntent!!.putExtra("NAME", tagName)
                // The adapter filter is renamed only when viewOptions includes the tag option; the
                // title and NAME extra update regardless.
                if (WidgetViewOptionsHelper.hasTagOption(viewOptions)) {
                    listAdapter!!.replaceFilter(oldName, tagName)
                    getNoteCount()
                }
            }
        } else if ("com.obnevio.action.TAG_DELETED" == action) {
            if (entityHelperBase!!.matchesNotebook(intent.getStringExtra("guid"))) {
                finishActivity()
            }
        } else if ("com.obnevio.action.NOTE_UPDATED_INTERNAL" == action) {
            val guid = intent.getStringExtra("guid")
            isListChanged = listAdapter != null
                    && listAdapter!!.dispatchAction(guid, intent)
        }
        // deal with sync done
        if (isSyncCompletionIntent(intent)) {
            if (intent.hasExtra("EXTRA_EMPTY_TRASH_COUNT")) {
                // Defaulting to -1 means a missing count never shows the toast, and neither does
                // zero.
                val countExpunged = intent.getIntExtra("EXTRA_EMPTY_TRASH_COUNT", -1)
                if (countExpunged > 0) {
                    ToastUtils.show(plurals.format(
                            R.string.plural_notes_expunged,
                            "N", countExpunged.toString()
                    ), 0)
                    // A landscape tablet with the note pane shown also clears the open note, since
                    // it may have been expunged.
                    if (isLockedStateMatching()
                            && ViewUtil2.isLandscape(mActivity)
                            && TabletUtils.isTablet2()) {
                        val mainFragment = mActivity.getMainFragment()
                        if (mainFragment is SingleNoteFragment) {
                            mainFragment.updateNote(null, true)
                        }
                    }
                }
            }
            if (intent.hasExtra("usn")) {
                val usn = intent.getIntExtra("usn", -1)
                // A missing usn reads as -1 and always refreshes. Otherwise the list refreshes
                // only when usn differs from the stored value. With 120 stored, 120 skips the
                // refresh and 121 refreshes and stores 121.
                if (usn == -1 || usn != scrollOffset) {
                    this.refreshForAccountChange()
                }
                scrollOffset = usn
            } else {
                this.refreshForAccountChange()
            }
            finishRefreshWithMessage(intent.getStringExtra("message"))
        }
        if ("com.obnevio.action.ACTION_EMPTY_TRASH" == action) {
            this.refreshForAccountChange()
            return true
        }

        // Repeated note changes are coalesced: any queued message 100 is dropped and one is
        // re-posted 500 ms out, so a burst yields a single refresh. While loading, only the
        // pending flag is set.
        if (isListChanged) {
            // Schedule a refresh to reflect the updated note objects
            if (mbLoading) {
                mbRefreshPending = true
            } else {
                mbRefreshPending = false
                uiHandler.removeMessages(100)
                uiHandler.sendEmptyMessageDelayed(100, 500L)
            }
            // Only SAVE_NOTE_DONE continues past this point to the refresh scheduling below; every
            // other list change stops here.
            if (!"com.obnevio.action.SAVE_NOTE_DONE".equals(action)) {
                return false
            }
        }
        var isNoteUploaded = "com.obnevio.action.CHUNK_DONE".equals(action)
        if (isNoteUploaded) {
            val linkedNbGuid = if (pendingIntent != null) pendingIntent!!.getStringExtra("LINKED_NB") else null
            val newLinkedNbGuid = intent.extras!!.getString("linked_notebook_guid")
            // True when both linked notebook guids are null or both are equal. A null pending guid
            // against a non-null uploaded guid gives false.
            isNoteUploaded = linkedNbGuid == null && newLinkedNbGuid == null || linkedNbGuid?.equals(newLinkedNbGuid) == true
        }
        if ("com.obnevio.action.SEARCH_RESULT_RECEIVED".equals(action)) {
            // Handle only search results specific for this view
            val resultsQuery = intent.getStringExtra("SEARCH_QUERY")
            val searchKey = if (pendingIntent != null) pendingIntent!!.getStringExtra("KEY")
            else mActivity.intent.getStringExtra("KEY")
            // Results are applied only when the query equals this view's KEY. An empty query or
            // key drops them.
            if (TextUtils.isEmpty(resultsQuery) || TextUtils.isEmpty(searchKey)
                    || !resultsQuery.equals(searchKey)) {
                return false
            }
        }
        // && binds tighter than ||, so isNoteUploaded only qualifies CHUNK_DONE and the note_type
        // test only qualifies NOTE_UPLOADED. SEARCH_RESULT_RECEIVED and SAVE_NOTE_DONE pass
        // unconditionally.
        if ("com.obnevio.action.SEARCH_RESULT_RECEIVED".equals(action)
                || "com.obnevio.action.CHUNK_DONE".equals(action) && isNoteUploaded
                || "com.obnevio.action.SAVE_NOTE_DONE".equals(action)
                || "com.obnevio.action.NOTE_UPLOADED".equals(action)
                && intent.getIntExtra("note_type", 2) == 1) {
            // A load in progress defers the refresh through accountChanged.
            if (mbLoading) {
                accountChanged = true
            } else {
                accountChanged = false
                LOG.info("refresh()", null)
                // Removing queued message 5 before scheduling keeps rapid events from stacking
                // refreshes.
                uiHandler.removeMessages(5)
                scheduleRefresh(0, 500L, false)
            }
        }
        return false
    }

    open fun setFastScrollEnabled(enabled: Boolean) {
        if (listView != null) {
            listView!!.isFastScrollEnabled = enabled
        }
    }

    override fun onQuerySubmitted(remindedId: String?) {
        // Removing an absent or null id leaves the map unchanged.
        reminderDoneStates.remove(remindedId)
    }
}
