package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.room.types.ShortcutType
import com.evernote.asynctask.MultiNoteAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.help.Tutorial
import com.evernote.messages.CardViewCreator
import com.evernote.messages.MessageManager
import com.evernote.messages.SmallMessageCard
import com.evernote.messaging.MessageNotificationBadge
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.FeatureGate
import com.evernote.util.Global
import com.evernote.util.ShortcutUtil
import com.evernote.util.StringUtils2
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.R
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.main.activity.MainActivity
import app.config2.ConfigManager
import logging2.Logger2
import app.image.LockState
import app.image.NotebookRestrictions
import org.json.JSONException
import org.json.JSONObject
import app.library.ui.MimeUtils
import app.types.NotificationLevel
import app.helper.CommonUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Note list screen: reacts to cursor loads and closes, builds the per-notebook toolbar menu and
 * hosts an optional reminder-subscription card as a list header.
 */
open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener,
    ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, Tutorial.HelpListener,
    SearchListCallbacks, ViewOptionsDialogs.OptionsSource,
    ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {

    @JvmField
    protected var mMessageBanner: SmallMessageCard? = null

    @JvmField
    protected var mContentView: View? = null

    @JvmField
    protected var container: ViewGroup? = null

    @JvmField
    protected var mNoteQueryBuilder: NoteQueryBuilder? = null

    @JvmField
    protected var notebookRestrictions: NotebookRestrictions? = null

    @JvmField
    protected var notebookGuid: String? = null

    @JvmField
    protected var canDeleteNotebook = false

    @JvmField
    protected var hasFooter = false

    @JvmField
    protected var skittlesController: SkittlesController? = null

    @JvmField
    protected var isBusinessNotebook = false

    @JvmField
    protected var isSwiping = false

    @JvmField
    protected var hasAlarms = false

    @JvmField
    protected var noteListAdapter2: NoteListCursor? = null

    @JvmField
    protected var isBusiness = false

    @JvmField
    protected var notebookGuid2: String? = null

    @JvmField
    protected var listView: ListView? = null

    @JvmField
    protected var headerContainer: ViewGroup? = null

    @JvmField
    protected var viewOptions: ViewOptionsDialogs.ViewOptions? = null

    @JvmField
    protected var isLoading = false
    private var badge: MessageNotificationBadge? = null

    @JvmField
    protected var selectedGuid: String? = null
    private var noteReceiver: BroadcastReceiver? = null

    @JvmField
    protected var mBanner: EvernoteBanner? = null
    private var footerView: NoteListFooterView? = null
    private var appContext: Context? = Evernote.getAppContext()

    @JvmField
    protected var savedPosition = 0

    @JvmField
    protected var reminderFilter: NotificationLevel = NotificationLevel.NONE

    @JvmField
    protected var mAdapter: ListAdapter? = null

    @JvmField
    protected var isLinked = false

    @JvmField
    protected var isShortcutListEmpty = false

    @JvmField
    protected var alwaysShowEmptyImage = false

    @JvmField
    protected var isCreateShortcutView = false

    @JvmField
    protected var emptyViewPosted = false

    @JvmField
    protected var showEmptyState = true

    @JvmField
    protected var selectedPosition = 0

    @JvmField
    protected var localNoteCount = 0

    @JvmField
    protected var lastPosition = 0

    @JvmField
    protected var contextMenuEnabled = true

    @JvmField
    protected var mLockState = LockState.NO_LOCK.value

    @JvmField
    protected var pageSize = 12

    @JvmField
    protected var hideHeader = false

    /**
     * Bound to the main looper, so message 100 posted from the cursor callbacks is handled on the
     * UI thread: onDataChanged sends it with arg1 = 1, and onDataClosed with the default arg1 of
     * 0.
     */
    @JvmField
    var uiHandler: Handler = UiHandler(this, Looper.getMainLooper())
    private var iconTinted = true

    /**
     * listView must already be set. This adds a full-width FrameLayout as a list header;
     * showReminderCard later fills that same container, so it must run after this.
     */
    protected open fun initReminderCard() {
        mMessageBanner = SmallMessageCard(
            mActivity,
            getAccount(),
            R.string.card_subscribe_to_reminders_title,
            R.string.card_subscribe_to_reminders_body,
            R.raw.ic_reminder
        )
        mMessageBanner!!.setDismissible(false)
        val headerFrame = FrameLayout(mActivity)
        container = headerFrame
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the header spans the list's width and wraps
        // the card's height.
        val params = AbsListView.LayoutParams(-1, -2)
        container!!.layoutParams = params
        listView!!.addHeaderView(container)
        mMessageBanner!!.setCardActions(object : CardViewCreator.CardSource {
            // Index 0 is "yes" and 1 is "no", matching size() of 2. Any other index gets a null
            // label.
            override fun getCardId(index: Int): String? {
                var label: String? = null
                if (index == 0) {
                    label = mActivity.getString(R.string.yes)
                } else if (index == 1) {
                    label = mActivity.getString(R.string.no)
                }

                return label
            }

            // Acts as the click handler. "Yes" subscribes the notebook at EMAIL_AND_NOTIFICATION
            // on a new background thread. Both answers mark the notebook read, but only for an
            // active account. The empty state is hidden and true is returned for any index, even
            // with no activity.
            override fun isAvailable(index: Int): Boolean {
                if (mActivity != null && account.isActive) {
                    if (index == 0) {
                        val subscribeThread = Thread(
                            ReminderSubscriptionRunnable(
                                this@NoteListFragment,
                                NotificationLevel.EMAIL_AND_NOTIFICATION,
                                notebookGuid,
                                false
                            )
                        )
                        subscribeThread.start()
                    }
                    account.info.markNotebookRead(notebookGuid)
                }

                hideEmptyStateView()
                return true
            }

            override fun size(): Int {
                return 2
            }
        })
    }

    /**
     * Maps the query scope to a card holder type. A null builder counts like scope 0, giving 1.
     * Unlisted scopes give 9. Several scopes share a type: 2 and 5 both give 5.
     */
    override fun getCardHolderType(): Int {
        val holderType: Int
        val queryBuilder = mNoteQueryBuilder
        if (queryBuilder == null) {
            holderType = 1
        } else when (queryBuilder.scope) {
            0 -> holderType = 1
            1 -> holderType = 7
            2 -> holderType = 5
            3 -> holderType = 8
            5 -> holderType = 5
            6 -> holderType = 2
            7 -> holderType = 3
            8 -> holderType = 1
            9 -> holderType = 8
            10 -> holderType = 7
            13 -> holderType = 1
            else -> holderType = 9
        }

        return holderType
    }

    open fun isNotSearchView(): Boolean {
        return !isListModeActive()
    }

    override fun onItemViewChanged(
        position: Int,
        view: View?
    ) {
        handleNoteClick2(position, view, false)
    }

    /**
     * Works only while not exited, with both adapters present, a non-null list and an attached
     * activity. The actual UI update is posted to uiHandler rather than done inline.
     */
    override fun onDataChanged(list: AbstractCursorList?) {
        LOG.debug("onNextChunk()", null)

        if (!mbIsExited) {
            if (mAdapter != null) {
                if (noteListAdapter2 != null) {
                    if (list != null && isAttachedToActivity) {
                        // A negative selectedPosition means nothing is selected and is left alone.
                        // One at or past the end moves to the last row: 10 with 8 rows selects 7,
                        // and with 0 rows it selects -1.
                        if (selectedPosition >= 0 && selectedPosition >= noteListAdapter2!!.count) {
                            selectNote(
                                noteListAdapter2!!.count - 1,
                                selectedGuid
                            )
                        }

                        // The header is inserted whenever either counter is positive. Both at 0
                        // leaves the list without it.
                        if (localNoteCount + lastPosition > 0) {
                            noteListAdapter2!!.insertHeader()
                        }

                        val message = uiHandler.obtainMessage(100)

                        message.arg1 = 1

                        uiHandler.sendMessage(message)
                    }
                }
            }
        }
    }

    /**
     * Recomputes every item each time the menu is prepared. Every lookup is null-checked because
     * menus differ per host.
     */
    override fun onPrepareToolbarMenu(toolbar: Menu) {
        val item = toolbar.findItem(R.id.note_list_share)
        if (item != null) {
            // Share starts visible but disabled. With sharing off for the account, it stays that
            // way unless the count view below enables it.
            item.isVisible = true
            item.isEnabled = false
            if (account.info.isSharingEnabled) {
                if (isLinked && isListModeActive() && notebookGuid != null) {
                    // When linked, in list mode and with a notebook guid, notebookRestrictions
                    // must already be set here or this throws.
                    if (!(notebookRestrictions!!.isNoShareNotes) && !(notebookRestrictions!!.isNoCreateSharedNotebooks)) {
                        item.isEnabled = true
                    }
                } else if (isLinked) {
                    item.isVisible = false
                } else if (isListModeActive()) {
                    item.isEnabled = true
                } else {
                    item.isVisible = false
                }
            }

            val shareSettingsItem = toolbar.findItem(R.id.share_settings)
            var showShareSettings: Boolean
            if (item.isEnabled) {
                val businessWithAlarms = isBusinessNotebook && hasAlarms
                // Writes hasFooter as a side effect: once a business notebook has alarms it stays
                // true. The move item check below reads the updated value, so keep this before it.
                showShareSettings = hasFooter || businessWithAlarms
                hasFooter = showShareSettings
                if (businessWithAlarms) {
                    showShareSettings = true
                }
            } else {
                showShareSettings = false
            }

            val shareRestrictions = notebookRestrictions
            // A restriction on creating shared notebooks overrides the share-settings decision
            // above.
            if (shareRestrictions != null && showShareSettings && shareRestrictions.isNoCreateSharedNotebooks) {
                showShareSettings = false
            }

            if (shareSettingsItem != null) {
                shareSettingsItem.isVisible = showShareSettings
            }

            // savedPosition is shown as a share count once above 1. Its view replaces the action
            // view and re-enables the item. 42 shows "42"; 150 shows "99+".
            if (savedPosition > 1) {
                val countView = LayoutInflater.from(mActivity).inflate(
                    R.layout.menu_share_count,
                    null as ViewGroup?
                )
                val countParams = LinearLayout.LayoutParams(-2, -1)
                // 16 is Gravity.CENTER_VERTICAL.
                countParams.gravity = 16
                countView.layoutParams = countParams
                val countText = countView.findViewById(R.id.count) as TextView
                val shareCount = savedPosition
                if (shareCount > 99) {
                    countText.text = "99+"
                } else {
                    countText.text = shareCount.toString()
                }

                countView.setOnClickListener(LoginGatedClickListener(this))
                item.actionView = countView
                item.isEnabled = true
            }

            val shareIcon = item.icon
            if (shareIcon != null) {
                val iconColorRes = if (mActivity is MainActivity) {
                    R.color.redesign_home_bar_icon
                } else {
                    R.color.redesign_color_green
                }

                // mutate() keeps the color filter off other drawables loaded from the same
                // resource.
                shareIcon.mutate()
                shareIcon.setColorFilter(
                    mActivity.resources.getColor(iconColorRes),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        }

        val showBadge: Boolean
        // Outside list mode only, the badge applies for a null scope or scopes 0, 13, 8 and 7. It
        // is created once and reused; this method only constructs it.
        if (!isListModeActive()) {
            val scopeBuilder = mNoteQueryBuilder
            showBadge = (scopeBuilder == null || scopeBuilder.scope == 0 || scopeBuilder.scope == 13
                    || scopeBuilder.scope == 8 || scopeBuilder.scope == 7)
                    && !alwaysShowEmptyImage && AppPrefs.showWorkChat.get()
        } else {
            showBadge = false
        }

        if (showBadge && badge == null && mActivity != null) {
            badge = MessageNotificationBadge(mActivity)
            badge!!.setOnClickListener(messageBadgeClickListener)
        }

        val mindMapItem = toolbar.findItem(R.id.generate_mindmap)
        if (mindMapItem != null) {
            val currentAccount: Account2 = Global.accountManager().account
            val mindMapState: Int
            // mindMapState is 1 for a restricted current account, 2 when any account is
            // restricted, else 4 or 3 from the b_2.f check. Only 3 with a current notebook guid
            // shows the item.
            if (currentAccount.isRestricted) {
                mindMapState = 1
            } else {
                val accounts = androidx.appcompat.widget.a_2.c("accountManager().accounts")
                var anyRestricted = false
                while (accounts.hasNext()) {
                    if ((accounts.next() as Account2).isRestricted) {
                        anyRestricted = true
                    }
                }
                mindMapState = if (anyRestricted) {
                    2
                } else if (!androidx.appcompat.widget.b_2.f("accountManager().account")) {
                    4
                } else {
                    3
                }
            }
            mindMapItem.isVisible = mindMapState == 3 && getCurrentNotebookGuid() != null
        }

        val moveItem = toolbar.findItem(R.id.move_to)
        if (moveItem != null) {
            val moveEnabled = isListModeActive() && (Global.features().checkFeatureAccess(
                FeatureGate.FeatureType.WORKSPACES,
                account
            ) || CooperationSpaceListFragment.isSupported())
            // Visibility and enabled state are set independently: a hidden item can still be
            // marked enabled.
            moveItem.isVisible = if (hasFooter && (isLinked || !isListModeActive() || notebookGuid2 == null)) {
                false
            } else {
                moveEnabled
            }
            val moveRestrictions = notebookRestrictions
            val movableToContainer = moveRestrictions != null && CommonUtils.isMovableToContainer(moveRestrictions)
            val isBusinessGuid = StringUtils2.isEqual(notebookGuid2, account.info.businessId)
            // && binds tighter than ||: enabled when (supported and not the business guid) or when
            // the restrictions allow moving to a container.
            moveItem.isEnabled = CooperationSpaceListFragment.isSupported() && !isBusinessGuid || movableToContainer
        }

        val deleteNotebookItem = toolbar.findItem(R.id.delete_notebook)
        // Shown only for a non-linked notebook in list mode with a guid; enabled only when
        // canDeleteNotebook is true.
        if (deleteNotebookItem != null && !isLinked && isListModeActive() && notebookGuid2 != null) {
            deleteNotebookItem.isVisible = true
            deleteNotebookItem.isEnabled = false

            if (canDeleteNotebook) {
                deleteNotebookItem.isEnabled = true
            }
        } else if (deleteNotebookItem != null) {
            deleteNotebookItem.isVisible = false
        }

        // This block only ever turns these items on; it never hides them.
        if (!Evernote.isOfflineMode()) {
            val testSettingIds = intArrayOf(R.id.test_settings, R.id.split_test_settings)
            for (settingId in testSettingIds) {
                val testSettingItem = toolbar.findItem(settingId)
                if (testSettingItem != null) {
                    testSettingItem.setVisible(true)
                }
            }
        }

        if (isLinked && isBusiness) {
            val androidShortcutItem = toolbar.findItem(R.id.create_android_shortcut)
            if (androidShortcutItem != null) {
                androidShortcutItem.isEnabled = false
            }
        }

        val reminderItem = toolbar.findItem(R.id.nb_reminder_notifications)
        if (reminderItem != null) {
            val reminderRestrictions = notebookRestrictions
            // Only linked notebooks with known restrictions allowing in-app reminder notifications
            // get this item. The title reflects the current reminderFilter.
            val reminderAllowed = isLinked && notebookGuid != null && reminderRestrictions != null
                    && !reminderRestrictions.isNoSetReminderNotifyInApp
            reminderItem.isVisible = reminderAllowed
            reminderItem.setTitle(
                if (this.reminderFilter == NotificationLevel.NONE) R.string.enable_reminder_notifications
                else R.string.disable_reminder_notifications
            )
        }

        val allNotesItem = toolbar.findItem(R.id.show_all_notes)
        val allLinkedNotesItem = toolbar.findItem(R.id.show_all_linked_notes)
        val allAccountNotesItem = toolbar.findItem(R.id.show_all_account_notes)
        // The three "show all" items are hidden only when all three are present.
        if (allNotesItem != null && allLinkedNotesItem != null && allAccountNotesItem != null) {
            allNotesItem.isVisible = false
            allLinkedNotesItem.isVisible = false
            allAccountNotesItem.isVisible = false
        }

        val shortcutsItem = toolbar.findItem(R.id.shortcuts)
        val removeShortcutItem = toolbar.findItem(R.id.remove_shortcut)
        if (shortcutsItem != null && removeShortcutItem != null) {
            val shortcuts = account.shortcutManager().shortcutMap()
            var shortcutType: ShortcutType? = null
            if (mNoteQueryBuilder != null) {
                shortcutType = getShortcutType(mNoteQueryBuilder!!.scope)
            }

            if (shortcutType != null) {
                // Key is the type value, "_" and the guid; type 2 with guid "abc" gives "2_abc". A
                // null guid is concatenated as "null".
                val shortcutId = shortcutType.value.toString() + "_" + mNoteQueryBuilder!!.guid
                if (shortcuts.containsKey(shortcutId)) {
                    shortcutsItem.isVisible = false
                    removeShortcutItem.isVisible = true
                } else {
                    shortcutsItem.isVisible = true
                    removeShortcutItem.isVisible = false
                }
            } else {
                shortcutsItem.isVisible = false
                removeShortcutItem.isVisible = false
            }
        }

        val tagScopeBuilder = mNoteQueryBuilder
        // A null builder counts as scope -1. The !! is reached only after scope 1 matched, so the
        // builder is non-null there.
        val showTagItems = (tagScopeBuilder?.scope ?: -1) == 1 && !isLinked && mNoteQueryBuilder!!.guid != null

        val renameTagItem = toolbar.findItem(R.id.rename_tag)
        if (renameTagItem != null) {
            renameTagItem.isVisible = showTagItems
        }

        val deleteTagItem = toolbar.findItem(R.id.delete_tag)
        if (deleteTagItem != null) {
            deleteTagItem.isVisible = showTagItems
        }

        // For a business query, shortcut and search are hidden. Empty trash shows unless a linked
        // notebook forbids expunging notes.
        if (isHelperActive()) {
            val hiddenIds = intArrayOf(R.id.create_android_shortcut, R.id.search)
            for (hiddenId in hiddenIds) {
                val hiddenItem = toolbar.findItem(hiddenId)
                if (hiddenItem != null) {
                    hiddenItem.setVisible(false)
                }
            }

            val emptyTrashItem = toolbar.findItem(R.id.empty_trash)
            if (emptyTrashItem != null) {
                val showEmptyTrash: Boolean
                if (!isLinked || notebookRestrictions == null) {
                    showEmptyTrash = true
                } else {
                    showEmptyTrash = !notebookRestrictions!!.isNoExpungeNotes
                }

                emptyTrashItem.isVisible = showEmptyTrash
            }
        }

        val selectNotesItem = toolbar.findItem(R.id.select_notes)
        if (selectNotesItem != null) {
            selectNotesItem.isVisible = true
            // Select stays visible but is disabled with zero notes.
            selectNotesItem.isEnabled = getNoteCount() > 0
        }

        val renameNotebookItem = toolbar.findItem(R.id.rename_notebook)
        if (renameNotebookItem != null) {
            if (notebookRestrictions != null && notebookRestrictions!!.isNoRenameNotebook) {
                renameNotebookItem.isVisible = false
            } else {
                renameNotebookItem.isVisible = true
            }
        }

        // These early returns also skip the promotion and lock items below, leaving them as
        // previously set. Keep this in mind before reordering.
        val searchItem = toolbar.findItem(R.id.search)
        if (searchItem == null) {
            return
        }

        val searchIcon = searchItem.icon ?: return

        if (isListModeActive()) {
            val showSearch: Boolean
            // Search is offered only if at least one of the two notebook guids is non-empty.
            if (TextUtils.isEmpty(notebookGuid2) && TextUtils.isEmpty(
                    notebookGuid
                )
            ) {
                showSearch = false
            } else {
                showSearch = true
            }

            if (getHostActivity() is MainActivity) {
                // In MainActivity the search icon is retinted and its visibility set only while
                // iconTinted is false.
                if (!iconTinted) {
                    searchIcon.mutate()
                    searchIcon.setColorFilter(
                        mActivity.resources.getColor(R.color.icons_primary),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    searchItem.isVisible = showSearch
                }
            } else {
                searchIcon.mutate()
                searchIcon.setColorFilter(
                    mActivity.resources.getColor(R.color.redesign_color_green),
                    PorterDuff.Mode.SRC_ATOP
                )
                searchItem.isVisible = showSearch
            }
        } else if (!(mActivity is MainActivity)) {
            searchIcon.mutate()
            searchIcon.setColorFilter(
                mActivity.resources.getColor(R.color.redesign_color_green),
                PorterDuff.Mode.SRC_ATOP
            )
            searchItem.isVisible = true
        }

        val promotionItem = toolbar.findItem(R.id.promotion_activity)
        if (promotionItem != null) {
            if (MimeUtils.isPromotionSupported() && PromotionPreferenceFragment.isPromotionEnabled()) {
                promotionItem.isEnabled = true
                // The config is JSON with "icon" and "deeplink". A parse failure leaves iconUrl
                // null, and optString gives "" for a missing key. Either way the item stays
                // hidden.
                val entranceConfig = ConfigManager.getInstance().getValue("promotion_entrance", "")
                var iconUrl: String? = null
                var deeplink: String?
                try {
                    val jsonObject = JSONObject(entranceConfig)
                    iconUrl = jsonObject.optString("icon")
                    deeplink = jsonObject.optString("deeplink")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    deeplink = null
                }
                if (!TextUtils.isEmpty(iconUrl)
                    && !account.info.isBusinessUser
                    && account.info.isEligibleForPromotion
                    && ConfigManager.getInstance().getValue("promotion_entrance_enable", false)
                ) {
                    promotionItem.isVisible = true
                    // Logged on every menu preparation that shows the item.
                    Tracker.logEvent(
                        "2020_double_11_promotion",
                        "show_home_lottery_1", "", null
                    )
                    val promotionDeeplink = deeplink
                    // The icon loads asynchronously; the click listener is attached only once the
                    // image is ready. context!! requires the fragment to still be attached. The
                    // target keeps deeplink in a field for the listener built from it.
                    Glide.with(context!!).load(iconUrl).into(object : SimpleTarget<Drawable>() {
                        // Deep link of the promotion entrance
                        @JvmField
                        val deeplink: String? = promotionDeeplink

                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            val actionView = promotionItem.actionView
                            if (actionView != null) {
                                val promotionIcon =
                                    actionView.findViewById(R.id.promotion_icon) as ImageView
                                promotionIcon.setImageDrawable(resource)
                                actionView.setOnClickListener(PromotionClickListener(this))
                            }
                        }
                    })
                } else {
                    promotionItem.isVisible = false
                }
            } else {
                promotionItem.isVisible = false
            }
        }

        val addLockItem = toolbar.findItem(R.id.add_private_lock_notebook)
        val removeLockItem = toolbar.findItem(R.id.remove_private_lock_notebook)

        // removeLockItem is assumed present whenever addLockItem is. Lock options exist only for a
        // non-linked notebook in list mode with a guid: locked offers removal, otherwise adding.
        if (addLockItem != null) {
            if (!isLinked && !isNotSearchView()) {
                if (TextUtils.isEmpty(notebookGuid2)) {
                    addLockItem.isVisible = false
                    removeLockItem.isVisible = false
                } else if (mLockState == LockState.LOCKED.value) {
                    addLockItem.isVisible = false
                    removeLockItem.isVisible = true
                } else {
                    addLockItem.isVisible = true
                    removeLockItem.isVisible = false
                }
            } else {
                addLockItem.isVisible = false
                removeLockItem.isVisible = false
            }
        }
    }

    protected open fun isDragSortActive(): Boolean {
        val dragList = listView
        // True only when the list is a DragSortListView with dragging enabled.
        return dragList != null && dragList is DragSortListView && dragList.isDragEnabled()
    }

    /**
     * The callback is attached only when a skittles controller exists. isSwiping is set even when
     * no snackbar was shown.
     */
    open fun showSnackbar(summary: MultiNoteAsyncTask.TaskSummary) {
        val bar = summary.showSummarySnackbar(mActivity, headerContainer)
        if (bar != null && skittlesController != null) {
            bar.addCallback(NoteListSnackbarCallback(this))
        }

        isSwiping = true
    }

    override fun getListView(): View? {
        return listView
    }

    /**
     * setVisibility(0) is VISIBLE. The first call builds the card inside a shadow frame in the
     * header container. The margins go on the card itself, a child of a FrameLayout. mContentView
     * is then replaced by the frame, so later calls toggle the whole framed card.
     */
    protected open fun showReminderCard() {
        if (mContentView != null) {
            mContentView!!.setVisibility(0)
        } else if (mMessageBanner != null) {
            mContentView =
                mMessageBanner!!.createView(mActivity, account.info, container)
            val shadowFrame = FrameLayout(mActivity)
            shadowFrame.setBackgroundResource(R.drawable.bg_gray_shadow)
            container!!.addView(shadowFrame)
            shadowFrame.addView(mContentView)
            val margin = appContext!!.resources
                .getDimension(R.dimen.message_card_margin_sides).toInt()
            val cardParams = mContentView!!.layoutParams as FrameLayout.LayoutParams
            cardParams.setMargins(margin, margin, margin, margin)
            mContentView = shadowFrame
        }
    }

    override fun onDataClosed(data: AbstractCursorList?) {
        // Expects noteListAdapter2 to be set. Clamps the selection the same way as onDataChanged,
        // then posts message 100 with arg1 0.
        if (selectedPosition >= 0 && selectedPosition >= noteListAdapter2!!.count) {
            selectNote(noteListAdapter2!!.count - 1, selectedGuid)
        }

        uiHandler.sendEmptyMessage(100)
    }

    /**
     * The timeout is scheduled right after the sync starts, then the views are refreshed.
     */
    override fun refreshData3() {
        startPullToRefreshSync()
        scheduleRefreshTimeout()
        refreshViews()
    }

    protected open fun isHelperActive(): Boolean {
        val queryBuilder = mNoteQueryBuilder
        return queryBuilder != null && queryBuilder.isBusiness
    }

    companion object {
        @JvmField
        protected val LOG: Logger2 = Logger2.forClass(NoteListFragment::class.java)
    }
}
