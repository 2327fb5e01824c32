package com.evernote.ui

import app.brivezo.BriveZoCard
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.gtm.tests.GtmTestSet
import com.evernote.client.gtm.tests.GtmTestStore
import com.evernote.clipper.ClipAuthHelper
import com.evernote.clipper.ClipboardChecker
import com.evernote.clipper.RemindClipperCardHelper
import com.evernote.help.HelpDialog
import com.evernote.help.SpotlightView
import com.evernote.help.ThrottledTaskQueue
import com.evernote.help.Tutorial
import com.evernote.messages.BaseMessageCard
import com.evernote.messages.CardViewCreator
import com.evernote.messages.InspirationalCards
import com.evernote.messages.MessageCardDialog
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageTrigger
import com.evernote.payment.unpaid.RemindUnpaidCardHelper
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.notebook.NotebookSubmitHelper
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.SkittleHelper
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.DialogFactory
import com.evernote.util.LocaleUtils2
import com.evernote.util.ShortcutUtil
import com.evernote.util.TabletUtils
import com.obnevio.R
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.ralverix.RalveRixCardManager
import com.obnevio.everreccard.helper.EverRecCardHomeCardHelper
import com.obnevio.everreccard.helper.EverRecCardMergeCardHelper
import com.obnevio.cyrilin.note.CyriLinOfflineCardHelper
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.main.activity.MainActivity
import ext.sendAppBroadcast
import logging2.Logger2
import message.MessageHandler
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A note list whose ListView carries a stack of card headers above the notes. It builds its
 * dialogs by id and releases receivers, handler messages, the adapter, the cursor and the executor
 * on destroy.
 */
open class NoteListFragment : com.evernote.ui.EvernoteFragment(), AbstractCursorList.CursorListener, ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, Tutorial.HelpListener, SearchListCallbacks, ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {
    private var pendingAction: Runnable? = null

    @JvmField
    protected var skittleHelper: SkittleHelper? = null

    lateinit var plurals: PluralFormatter

    @JvmField
    protected var homeHeaderSelectBar: HomeHeaderSelectBarView? = null

    @JvmField
    var gtmTest: GtmTestSet? = null

    private var bottomSpacerLayout: FrameLayout? = null

    @JvmField
    var gtmTestB: GtmTestStore? = null

    @JvmField
    protected var dockHeader: ViewGroup? = null

    @JvmField
    protected var aiHelper: BriveZoCard? = null

    @JvmField
    protected var actionContainer: ViewGroup? = null

    @JvmField
    protected var clipperHelper: RemindClipperCardHelper? = null

    @JvmField
    protected var offlineContainer: ViewGroup? = null

    @JvmField
    protected var unpaidHelper: RemindUnpaidCardHelper? = null

    @JvmField
    protected var clipboardChecker: ClipboardChecker? = null

    @JvmField
    protected var clipperCardController: RalveRixCardManager? = null

    @JvmField
    protected var skittlesController: SkittlesController? = null

    @JvmField
    protected var mEntityHelper: NoteListCursor? = null

    lateinit var contentContainer2: ViewGroup

    @JvmField
    protected var listView: ListView? = null

    @JvmField
    protected var contentLoaded = false

    @JvmField
    protected var offlineSwitch: SwitchCompatFix? = null

    @JvmField
    protected var cardContainer: ViewGroup? = null

    @JvmField
    protected var helpHandle: ThrottledTaskQueue<Void>? = null

    private var refreshReceiver: BroadcastReceiver? = null

    private var notebookHelper: NotebookSubmitHelper? = null

    @JvmField
    protected var filterMenuItem: MenuItem? = null

    private var mNoteReceiver: BroadcastReceiver? = null

    @JvmField
    protected var banner: EvernoteBanner? = null

    private var footerView: NoteListFooterView? = null

    @JvmField
    protected var clipAuthHelper: ClipAuthHelper? = ClipAuthHelper(null, this)

    @JvmField
    protected var listAdapter: AbsListAdapter? = null

    /**
     * Guards destroyed and the teardown in onDestroy.
     */
    @JvmField
    protected val lock = Any()

    @JvmField
    protected var destroyed = false

    @JvmField
    protected var forceHeader = false

    @JvmField
    protected var showGroupHeaders = true

    @JvmField
    protected var contextMenuEnabled = true

    @JvmField
    protected var showEmptyState = true

    /**
     * Reset to 0 in onDestroy when the executor is shut down.
     */
    @JvmField
    protected var activeTasks: Int = 0

