package com.evernote.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.annotation.Nullable
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.davemorrissey.labs.subscaleview.c_2
import com.evernote.Evernote
import com.evernote.asynctask.ProgressAsyncTask.TaskResultListener
import com.evernote.client.tracker.Tracker
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.LinkedNotebookCursorHelper
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ThumbnailLoader
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittlesManager
import com.evernote.util.ActivityUtils
import com.evernote.util.Global
import com.evernote.util.ShortcutUtil
import com.evernote.util.StatusBarUtils
import com.evernote.util.ToastUtils
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.R
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import app.image.NotebookRestrictions
import app.cyrilin.CyriLinRepository
import actionmode.ActionModeController
import analytics.AnalyticsDimension
import broadcast.ContentClass
import notes.activity.NoteFragmentActivityProvider
import logging2.Logger2

open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener, ShortcutUtil.ShortcutsListener,
    MessageManager.CardHolder, Tutorial.HelpListener, SearchListCallbacks,
    ViewOptionsDialogs.OptionsSource, TaskResultListener, FreshmanChecker.FreshmanCallback {

    interface IndexResolver {
        fun resolvePosition(cursor: NoteListCursor?, position: Int, guid: String?): Int
    }
    protected var contentView: View? = null
    @JvmField
    protected var entityHelperBase: NoteQueryBuilder? = null

    private var storeUrl: String? = null

    @JvmField
    internal var allowAutoOpen = false

    @JvmField
    protected var notebookRestrictions: NotebookRestrictions? = null

    protected var disableDefaultBizNbPrompt = false
    @Volatile
    protected var lastAccountKey: String? = null
    protected var contentContainer: ViewGroup? = null
    @Volatile
    protected var askedToSetDefaultBizNb = false

    @Volatile
    @JvmField
    protected var linkedNotebookModel: NotebookRestrictions? = null
    protected var isBusinessNotebook = false
    protected var isBusinessTag = false

    @Nullable
    @JvmField
    protected var noteListAdapter: NoteListCursor? = null

    @JvmField
    protected var reminderRequested = false
    protected var reminderCreationInProgress = false

    @JvmField
    protected var actionMode: ActionModeController? = null

    @JvmField
    protected var listView: ListView? = null
    protected var contentLoaded = false

    @JvmField
    protected var selectionHelper: ViewOptionsDialogs.ViewOptionAdapter? = null
    protected var isRemindersActionMode = false

    protected var addShortcutItem: MenuItem? = null
    protected var selectedGuid: String? = null

    protected var filterMenuItem: MenuItem? = null
    private var footerView: NoteListFooterView? = null
    private val appContext: Context = Evernote.getAppContext()

    @JvmField
    protected var businessMode = false
    protected var listAdapter: ExpandableAdapter? = null
    protected var noteIndexResolver: IndexResolver? = null

    @JvmField
    protected var isLinked = false

    @JvmField
    protected var isRefreshing = false
    protected var createShortcut = false

    /**
     * if true, turn on the context menu for list items
     */
    @JvmField
    protected var contextMenuEnabled = true

    /**
     * Remembers the selected position
     */
    @JvmField
    protected var selectedPosition = 0
    @JvmField
    protected var sortOrder = NoteListCursor.SortOrder.load("NoteListFragment", NoteListCursor.SortOrder.BY_DATE_UPDATED_91)

    protected var showSelection = false

    @JvmField
    protected var showEmptyState = true
    private var hasPrivateLock = false

    /**
     * Bound to the main looper, so handled messages run on the UI thread whatever thread posts
     * them.
     */
    @JvmField
    var handler: Handler = UiHandler(this, Looper.getMainLooper())

    /**
     * Handles the "new note" click.
     */
    fun handleNewNoteClick2(activity: Activity?, view: View?, isDraft: Boolean, skittle: Skittle?) {
        LOG.info("handleNewNoteClick() - $skittle", null)
        if (skittle != null && activity != null) {
            val intent = Intent()
            // The first click after this flag is set only shows the business prompt and clears the
            // flag. It creates no note, so only the next click goes on to the create intent.
            if (disableDefaultBizNbPrompt) {
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "addBusinessNoteDefaultNoteSetup", 0L)
                disableDefaultBizNbPrompt = false
                maybeShowBusinessPrompt(true)
                return
            }
            // True only for scope 1 with no business tag. A linked fragment under that filter then
            // takes the personal-notebook path below.
            val bFilterIsLinkedNB = if (entityHelperBase == null) false else 1 == entityHelperBase!!
                    .getScope() && !isBusinessTag
            if (!isLinked || bFilterIsLinkedNB) {
                if (isListModeActive()) {
                    intent.putExtra("NOTEBOOK_GUID", getCurrentNotebookGuid())
                    intent.putExtra("EXTRA_IS_DEFAULT_NOTEBOOK", false)
                }
            } else {
                var linkedNotebookGuid: String? = null
                var usePersonalNotebookGuid = true
                var isDefaultNotebook = true
                // lastAccountKey wins over notebookRestrictions. isDefaultNotebook stays true
                // unless the notebookRestrictions branch runs while list mode is active.
                if (lastAccountKey != null) {
                    if (c_2.o(linkedNotebookModel)) {
                        linkedNotebookGuid = lastAccountKey
                        usePersonalNotebookGuid = false
                    }
                } else if (c_2.o(notebookRestrictions)) {
                    usePersonalNotebookGuid = false
                    if (isListModeActive()) {
                        linkedNotebookGuid = getCurrentNotebookGuid()
                        isDefaultNotebook = false
                    }
                }
                // If neither check above passes, the note goes to the account's default notebook.
                // Scope 2 also shows a toast to say so.
                if (usePersonalNotebookGuid) {
                    if (null != entityHelperBase && 2 == entityHelperBase!!.getScope()) {
                        ToastUtils.show(mActivity!!.resources.getString(R.string.create_note_in_default_notebook_msg), 1)
                    }
                    intent.putExtra("NOTEBOOK_GUID", account.info().defaultNotebookGuid())
                } else {
                    intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid)
                }
                intent.putExtra("EXTRA_IS_DEFAULT_NOTEBOOK", isDefaultNotebook)
            }
            if (!TextUtils.isEmpty(storeUrl)) {
                intent.putExtra("NOTE_STOREURL", storeUrl)
            }
            // With a nonzero launchMode, entityHelperBase must already be set before this check
            // runs. NAME is split into TAG_NAME_LIST only for scope 1.
            if (launchMode != 0 && 1 == entityHelperBase!!.getScope() && pendingIntent != null) {
                val extras = pendingIntent!!.extras
                if (extras != null && extras.containsKey("NAME")) {
                    intent.putStringArrayListExtra("TAG_NAME_LIST", parseCommaList(extras.getString("NAME")))
                }
            }
            val i = SkittlesManager.createIntent(mActivity, intent, skittle, isDraft, allowAutoOpen)
            Global.accountManager().addAccountToIntent(i, account)
            // A null intent from createIntent stops the launch here.
            i ?: return
            // Only a reminder skittle clicked after reminderRequested uses request code 10. The
            // flag is cleared, so later reminder clicks use the animated launch.
            if (skittle === Skittle.REMINDER && reminderRequested) {
                reminderCreationInProgress = true
                startActivityForResult(i, 10)
                reminderRequested = false
            } else {
                ActivityUtils.startActivityWithAnimation(activity, i, view)
            }
        }
    }

    /**
     * Sets up listeners for the list view.
     */
    protected fun setupListListeners() {
        // listView must be set before this is called.
        listView!!.onItemClickListener = object : HeaderFooterItemClickListener(listView!!) {}
        listView!!.setOnScrollListener(scrollListener)
        if (contextMenuEnabled) {
            // The context menu is registered only when contextMenuEnabled is true at this call.
            // Changing the flag later has no effect here.
            registerForContextMenu(listView)
        }
    }

    /**
     * Click listener for note items in the list view.
     */
    protected fun handleNoteClick2(position: Int, view: View?, isDarft: Boolean) {
        if (DEBUG_ENABLED) {
            LOG.info("handleNoteClick - position = $position; isActionModeStarted = ${actionModeActive()}; mRemindersActionMode = $isRemindersActionMode", null)
        }
        // Negative positions are ignored before any adapter lookup.
        if (position < 0) {
            LOG.warn("handleNoteClick - position is negative; returning now", null)
            return
        }
        // While action mode is on, a click toggles selection and never opens the note. Which
        // toggle runs depends on whether the group is enabled and on isRemindersActionMode. Any
        // other combination consumes the click.
        if (actionModeActive()) {
            val groupPosition = listAdapter!!.findGroupIndex(position)
            if (listAdapter!!.isGroupEnabled(groupPosition) && isRemindersActionMode) {
                toggleNoteSelection(listAdapter!!.getChildPosition(position), position)
            } else if (!listAdapter!!.isGroupEnabled(groupPosition) && !isRemindersActionMode) {
                toggleMultiSelect(position, view)
            }
            return
        }
        // run is inline, so each return in this block leaves handleNoteClick2 itself, not just the
        // lambda. Marker notes are blocked while isMakerEnabled() is true, and PESO_AI_MEETING
        // notes are blocked while they are local only.
        noteListAdapter?.run {
            when(ContentClass.of(getStringField(position, 16))) {
                ContentClass.MARKER -> {
                    if (CyriLinRepository.isMakerEnabled()) {
                        ToastUtils.show(R.string.cyrilin_syncing_launch_detail_tip)
                        return
                    }
                }
                ContentClass.PESO_AI_MEETING -> {
                    if (isLocalOnly(position)) {
                        ToastUtils.show(R.string.everreccard_unsync_note_tip)
                        GalleryUtils.logMessage("EverRecording note usn is 0, skip open detail")
                        return
                    }
                }
            }
        }
        // Only these four field-11 values are tracked. Any other value is opened without an event.
        noteListAdapter?.run {
            val clipperMap = hashMapOf<AnalyticsDimension, String?>(AnalyticsDimension.NOTE_ID to getStringField(position, 0))
            when(getStringField(position, 11)){
                "preset_note_clip" -> Tracker.trackEventWithParams("notelist", "cliper_note", "click", clipperMap)
                "preset_note_outline" -> Tracker.trackEventWithParams("notelist", "outline_note", "click", clipperMap)
                "preset_note_ai" -> Tracker.trackEventWithParams("notelist", "AI_note", "click", clipperMap)
                "preset_note_media" -> Tracker.trackEventWithParams("notelist", "other_note", "click", clipperMap)
            }
        }
        // Selection is recorded before any launch, so it holds even when opening the note fails or
        // the shortcut path finishes the activity.
        selectNote(position, noteListAdapter!!.getStringField(position, 0))
        try {
            // In shortcut mode the shortcut is returned as the activity result and the activity
            // finishes. No note is opened in this mode.
            if (createShortcut) {
                val shortcutIntent = Intent()
                shortcutIntent.action = "com.obnevio.action.VIEW_NOTE"
                shortcutIntent.putExtra("GUID", noteListAdapter!!.getStringField(position, 0))
                shortcutIntent.putExtra("NAME", noteListAdapter!!.getStringField(position, 1))
                shortcutIntent.putExtra("NOTE_RESTRICTIONS", noteListAdapter!!.getIntField(position, 25))
                if (isLinked) {
                    shortcutIntent.putExtra("LINKED_NB", noteListAdapter!!.getGuid(position))
                    shortcutIntent.putExtra("LINKED_NB_RESTRICTIONS", noteListAdapter!!.getOffset(position))
                    shortcutIntent.putExtra("IS_BUSINESS_NB", isBusinessNotebook)
                }
                if (!TextUtils.isEmpty(storeUrl)) {
                    shortcutIntent.putExtra("NOTE_STOREURL", storeUrl)
                }
                Global.accountManager().addAccountToIntent(shortcutIntent, account)
                val iconBitmap = ThumbnailLoader.getNoteThumbnail(mActivity, noteListAdapter!!, position, isLinked, 48, 48, account)
                val icon: IconCompat
                // Falls back to the launcher shortcut drawable when no 48x48 thumbnail can be
                // loaded.
                icon = if (null != iconBitmap) {
                    IconCompat.createWithBitmap(iconBitmap)
                } else {
                    IconCompat.createWithResource(mActivity!!, R.drawable.vd_ic_launcher_shortcut)
                }
                // The shortcut id is the note name (field 1), so two notes with the same name
                // produce the same id.
                val shortcut = ShortcutInfoCompat.Builder(appContext, noteListAdapter!!.getStringField(position, 1))
                        .setIntent(shortcutIntent)
                        .setIcon(icon)
                        .build()
                val result = ShortcutManagerCompat.createShortcutResultIntent(appContext, shortcut)
                resultCode = Activity.RESULT_OK
                resultData = result
                finishActivity()
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "createShortcut", 0L)
                return
            }
            // A blank class from field 16 falls back to the value stored in field 33.
            var contentClass = ContentClass.of(noteListAdapter!!.getStringField(position, 16))
            if (contentClass.isBlank()) {
                //另一个content class存储在club_id中
                contentClass = ContentClass.ofPenultimate(noteListAdapter!!.getStringField(position, 33))
            }
            // DALTETRO content opens through the clipper path only when isDarft is true. Other
            // clipper classes always try it.
            if (contentClass.hasClipper() &&
                    (ContentClass.DALTETRO != contentClass
                            || isDarft)) {
                // Stays true when getClipper() returns null. Otherwise the preview opens only for
                // a non-linked cursor whose field 25 is 0.
                var openNotePreviewElseLaunchPro = true
                contentClass.getClipper()?.run {
                    openNotePreviewElseLaunchPro = !(noteListAdapter is LinkedNotebookCursorHelper) &&
                            noteListAdapter!!.getIntField(position, 25) == 0
                }
                if (openNotePreviewElseLaunchPro) {
                    val noteGuid = noteListAdapter!!.getStringField(position, 0)
                    val linkedNbGuid = noteListAdapter!!.getGuid(position)
                    val intent = Intent(mActivity!!.applicationContext, ContentClassAppLaunchActivity::class.java)
                    intent.putExtra("NOTE_GUID", noteGuid)
                    if (isLinked) intent.putExtra("LINKEDNB_GUID", linkedNbGuid)
                    contentClass.writeToIntent(intent)
                    startIntentForResult(intent, -1)
                    return
                } // else, fall through and launch the note view now
            }
            // Standard note view
            val intent = Intent()
            intent.putExtra("note_guid", noteListAdapter!!.getStringField(position, 0))
            intent.putExtra("NOTE_TYPE", 4)
            intent.putExtra("NAME", noteListAdapter!!.getStringField(position, 1))
            intent.putExtra("NOTE_RESTRICTIONS", noteListAdapter!!.getIntField(position, 25))
            if (!TextUtils.isEmpty(storeUrl)) {
                intent.putExtra("NOTE_STOREURL", storeUrl)
            }
            // Scope 15 is treated like a linked business notebook. It gets the LINKED_NB extras
            // and IS_BUSINESS_NB = true.
            val isTrashNote = null != entityHelperBase && null != entityHelperBase
                    && 15 == entityHelperBase!!.getScope()
            // No helper gives 0, and scopes 1 or 10 give 7. Any other scope gives 5 when sorted by
            // date updated, else 0.
            intent.putExtra("ACTION_CAUSE", when (entityHelperBase?.getScope()) {
                null -> 0
                1, 10 -> 7
                else -> if (sortOrder == NoteListCursor.SortOrder.BY_DATE_UPDATED_91) 5 else 0
            })
            if (isLinked || isTrashNote) {
                intent.putExtra("LINKED_NB", noteListAdapter!!.getGuid(position))
                intent.putExtra("LINKED_NB_RESTRICTIONS", noteListAdapter!!.getOffset(position))
                if (isBusinessNotebook || isTrashNote) {
                    intent.putExtra("IS_BUSINESS_NB", true)
                    Tracker.trackEvent("internal_android_show", "/businessNoteView", "", 0L)
                }
            }
            if (isRefreshing) {
                intent.putExtra("EXTRA_KEY", pendingIntent!!.getStringExtra("KEY"))
            }
            // pendingIntent must be non-null here. A copy is passed, so the note view cannot
            // change this fragment's intent.
            intent.putExtra("NOTE_LIST_INFO", Intent(pendingIntent!!))
            intent.putExtra("POSITION", position)
            if (isHelperActive()) {
                intent.putExtra("DELETED_NOTE", true)
            }
            putScrollPositionExtras(intent)
            contentClass.writeToIntent(intent)
            intent.putExtra("SOURCE", noteListAdapter!!.getStringField(position, 11))
            if (businessMode) {
                intent.setClass(mActivity!!.applicationContext, NoteFragmentActivityProvider.businessModeActivityClass())
            } else {
                intent.setClass(mActivity!!.applicationContext, NoteFragmentActivityProvider.defaultActivityClass())
            }
            // Both routes use request code 2101. Only the path with a view passes an animation
            // bundle, and it needs the host to be an EvernoteFragmentActivity.
            if (view != null) {
                val animationBundle = ActivityUtils.getAnimationBundle(view)
                (mActivity as EvernoteFragmentActivity?)!!.handleFragmentAction(this, intent, 2101, animationBundle)
            } else {
                handleFragmentAction(this, intent, 2101, null)
            }
            //track gtm for click search
            if (entityHelperBase != null && !TextUtils.isEmpty(entityHelperBase!!.getGuid())) {
                Tracker.trackEvent("internal_android_click", (mActivity as EvernoteFragmentActivity?)!!.javaClass.simpleName, "note_search", 0L)
            } else {
                Tracker.trackEvent("internal_android_click", (mActivity as EvernoteFragmentActivity?)!!.javaClass.simpleName, "note", 0L)
            }
        } catch (e: Exception) {
            LOG.error("handleNoteClick()::error=", e)
        }
    }

    fun requestRefresh() {
        hasPrivateLock = true
    }

    val isBusinessNotesFilter: Boolean
        get() {
            // The FILTER_BY extra is read only when there is no entityHelperBase. Otherwise the
            // helper's scope is used, and if neither exists the value is 0.
            val filterBy = if (null == entityHelperBase && null != pendingIntent) pendingIntent!!.getIntExtra("FILTER_BY", 0) else entityHelperBase?.getScope() ?: 0
            return 2 == filterBy
        }

    fun setNoteIndexResolver(resolver: IndexResolver?) {
        noteIndexResolver = resolver
    }

    protected fun hideMenuItems() {
        if (addShortcutItem != null) {
            addShortcutItem!!.isVisible = false
        }
        if (filterMenuItem != null) {
            filterMenuItem!!.isVisible = false
        }
    }

    fun setBusinessMode(businessMode: Boolean) {
        this.businessMode = businessMode
    }

    protected fun setFloatingHeaderVisibility(visibility: Int) {
        // contentContainer must be set. A DragSortListView also gets it as its floating header
        // before the status bar is updated.
        contentContainer!!.visibility = visibility
        if (listView is DragSortListView) {
            (listView as DragSortListView).setFloatingHeader(contentContainer)
        }
        StatusBarUtils.refreshMenu(mActivity, this)
    }

    protected fun hideEmptyStateView() {
        if (contentView != null) {
            contentView!!.visibility = View.GONE
        }
    }

    /**
     * Position and guid are always stored. The highlight is applied only when showSelection is
     * set, the position is non-negative and the list view exists.
     */
    fun selectNote(position: Int, guid: String?) {
        selectedPosition = position
        selectedGuid = guid
        if (showSelection && position >= 0 && listView != null) {
            mActivity!!.runOnUiThread(object : Runnable {
                override fun run() {
                    // Checked again inside the runnable because the adapter can be cleared before
                    // the UI thread runs it.
                    if (listAdapter != null) {
                        listAdapter!!.setExtraState(guid)
                        getNoteCount()
                    }
                }
            })
        }
    }

    companion object {
        protected val LOG = Logger2.forClass(NoteListFragment::class.java)

        val DEBUG_ENABLED = Global.features().isDebugLoggingEnabled()
    }
}
