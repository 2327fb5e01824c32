package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator
import com.evernote.android.plurals.PluralFormatter
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.gtm.tests.GtmTestSet
import com.evernote.client.tracker.Tracker
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.engine.oem.JalriDex
import com.evernote.help.ThrottledTaskQueue
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittlesManager
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.AccountUtils
import com.evernote.util.ShortcutUtil
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtil2
import com.obnevio.R
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.ralverix.bean.RalveRixRxBusBean
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.main.activity.MainActivity
import com.obnevio.note.utils.NoteListRefreshHelper
import com.obnevio.privatelock.bean.PrivateLockMaskEvent
import com.obnevio.privatelock.bean.PrivateLockRxEvent
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBusThreadMode
import draft.DraftLockManager
import java.io.IOException
import app.image.LockState
import logging2.Logger2
import messaging.MessageHandler
import messaging.MessageListener
import noteupdate.EvernoteDatabaseUpdateHelper
import placement.PlacementCallback
import placement.PlacementType

open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener, ShortcutUtil.ShortcutsListener, MessageManager.MessageCardHolder, Tutorial.HelpListener, SearchListCallbacks, ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {

    companion object {
        protected val LOG = Logger2.forClass(NoteListFragment::class.java)
        @JvmField
        val DEBUG_ENABLED = AccountUtils.features().isDebugEnabled()
    }

    protected var entityHelperBase: NoteQueryBuilder? = null

    private var storeUrl: String? = null
    protected lateinit var frameLayouts: List<FrameLayout>

    protected var noteListAdapter: NoteListCursor? = null
    protected var noteListView: ListView? = null
    protected lateinit var emptyStateLayout: RelativeLayout
    protected var headerView: View? = null
    protected lateinit var emptyView: View
    protected var embeddedView: CommEngineEmbeddedView? = null
    protected var cardContainer: ViewGroup? = null
    protected var isEmpty: Boolean = false

    // Action Mode fields
    protected var actionModeOverlay: View? = null

    /**
     * reminder specific action mode fields
     */
    protected var isRemindersActionMode = false

    /** tutorial fields **/
    protected var helpHandle: ThrottledTaskQueue<Void>? = null

    private var refreshReceiver: BroadcastReceiver? = null
    private var noteReceiver: BroadcastReceiver? = null

    protected lateinit var banner: EvernoteBanner
    private lateinit var footerView: NoteListFooterView
    private var appContext: Context = Evernote.getAppContext()

    lateinit var plurals: PluralFormatter

    lateinit var experimentHelper: FirebaseExperimentCoordinator

    protected var disposable: az.c_2? = null
    var compositeDisposable: az.a_2? = null

    protected var listAdapter: ExpandableAdapter? = null
    protected var pendingRefresh = false
    protected var isRefreshing = false
    protected var contextMenuEnabled = true
    protected var selectedPosition: Int = 0

    protected var listPosition: Int = 0

    protected var localNoteCount: Int = 0
    protected var lastPosition: Int = 0
    protected var showEmptyState = true

    lateinit var gtmTest: GtmTestSet

    protected var lockState = LockState.NO_LOCK.value
    var uiHandler: Handler = NoteListHandler(this, Looper.getMainLooper())

    protected val pendingActions: MutableMap<String, Boolean> = HashMap()

    override fun onStart() {
        super.onStart()

        experimentHelper.refresh(false).x()

        MessageManager.getInstance2().registerCardHolder(this, true)

        if (isAttachedToActivity) {
            listAdapter?.onResume()
        }

        helpHandle?.let { helpHandle ->
            helpHandle.setEnabled(true)
            // Tutorial steps are submitted only once list data exists. Otherwise the queue is only
            // enabled.
            if (noteListAdapter != null) {
                helpHandle.submit(null)
            }
        }

        if (AccountUtils.accountManager().hasAccount() && !isListModeActive) {
            // register this fragment and its placement preferences with the OEM engine
            JalriDex.getInstance().registerInterfacer("NoteListFragment", jalriDexInterface)

            val jalriDex = JalriDex.getInstance()
            val futureResult =
                    synchronized(jalriDex) {
                        jalriDex.refresh(mActivity, "NoteListFragment", false)
                    }
            futureResult.x()

            MessageHandler.getInstance().registerListener("NoteListFragment", object : MessageListener {
                override fun dismissMessage(placement: PlacementType): Boolean {
                    var isSuccess = false
                    try {
                        // invoked when the engine needs to dismiss a message on screen for the given placement
                        if (PlacementType.FULLSCREEN == placement) {
                            return mActivity.dismissMessage(placement)
                        } else if (PlacementType.BANNER == placement) {
                            val bannerView = embeddedView ?: return false
                            bannerView.visibility = View.GONE
                        } else if (PlacementType.CARD == placement) {
                            for (frame in frameLayouts) {
                                frame.removeAllViews()
                            }
                        } else {
                            return false
                        }
                        isSuccess = true
                    } catch (e: Exception) {
                        LOG.error("onStart/dismissMessage - exception thrown: ", e)
                    } finally {
                        // show the card container again
                        if (isEmpty && cardContainer != null) {
                            // This runs on every exit, including the early returns, so an empty
                            // list gets its card container back whatever was dismissed.
                            cardContainer!!.visibility = View.VISIBLE
                        }
                    }
                    return isSuccess
                }

                override fun show(placement: PlacementType, templateName: String, callback: PlacementCallback): Boolean {
                    var isSuccess = false
                    try {
                        if (PlacementType.FULLSCREEN == placement) {
                            isSuccess = mActivity.show(placement, templateName, callback)
                        } else if (PlacementType.BANNER == placement) {
                            isSuccess = showCommEngineBanner(templateName)
                        } else if (PlacementType.CARD == placement) {
                            isSuccess = showCommEngineCard(templateName)
                        } else {
                            LOG.warn("onStart/show - unsupported placement passed = " + placement.name, null)
                        }
                    } catch (e: Exception) {
                        LOG.error("onStart/show - exception thrown: ", e)
                    }
                    // report whether the message was shown
                    if (isSuccess) {
                        MessageHandler.getInstance().onMessageShown(placement)
                        // A shown card replaces the card container, and dismissMessage restores
                        // it.
                        if (cardContainer != null && placement == PlacementType.CARD) {
                            cardContainer!!.visibility = View.GONE
                        }
                    } else {
                        MessageHandler.getInstance().onMessageNotShown(placement)
                    }
                    return isSuccess
                }
            })

            // check if any engine message layouts should be displayed
            val placements: MutableSet<PlacementType> = HashSet()
            // Fullscreen is always requested. Card and banner are requested only when no card
            // holder is registered and the list sits at its top row.
            placements.add(PlacementType.FULLSCREEN)

            val isHolderNull = MessageManager.getInstance2().isCardHolderUnregistered(this)
            LOG.debug("onStart - cardHolderEmpty = $isHolderNull", null)
            if (isHolderNull) {
                // A missing list gives -1, so no card or banner is requested then.
                val firstVisibleElement: Int = noteListView?.firstVisiblePosition ?: -1
                LOG.debug("onStart - firstVisibleElement = $firstVisibleElement", null)
                if (firstVisibleElement == 0) {
                    // The card is withheld during the first-launch tutorial, but the banner is
                    // still requested.
                    if (!isInFirstLaunchTutorial) {
                        placements.add(PlacementType.CARD)
                    }

                    LOG.debug("onStart - requesting a banner placement", null)
                    placements.add(PlacementType.BANNER)
                }
            }

            MessageHandler.getInstance().requestPlacements(placements, mActivity)
        }
    }

    override fun onStop() {
        super.onStop()
        // This uses the same condition as onStart, so only the registrations made there are
        // removed.
        if (AccountUtils.accountManager().hasAccount() && !isListModeActive) {
            // unregister the communications engine strategy when this fragment is no longer on screen
            JalriDex.getInstance().deregisterInterfacer("NoteListFragment")
            MessageHandler.getInstance().unregisterListener("NoteListFragment")
        }
        MessageManager.getInstance2().registerCardHolder(this, false)
        listAdapter?.onPause()
        // Pending tutorial tasks are dropped so that none runs while the fragment is stopped.
        helpHandle?.let { helpHandle ->
            helpHandle.setEnabled(false)
            helpHandle.clearPending()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A failure in the loading moment is only printed, and view setup continues.
        try {
            NoteListRefreshHelper.instance.showLoadingMoment(this@NoteListFragment)
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Creates the tutorial step for the skittle button, or null if that button is not present.
     * @param completedStep    event the completed step
     * @param nextStep    event the next step
     * @param index    event the index of next step
     * @return Return the skittle action step
     */
    protected fun createSkittleAction(completedStep: Tutorial.TutorialStepId, nextStep: Skittle, index: Int): Tutorial.TutorialStep? {
        val btnId = SkittlesManager.getSkittleViewId(nextStep)
        // A result of -1 marks a skittle with no view, and then no step is made.
        if (btnId != -1) {
            return NoteListTutorialStep(this@NoteListFragment, completedStep, index)
        } else {
            LOG.error("The skittle button for text note is not present", null)
        }
        return null
    }

    /** event bus subscriptions **/
    @Keep
    @RxBusSubscribe
    fun penBus(penBusBean: RalveRixRxBusBean) {
        // Only the offline-data message is handled, and every other message is ignored.
        if (penBusBean.msg == "ralverix_pen_getofflinedata") {
            RalveRixOfflineController.instance.onGetOfflineDataNotify()
        }
    }

    @Keep
    @RxBusSubscribe(threadMode = RxBusThreadMode.MAIN)
    fun privateLockMaskStatus(maskEvent: PrivateLockMaskEvent) {
        // Mask events matter only in list mode while locked. Hiding the mask refreshes the menu
        // only for the current notebook.
        if (isListModeActive && lockState == LockState.LOCKED.value) {
            LOG.debug("privateLockMaskStatus \u6536\u5230\u4e8b\u4ef6 event:$maskEvent", null)
            if (maskEvent.showMask) {
                updateLockView()
            } else if (TextUtils.equals(currentNotebookGuid, maskEvent.notebookGuid)) {
                refreshOptionsMenu()
            }
        }
    }

    @Keep
    @RxBusSubscribe(threadMode = RxBusThreadMode.MAIN)
    fun privateLockStatus(rxEvent: PrivateLockRxEvent) {
        // The lock state follows only this list's notebook. Events for other notebooks still
        // refresh the menu below when they are not locking.
        entityHelperBase?.let { base ->
            if (rxEvent.noteBookId == base.guid) {
                lockState = rxEvent.lockStatus
                updateLockView()
            }
        }

        if (rxEvent.lockStatus != LockState.LOCKED.value) {
            refreshOptionsMenu()
        }

        // The toast appears only for lock events that name a notebook.
        if (!TextUtils.isEmpty(rxEvent.noteBookId) && rxEvent.lockStatus == LockState.LOCKED.value) {
            ToastUtils.show(getString(R.string.private_lock_add_tips), 1)
        }
    }
    /** end event bus subscriptions **/

    override fun configureSyncIntentFilter(filter: IntentFilter) {
        filter.addAction("com.obnevio.action.THUMBNAIL_DONE")
        filter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
        filter.addAction("com.obnevio.action.CHUNK_DONE")
        filter.addAction("com.obnevio.action.CONTENT_DONE")
        filter.addAction("com.obnevio.action.ACTION_SNIPPET_UPDATED")
        filter.addAction("com.obnevio.action.LOGOUT_DONE.V2")
        filter.addAction("com.obnevio.action.NOTE_UPDATED_INTERNAL")
        filter.addAction("com.obnevio.action.NOTEBOOK_UPDATED")
        filter.addAction("com.obnevio.action.NOTEBOOK_UPLOADED")
        filter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED")
        filter.addAction("com.obnevio.action.SHORTCUTS_UPDATED")
        filter.addAction("com.obnevio.action.SUBSCRIPTIONS_UPDATED")
        filter.addAction("com.obnevio.action.SEARCH_RESULT_RECEIVED")
        filter.addAction("com.obnevio.action.ACTION_EMPTY_TRASH")
        filter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED")
        filter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
        filter.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
        filter.addAction("com.obnevio.action.ACTION_TAG_RENAME_DONE")
        filter.addAction("com.obnevio.action.TAG_DELETED")

        // The base sync actions are added on top of these list-specific ones.
        addSyncActions(filter)
    }

    fun launchNoteFromTablet() {
        if (noteListAdapter != null && TabletUtils.isTablet2()) {
            if (mActivity is TabletMainActivity) {
                val activity = mActivity as TabletMainActivity?

                if (activity!!.isNoteListShown()) {
                    // A null first section means the list is empty, and that case falls back to
                    // openMainFromTablet.
                    val firstItem = noteListAdapter!!.getSectionName(0)

                    val c = appContext
                    val openMainFromTabletIntent = Intent(c, MainActivity::class.java).putExtra("FRAGMENT_ID", 300)
                    if (!TextUtils.isEmpty(storeUrl)) {
                        openMainFromTabletIntent.putExtra("NOTE_STOREURL", storeUrl)
                    }

                    if (firstItem != null && getListView() != null) {
                        // The selection is cleared before row 0 is picked, so no earlier row stays
                        // recorded as selected.
                        selectedPosition = -1
                        onFocusChanged(true)

                        // In action mode the first row is not opened automatically.
                        if (!isActionModeActive) {
                            selectNote(0, firstItem)
                            onItemViewChanged(0, noteListView)
                        }
                    } else {
                        openMainFromTablet()

                    }
                } else if (activity.getPaneMode() == 1 && activity.isNoteShown()) {
                    // In pane mode 1 with a note open, only an empty list triggers the fallback.
                    val firstItem = noteListAdapter!!.getSectionName(0)
                    if (firstItem == null) {
                        openMainFromTablet()
                    }
                }
                // The panes are refreshed on every tablet path, whichever branch ran.
                activity.refreshPanes()
            }
        }
    }

    /**
     * Track an action taken on a multiselected note
     * @param label Label to describe the kind of action taken
     */
    protected fun trackMultiselectAction(label: String) {
        Tracker.trackEvent("internal_android_multiselect_action", label, null, null)
    }

    override fun isQueryValid(query: String): Boolean {
        // A query passes only once. A true entry is consumed on the first check, so a repeat check
        // returns false. Missing or false entries also give false and stay in the map.
        val wasQueryCancelled = pendingActions[query]
        if (wasQueryCancelled != null && wasQueryCancelled) {
            pendingActions.remove(query)
            return true
        }
        return false
    }

    /**
     * Shifts the task dates of the notebook's reminders from [rangeStart] on in steps of [diff],
     * stopping at the first reminder that is already far enough away.
     */
    protected fun bulkMoveReminders(noteBookGuid: String?, linkedNoteBookGuid: String?, rangeStart: Long, goingDown: Boolean, diff: Int) {
        // With goingDown, reminders at or before rangeStart are taken newest first. Otherwise
        // reminders at or after it are taken oldest first.
        var rangeQuery = "task_date <= ?"
        var descAscString = " DESC"
        if (!goingDown) {
            rangeQuery = "task_date >= ?"
            descAscString = " ASC"
        }

        var cursor: Cursor? = null
        try {
            if (DEBUG_ENABLED) {
                LOG.debug("bulk moving reminders given " + (if (goingDown) "down" else "up") + " with " + rangeStart + ", and increment is: " + diff, null)
            }

            var query: String
            lateinit var selectionArgs: Array<String?>
            lateinit var dataUri: Uri
            // A linked notebook guid selects the linked-notes table. Otherwise reminders are
            // matched by the personal notebook guid.
            if (linkedNoteBookGuid.isNullOrEmpty()) {
                query = rangeQuery + " AND notebook_guid= ?"
                dataUri = ProviderContract.NoteDirectUris.CONTENT_URI
                selectionArgs = arrayOf("$rangeStart", noteBookGuid)
            } else {
                query = rangeQuery + " AND linked_notebook_guid= ?"
                dataUri = ProviderContract.LinkedNotesContract.CONTENT_URI
                selectionArgs = arrayOf("$rangeStart", linkedNoteBookGuid)
            }

            val columns = arrayOf("guid", "task_date")
            val orderBy = "task_date$descAscString"

            cursor = account.contentReader().query(dataUri, columns, query, selectionArgs, orderBy)

            if (cursor != null && cursor.moveToFirst()) {
                var newReminderTime = rangeStart
                // One ContentValues object is reused for every row. Both keys are overwritten on
                // each pass, so no value carries over from an earlier row.
                val values = ContentValues()
                var numItemsUpdated = 0
                // Rows arrive sorted away from rangeStart, so once one reminder is already at
                // least diff from the running time, every later row is further still and the loop
                // stops there instead of scanning the rest.
                loop@ do {
                    val guid = cursor.getString(0)
                    val oldTaskDate = cursor.getLong(1)

                    // With goingDown, rangeStart 1000 and diff -10, 995 moves to 980 and 985 moves
                    // to 970. Then 950 stops the loop, because 950 - 970 = -20 is not above -10.
                    val noMoveNeeded = if (goingDown) {
                        (oldTaskDate - newReminderTime) <= diff
                    } else {
                        (oldTaskDate - newReminderTime) >= diff
                    }
                    if (noMoveNeeded) {
                        break@loop
                    }
                    newReminderTime += diff.toLong()
                    numItemsUpdated++
                    if (numItemsUpdated == 1) {
                        newReminderTime += diff.toLong()
                    }

                    values.put("task_date", newReminderTime)
                    values.put("dirty", 1)

                    val selectionString = "guid" + " = ?"

                    // The draft lock is held around the change notice and the write. It is
                    // released in finally so a failed update does not leave the note locked; a
                    // failed unlock is only logged.
                    try {
                        DraftLockManager.getInstance().lock(guid)
                        EvernoteDatabaseUpdateHelper.onNoteChanged(account, guid, linkedNoteBookGuid != null)

                        account.contentWriter()
                                .update(dataUri, values, selectionString, arrayOf(guid))
                    } finally {
                        try {
                            DraftLockManager.getInstance().unlock(guid)
                        } catch (e: IOException) {
                            LOG.debug("failed to unlock note we expected to be locked in bulkMoveReminders $guid", e)
                        }
                    }
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            // Any failure ends the run and is logged. Rows already written stay moved, since
            // nothing in this method rolls them back.
            LOG.error("error bulk moving note reminder orders", e)
        } finally {
            if (cursor != null) {
                try {
                    cursor.close()
                } catch (exception: Exception) {
                }
            }
        }
    }

    protected fun updateActionModeOverlayPosition(animate: Boolean) {

        if (!isActionModeActive) {
            return
        }

        val overlay = actionModeOverlay ?: return

        // Header rows are subtracted so that pos is an adapter position. Header children give a
        // negative pos and are skipped.
        val firstVisible = noteListView!!.firstVisiblePosition - noteListView!!.headerViewsCount
        var lastActivePosition = -1

        // This finds the last visible child whose group is enabled or visible. The overlay is
        // anchored at the child just after it, or at child 0 if none qualifies.
        for (i in 0 until noteListView!!.childCount) {
            val pos = firstVisible + i
            if (pos < 0) {
                continue
            }
            val groupPos = listAdapter!!.getGroupIndex(pos)
            if (listAdapter!!.isGroupEnabled(groupPos) || listAdapter!!.isGroupVisible(groupPos)) {
                lastActivePosition = i
            }
        }

        val anchorViewPosition = lastActivePosition + 1
        // When every visible child is active, the anchor index equals childCount and no anchor is
        // on screen.
        if (anchorViewPosition < noteListView!!.childCount) {
            val anchorView = noteListView!!.getChildAt(anchorViewPosition)
            // In reminders mode the full-size overlay is shifted down to the anchor, covering the
            // rows below it, and never moves above the list top.
            if (isRemindersActionMode) {
                val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                overlay.layoutParams = layoutParams
                overlay.translationY = Math.max(0f, anchorView.y)
            } else if (anchorView != null && anchorView.y >= 0) {
                val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, anchorView.y.toInt())
                overlay.layoutParams = layoutParams
                overlay.translationY = 0f
                overlay.visibility = View.VISIBLE
                setAdapterEnabled(true)
            } else {
                overlay.visibility = View.GONE
                setAdapterEnabled(false)
                return
            }
        } else {
            if (isRemindersActionMode) {
                // With no anchor on screen, the reminders overlay is pushed to the list's bottom
                // edge, out of view.
                overlay.translationY = noteListView!!.height.toFloat()
            }
        }
        // The fade goes from 0 to 1 over 200 ms. A failure here is only logged and leaves the
        // placement already set.
        if (animate) {
            try {
                val anim = AlphaAnimation(0.0f, 1.0f)
                anim.duration = 200
                overlay.startAnimation(anim)
            } catch (e: Exception) {
                LOG.error("updateActionModeOverlayPosition - exception thrown in animation block", null)
            }
        }
    }

    override fun setMaskVisibility(visible: Boolean) {
        val activity = mActivity
        val window = activity.window ?: return
        val windowRoot = window.decorView as ViewGroup? ?: return
        var mask: View? = windowRoot.findViewById(R.id.mask)

        // The mask is added to the decor view once and found by R.id.mask afterwards, so repeated
        // calls reuse one view.
        if (mask == null) {
            mask = View(activity)
            mask.id = R.id.mask
            ViewUtil2.setBackground(mask, activity.resources.getDrawable(R.drawable.fd_default_bg))
            windowRoot.addView(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (visible) {
            mask.visibility = View.VISIBLE
        } else {
            mask.visibility = View.GONE
        }
    }

    @Deprecated("")
    override fun shouldToolbarCastShadow(): Boolean {
        var outVal: Boolean

        // no shadow while a banner message is showing
        if (MessageHandler.getInstance().isMessageShown(PlacementType.BANNER)) {
            return false
        }

        // defer to a parent EvernoteFragment
        val parent = parentFragment
        if (parent is EvernoteFragment) {
            outVal = parent.shouldToolbarCastShadow()
        } else {
            val header = headerView
            // A shadow shows when there is no visible header, when the empty state is hidden, or
            // when the list has scrolled past its first position.
            outVal = header == null
                    || header.visibility == View.GONE
                    || emptyStateLayout.visibility == View.GONE
                    || listPosition > 0
        }
        return outVal
    }
}