    /**
     * Keys are passed to mEntityHelper.getTitle when exactly one note is selected. The map size
     * gives the count in the delete dialog.
     */
    @JvmField
    protected var selectedNotes: HashMap<Int, String> = HashMap()

    /**
     * The handler is bound to the main looper, so its messages always run on the main thread,
     * whichever thread sends them.
     */
    @JvmField
    var uiHandler: Handler = NoteListHandler(this, Looper.getMainLooper())

    /**
     * A single thread runs background tasks one at a time in submission order. The executor is
     * shut down in onDestroy.
     */
    @Volatile
    @JvmField
    protected var backgroundExecutor: ExecutorService? = Executors.newSingleThreadExecutor()

    /**
     * Builds the dialog for each known id. Any other id goes to the superclass. For 2103 the
     * result can be null.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        when (id) {
            2118 -> {
                val spacer = if (TabletUtils.isTablet2())
                    R.raw.explore_evernote_tablet
                else
                    R.raw.explore_evernote_phone
                val card = BaseMessageCard(
                        this.mActivity,
                        this.account,
                        R.string.card_explore_evernote_later_title,
                        R.string.card_explore_evernote_for_more_body,
                        spacer,
                        R.color.card_inspire_menu_bg)
                val exploreDialog = MessageCardDialog(this.mActivity, this.account.info(), card)
                // The card cannot be dismissed by itself, so completion is recorded only through
                // the OK action or the cancel listener.
                card.setDismissible(false)
                card.setCardActions(object : CardViewCreator.CardActions {
                    override fun isAvailable(type: Int): Boolean {
                        // size() is 1, so 0 is the only action index. The method always returns
                        // false after handling it.
                        if (type == 0) {
                            InspirationalCards.completeExploreEvernoteDialog(this@NoteListFragment.mActivity)
                            exploreDialog.dismiss()
                            MessageManager.getInstance2().dismissCards(this@NoteListFragment.account, InspirationalCards::class.java)
                            MessageManager.getInstance2().showDialogIfNeeded(this@NoteListFragment.mActivity, this@NoteListFragment.account, MessageTrigger.TriggerPoint.AFTER_FLE)
                        }
                        return false
                    }

                    override fun getCardId(`val`: Int): String? {
                        return when (`val`) {
                            0 -> this@NoteListFragment.mActivity.getString(R.string.ok)
                            else -> null
                        }
                    }

                    override fun size(): Int {
                        return 1
                    }
                })
                // A cancel (back press or outside touch) repeats the OK path, so the explore
                // dialog is marked complete and the AFTER_FLE check still runs however the dialog
                // closes.
                exploreDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        InspirationalCards.completeExploreEvernoteDialog(this@NoteListFragment.mActivity)
                        exploreDialog.dismiss()
                        MessageManager.getInstance2().dismissCards(this@NoteListFragment.account, InspirationalCards::class.java)
                        MessageManager.getInstance2().showDialogIfNeeded(this@NoteListFragment.mActivity, this@NoteListFragment.account, MessageTrigger.TriggerPoint.AFTER_FLE)
                    }
                })
                return exploreDialog
            }

            2127, 2117 -> {
                // Only 2127 opens the main screen before closing the card
                val openMain = id == 2127
                val spacer = if (TabletUtils.isTablet2())
                    R.raw.explore_evernote_tablet
                else
                    R.raw.explore_evernote_phone
                val card = BaseMessageCard(
                        this.mActivity,
                        this.account,
                        R.string.card_explore_evernote_for_more_title,
                        R.string.card_explore_evernote_for_more_body,
                        spacer,
                        R.color.card_inspire_menu_bg)
                val exploreDialog = MessageCardDialog(this.mActivity, this.account.info(), card)
                card.setDismissible(false)
                card.setCardActions(object : CardViewCreator.CardActions {
                    override fun isAvailable(type: Int): Boolean {
                        if (type == 0) {
                            if (openMain) {
                                // The started MainActivity receives the FRAGMENT_ID extra.
                                val i = Intent()
                                i.setClass(this@NoteListFragment.mActivity, MainActivity::class.java)
                                i.putExtra("FRAGMENT_ID", 3750)
                                this@NoteListFragment.mActivity.startActivity(i)
                            }
                            InspirationalCards.completeExploreEvernoteDialog(this@NoteListFragment.mActivity)
                            exploreDialog.dismiss()
                            // Only 2117 asks for the AFTER_FLE dialog here, because 2127 has
                            // already started MainActivity. The cancel listener below requests it
                            // for both ids. Unlike 2118, neither id dismisses the
                            // InspirationalCards cards.
                            if (!openMain) {
                                MessageManager.getInstance2().showDialogIfNeeded(this@NoteListFragment.mActivity, this@NoteListFragment.account, MessageTrigger.TriggerPoint.AFTER_FLE)
                            }
                        }
                        return false
                    }

                    override fun getCardId(`val`: Int): String? {
                        return when (`val`) {
                            0 -> this@NoteListFragment.mActivity.getString(R.string.ok)
                            else -> null
                        }
                    }

                    override fun size(): Int {
                        return 1
                    }
                })
                exploreDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        InspirationalCards.completeExploreEvernoteDialog(this@NoteListFragment.mActivity)
                        exploreDialog.dismiss()
                        MessageManager.getInstance2().showDialogIfNeeded(this@NoteListFragment.mActivity, this@NoteListFragment.account, MessageTrigger.TriggerPoint.AFTER_FLE)
                    }
                })
                return exploreDialog
            }

            2103 -> {
                var dialog: AlertDialog? = null
                if (this.mEntityHelper == null) {
                    LOG.error("createDeleteNotesDialog - mEntityHelper is null; aborting", null as Throwable?)
                } else {
                    try {
                        val builder = ENAlertDialogBuilder(this.mActivity)
                        val titlestr: String
                        val messstr: String
                        // The singular title is used only for exactly one selection. An empty map
                        // also takes the plural branch, with a count of 0.
                        if (this.selectedNotes.size == 1) {
                            // With a single entry, HashMap iteration order does not matter. Its
                            // key is the value passed to getTitle.
                            val firstValue = (this.selectedNotes.entries.iterator() as Iterator<*>).next() as Map.Entry<*, *>
                            val title = this.mEntityHelper!!.getTitle(firstValue.key as Int)
                            titlestr = this.mActivity.resources.getString(R.string.delete_note, title)
                            messstr = this.mActivity.resources.getString(R.string.delete_note_confirmation)
                        } else {
                            titlestr = this.mActivity.resources.getString(R.string.delete_multiple_note, this.selectedNotes.size)
                            messstr = this.mActivity.resources.getString(R.string.delete_notes_confirmation)
                        }

                        builder.setTitle(titlestr)
                        builder.setMessage(messstr)
                        builder.setPositiveButton(R.string.ok, NoteListRemoveAllClickListener(this))
                        builder.setNegativeButton(R.string.cancel, NoteListRemoveDialogClickListener(this))
                        dialog = builder.create()
                    } catch (e: Exception) {
                        LOG.error("createDeleteNotesDialog - couldn't show Note List Delete Confirm Dialog: ", e)
                    }

                }

                return dialog
            }

            // Both buttons end by calling betterRemoveDialog with this id. Download also checks
            // the offline switch, but only while it exists.
            2132 -> return ENAlertDialogBuilder(this.mActivity).setMessage(R.string.you_tried_to_access_this_download_next_time)
                    .setPositiveButton(R.string.download, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, which: Int) {
                            if (this@NoteListFragment.offlineSwitch != null) {
                                this@NoteListFragment.offlineSwitch!!.setChecked(true)
                            }
                            this@NoteListFragment.betterRemoveDialog(id)
                        }
                    })
                    .setNegativeButton(R.string.no_thanks, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, which: Int) {
                            this@NoteListFragment.betterRemoveDialog(id)
                        }
                    })
                    .create()

            2114 -> {
                val helpDialog = HelpDialog(this.mActivity)
                val target = SpotlightView.Target(this.mActivity, R.id.note_list_share)
                helpDialog.setSpotlight(target)
                // Outside touches do not dismiss the spotlight, so the dialog closes only through
                // its own controls. It is then removed by id.
                helpDialog.setDismissOnOutsideTouch(false)
                helpDialog.setTitle(R.string.fd_share_notebook_dlg_title)
                helpDialog.setMessage(R.string.fd_share_notebook_dlg_txt)
                helpDialog.setDismissListener(object : HelpDialog.HelpDialogListener {
                    override fun onDismiss(di: DialogInterface) {
                        LOG.debug("onDismiss", null as Throwable?)
                        this@NoteListFragment.removeDialog(2114)
                    }
                })
                return helpDialog
            }

            2135 -> return AlertDialog.Builder(this.mActivity)
                    .setTitle(R.string.notebook_open_error)
                    .setMessage(R.string.notebook_not_found_helpful)
                    .setPositiveButton(R.string.ok, NoteListDismissListener(this))
                    .setOnCancelListener(NoteListCancelListener(this)).create()

            2134 -> return notebookHelper!!.createNotebookDialog(false, this.createNotebookParams(), null)
            2136 -> return DialogFactory.createPaddedDialogBuilder(this.mActivity).setTitle(R.string.max_notebooks_title).setMessage(R.string.max_notebooks_msg).setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    this@NoteListFragment.betterRemoveDialog(2136)
                }
            }).create()
            2133 -> return this.account.dialogHelper().createDialog(this.mActivity, "rglr_notebook_dialog_after_creation", this.gtmTest, this.gtmTestB)
            2108 -> return DialogFactory.createPaddedDialogBuilder(this.mActivity).setTitle(R.string.shortcuts_too_many_title).setMessage(R.string.shortcuts_too_many_description).setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    this@NoteListFragment.betterRemoveDialog(2108)
                }
            }).create()
            2137 -> {
                val feedsDialog = AlertDialog.Builder(this.mActivity)
                        .setView(R.layout.note_feeds_dialog).create()
                // With a transparent window background, only the note_feeds_dialog layout's own
                // drawing is visible.
                feedsDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                // The layout is inflated a second time. Setting this view on the dialog replaces
                // the one given to the builder, so the logo and the click listener below belong to
                // the view actually shown.
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.note_feeds_dialog, null, false)
                view.findViewById<ImageView>(R.id.logo)
                        .setImageResource(if (LocaleUtils2.isChinese())
                            R.drawable.ever_hub_guide_logo
                        else
                            R.drawable.ever_hub_guide_logo_eng)
                view.setOnClickListener(NoteFeedsDialogClickListener(this, feedsDialog))
                feedsDialog.setView(view)
                return feedsDialog
            }
        }
        return super.onCreateDialog(id)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = createView(inflater, container, savedInstanceState, TabletUtils.isTablet2())
        this.addHeaderViews()
        this.actionContainer = FrameLayout(this.mActivity)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each header spans the list width and is as
        // tall as its content.
        val lp3 = AbsListView.LayoutParams(-1, -2)
        this.actionContainer!!.layoutParams = lp3
        // Headers appear in the list in the order they are added. That order is: this action
        // container, the two rec-card frames, dockHeader, the pen card, the marker offline card,
        // offlineContainer and bottomSpacerLayout.
        this.listView!!.addHeaderView(this.actionContainer)

        this.clipperHelper = RemindClipperCardHelper(this.mActivity!!, this.account, this.clipAuthHelper)
        this.clipboardChecker = ClipboardChecker()

        // Each card helper renders into its own list header container
        val frameLayout = FrameLayout(this.mActivity)
        frameLayout.setBackgroundColor(resources.getColor(R.color.gray_fc))
        frameLayout.layoutParams = AbsListView.LayoutParams(-1, -2)
        this.listView!!.addHeaderView(frameLayout)
        EverRecCardHomeCardHelper(this.mActivity!!, this, frameLayout)
        val frameLayout1 = FrameLayout(this.mActivity)
        frameLayout1.setBackgroundColor(resources.getColor(R.color.gray_fc))
        frameLayout1.layoutParams = AbsListView.LayoutParams(-1, -2)
        this.listView!!.addHeaderView(frameLayout1)
        EverRecCardMergeCardHelper(this.mActivity!!, this, frameLayout1)

        this.dockHeader = FrameLayout(this.mActivity)
        val lp7 = AbsListView.LayoutParams(-1, -2)
        this.dockHeader!!.layoutParams = lp7
        this.listView!!.addHeaderView(this.dockHeader)
        // The AI tip card draws into dockHeader.
        aiHelper = BriveZoCard(this.mActivity!!, this.dockHeader)

        val frameLayout2 = FrameLayout(this.mActivity)
        frameLayout2.setBackgroundColor(resources.getColor(R.color.gray_fc))
        frameLayout2.layoutParams = AbsListView.LayoutParams(-1, -2)
        listView!!.addHeaderView(frameLayout2)
        clipperCardController = RalveRixCardManager(this.mActivity!!, this, frameLayout2)
        val frameLayout3 = FrameLayout(this.mActivity)
        frameLayout3.setBackgroundColor(resources.getColor(R.color.gray_fc))
        frameLayout3.layoutParams = AbsListView.LayoutParams(-1, -2)
        listView!!.addHeaderView(frameLayout3)
        CyriLinOfflineCardHelper(this.mActivity!!, this, frameLayout3)
        this.offlineContainer = FrameLayout(this.mActivity)
        val lp4 = AbsListView.LayoutParams(-1, -2)
        this.offlineContainer!!.layoutParams = lp4
        listView!!.addHeaderView(offlineContainer)
        // The unpaid reminder card draws into offlineContainer.
        unpaidHelper = RemindUnpaidCardHelper(this.mActivity!!, offlineContainer)
        bottomSpacerLayout = FrameLayout(this.mActivity)
        val lp5 = AbsListView.LayoutParams(-1, -2)
        bottomSpacerLayout!!.layoutParams = lp5
        listView!!.addHeaderView(bottomSpacerLayout)

        this.setupListListeners()
        // The free-trial interstitial is shown only if it was never shown and
        // Evernote.isProcessing() is true. It is posted so it runs later on the main thread
        // instead of during view creation.
        if (!AppPrefs.freeTrialInterstitialShown.value() && Evernote.isProcessing()) {
            this.contentContainer2.post(ShowFreeTrialRunnable(this))
        }
        val i = this.effectiveIntent
        // 4 is used when there is no intent, when the intent lacks FILTER_BY, and as the
        // getIntExtra default.
        var filterBy = 4
        if (i != null && i.hasExtra("FILTER_BY")) {
            filterBy = i.getIntExtra("FILTER_BY", 4)
        }

        // Skittles are set up only inside DrawerNoteListActivity and when the filter is not a
        // delete action.
        if (mActivity is DrawerNoteListActivity && !isDeleteAction(filterBy)) {
            val helper = skittleHelper
            if (helper != null && helper.getSkittles(this) != null) {
                skittlesController = skittleHelper!!.getSkittles(this)
                skittlesController!!.setItemClickListener(this.noteTypeListener)
                // savedInstanceState is null on first creation.
                skittlesController!!.restoreState(savedInstanceState)
            }
        }

        return view
    }

    override fun onDestroy() {
        // Each receiver field is nulled after unregistering, so a repeated call skips it. An
        // exception is logged and does not stop the teardown below.
        try {
            if (this.mActivity != null && this.refreshReceiver != null) {
                (this.mActivity as EvernoteFragmentActivity).unregisterReceiver(this.refreshReceiver!!)
                this.refreshReceiver = null
            }
            if (this.mActivity != null && this.mNoteReceiver != null) {
                (this.mActivity as EvernoteFragmentActivity).unregisterReceiver(this.mNoteReceiver!!)
                this.mNoteReceiver = null
            }
        } catch (e: Exception) {

            LOG.error(e, e)
        }

        // The teardown runs under lock so that code synchronizing on the same lock sees destroyed
        // set together with the adapter, cursor and executor being released. Pending messages 100
        // and 5 are removed first so none of them runs on a half-torn-down fragment.
        synchronized(this.lock) {
            this.uiHandler.removeMessages(100)
            this.uiHandler.removeMessages(5)
            this.destroyed = true
            if (this.listAdapter != null) {
                this.listAdapter!!.reset()
                this.listAdapter = null
            }
            if (this.mEntityHelper != null) {
                this.mEntityHelper!!.reset()
                this.setNoteListCursor(null)
            }
            if (listView != null) {
                listView!!.adapter = null
            }
            // activeTasks is zeroed before shutdownNow, which interrupts the running task and
            // drops queued ones.
            if (this.backgroundExecutor != null) {
                this.activeTasks = 0
                this.backgroundExecutor!!.shutdownNow()
            }
            super.onDestroy()
        }
        // The help queue is shut down outside the lock and nulled so it is not shut down twice.
        if (this.helpHandle != null) {
            this.helpHandle!!.shutdown()
            this.helpHandle = null
        }
        MessageHandler.getInstance().release()
    }

    override fun onDetach() {
        super.onDetach()
        val activity = this.mActivity
        if (activity != null) {
            // Other components are told through an app broadcast that this fragment has left its
            // activity.
            activity.sendAppBroadcast(Intent("NOTE_LIST_FRAGMENT_DETACHED"))
        }
    }

    /**
     * contentLoaded is reset so the next view loads its content again. The view references are
     * dropped so they do not outlive the view.
     */
    override fun onDestroyView() {
        this.contentLoaded = false
        this.cardContainer = null
        this.pendingAction = null
        this.homeHeaderSelectBar = null

        super.onDestroyView()
    }

    companion object {

        @JvmField
        protected val LOG = Logger2.forClass(NoteListFragment::class.java)
    }

}
