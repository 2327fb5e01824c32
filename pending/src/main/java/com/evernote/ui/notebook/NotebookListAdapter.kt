/*
 * Turns a cursor of notebook rows into list rows, with a separate layout family for each fragment
 * view mode (0, 1 and 2), plus collapsible stacks, section headers and a footer. getView positions
 * the cursor and sends the row to getPersonalItemView or getBusinessItemView; both call
 * getItemViewForPosition, which may call getStackView, to reuse or inflate a view tagged with a
 * NotebookItemInfo, and then bind title, count, offline status, reminders, presence avatars and
 * selection. Much of the state lives on the fragment: expanded stacks, cached notebook sizes,
 * reminder and email overrides, and the offline selection maps. The click listeners change that
 * state and then call notifyDataSetChanged, which rebinds every visible row. swapData closes the
 * old cursor before it installs new data, and notebook sizes and recent editors load on background
 * tasks.
 */
package com.evernote.ui.notebook

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.MergeCursor
import android.os.Build
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.android.room.model.types.ReminderType
import app.types.NotebookPrivilegeLevel as SubscriptionState
import com.evernote.asynctask.GenericAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.client.Account2
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.data.types.AttachmentType
import com.evernote.messaging.MessageComposerIntent
import app.component.ComponentResolver
import com.evernote.shared.base.core.log.Logger
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.avatar.AvatarHolder
import com.evernote.ui.helper.DisplayUtils as DimensionHelper
import com.evernote.ui.notebook.NotebookListModels.NotebookItemInfo
import com.evernote.ui.notebook.NotebookListModels.NotebookListData
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.ui.widget.ViewPresenceLayout
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.IntentUtils
import com.evernote.util.ViewUtil2 as ViewBackgrounds
import com.evernote.util.callback.ResultCallback
import com.obnevio.R
import app.common.base.util.LocaleUtils
import app.session.state.SessionStringHolder
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * listData must be non-null when the adapter is built, because the init block reads its stackMap.
 * mainFragmentType, displayMode and filterHeaders together choose which routing and header logic
 * getView and getItemViewForPosition use.
 */
open class NotebookListAdapter(protected val activity: EvernoteFragmentActivity, protected val fragment: NotebookFragment, protected val pageFragment: NotebookListPageFragment?, listData: NotebookListData?, mainFragmentType: Int, displayMode: Int, filterHeaders: Boolean) : BaseAdapter(), ViewPresenceLayout.PresenceOwner {
    protected val account: Account2
    private val context: Context
    protected var mainFragmentType: Int = mainFragmentType
    private val inflater: LayoutInflater
    private var inactiveColor: Int = 0
    private var activeColor: Int = 0
    private var minWideWidth: Int = 0
    /**
     * Indexed by ReminderType.value and filled for NONE, NOTIFICATION and EMAIL_AND_NOTIFICATION,
     * so every reminder value read in bindReminder must be below 3.
     */
    protected val reminderLabels: Array<String?> = arrayOfNulls(3)
    private var emailsOffLabel: String? = null
    private var emailsOnLabel: String? = null
    /**
     * Computed only in updateViewTypes and returned unchanged by getViewTypeCount.
     */
    private var viewTypeCount: Int = 0

    // The data currently active for the adapter
    protected var data: NotebookListData? = listData

    private var isBusiness = false
    private var businessName: String? = null

    /**
     * Set by updateViewTypes. The value 3 skips the stack and plain-item path in
     * getItemViewForPosition and uses the slice-section logic that groups rows by column 4.
     */
    private var displayMode: Int = 0

    /**
     * Whether the subtitle of each notebook entry is hidden
     */
    private var hideSubtitle: Boolean = false

    /**
     * When true, getView routes rows by cursor column 0 instead of by mainFragmentType, and
     * getItemViewForPosition takes its first, simpler branch.
     */
    private var filterHeaders: Boolean = filterHeaders

    /**
     * True if the page fragment's content is wider than the minimum tablet width for special list items
     */
    private var mIsWideScreen: Boolean = false

    /**
     * -1 means no count has been read yet. These fields are written on the background thread in
     * refreshTrashState and read again on later runs, so they are volatile.
     */
    @Volatile
    protected var lastTrashCount = -1
    @Volatile
    protected var lastBusinessTrashCount = -1
    /**
     * A fixed pool of POOL_SIZE threads that runs the recent-editor lookups from fillPresenceView.
     * Its unbounded queue means a burst of rebinds queues up instead of being rejected.
     */
    internal val executor: ThreadPoolExecutor = ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 1L, KEEP_ALIVE_UNIT, WORK_QUEUE)

    /**
     * The order matters: updateViewTypes must run before the first layout pass, and the data
     * fields must be set before refreshTrashState reads mainFragmentType on its own thread.
     */
    init {
        ComponentResolver.getFromContext(activity, PluralFormatterProvider::class.java).formatter
        account = activity.account
        context = Evernote.getAppContext()
        isBusiness = account.info().isBusinessAccount()
        if (isBusiness) {
            businessName = account.info().getBusinessName()
        }
        updateViewTypes(displayMode)
        // Inflating through a ContextThemeWrapper applies SwitchCompatStyle to every row layout
        // this adapter creates, including the offline switches.
        inflater = ContextThemeWrapper(activity, R.style.SwitchCompatStyle).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Each slot is keyed by the enum's value, so these labels line up with
        // reminderLabels[type.value] in bindReminder.
        reminderLabels[ReminderType.NONE.value] = activity.getString(R.string.reminder_none)
        reminderLabels[ReminderType.NOTIFICATION.value] = activity.getString(R.string.reminder_notifications_only)
        reminderLabels[ReminderType.EMAIL_AND_NOTIFICATION.value] = activity.getString(R.string.reminder_notifications_emails)
        val resources = context.resources
        // getDimension returns pixels, and the result is cut down to an int before it is compared
        // with the page fragment's content width.
        minWideWidth = activity.resources.getDimension(R.dimen.min_tablet_width_special_list_item).toInt()

        activeColor = resources.getColor(R.color.active)
        inactiveColor = resources.getColor(R.color.inactive)

        emailsOffLabel = resources.getString(R.string.reminder_emails_off)
        emailsOnLabel = resources.getString(R.string.reminder_emails_on)

        // On tablets in split screen, subtitles start hidden. onConfigurationChanged later
        // recomputes this flag from landscape orientation instead.
        hideSubtitle = DisplayUtils.isTablet() && IntentUtils.isSplitScreenEnabled(activity.applicationContext)
        // Every stack known when the adapter is built goes into fragment.expandedStacks, so all of
        // them start in that set until mStackToggleListener removes one.
        val stackMap = data!!.stackMap
        if (stackMap != null) {
            fragment.expandedStacks.addAll(stackMap.keys)
        }

        // This is false whenever there is no page fragment. Here the value is only logged.
        mIsWideScreen = pageFragment != null && pageFragment.contentWidth > minWideWidth
        LOG.info("NotebookListAdapter - mIsWideScreen = $mIsWideScreen", null)

        // Kicks off the first background trash count so the list can repaint if the trash turns
        // out to be non-empty.
        refreshTrashState()
    }

    /**
     * Displays or hides a view based on its id and visibility
     *
     * @param parentView the view containing the view to show/hide
     * @param viewId     the id of the view
     * @param visible    whether or not the view should be visible
     * @return true if there were no errors
     */
    private fun setViewVisible(parentView: ViewGroup?, viewId: Int, visible: Boolean): Boolean {
        if (parentView == null) {
            return false
        }
        // A missing child view is ignored and still returns true; only a null parent reports
        // false.
        val item = parentView.findViewById<View>(viewId)
        if (null != item) {
            item.visibility = if (visible) View.VISIBLE else View.GONE
        }

        return true
    }

    /**
     * Set visibility for offline notebook icon and progress.
     *
     * @param parentView            the view containing the icon to show/hide
     * @param isAvailableOffline    whether or not the notebook should be offline
     * @param info                  the notebook item info; can be null if isAvailableOffline is false
     */
    private fun bindOfflineStatus(parentView: ViewGroup?, isAvailableOffline: Boolean, info: NotebookItemInfo?) {
        if (parentView == null) {
            LOG.warn("showOfflineStatus - parentView is null; aborting!", null)
            return
        }
        val pb = parentView.findViewById<ProgressBar>(R.id.offline_notebook_progress)
        // The static offline icon shows only when the notebook should be offline and is already
        // fully available, or when no info was passed. A notebook still being downloaded hides it
        // until OfflineProgressObserver makes it visible again.
        setViewVisible(parentView, R.id.offline_notebook_icon, isAvailableOffline && (info == null || info.isOfflineAvailable))
        if (isAvailableOffline && info != null && !info.isOfflineAvailable) {
            if (pb != null) {
                pb.visibility = View.VISIBLE
            }

            // If icon should be the offlining one, check the progress
            val d: Disposable? = info.progressSubscription

            // The NotebookItemInfo may be recycled from an earlier row, so any progress stream
            // still attached to it is disposed before a new one is subscribed.
            if (d != null && !d.isDisposed) {
                info.progressSubscription.dispose()
            }

            // Linked and shared notebooks ask for progress with the flag set to true, the same
            // flag bindNoteSize passes to computeSize.
            val observable = account.localStorage().offlineProgress(info.guid, info.isLinked || info.isShared)

            val observer = OfflineProgressObserver(
                    parentView.findViewById(R.id.offline_notebook_icon),
                    pb)

            // The observer is kept on the info so the next bind of a recycled row can dispose it.
            // The observer also disposes itself when the progress bar leaves the window.
            observable.subscribe(observer)
            info.progressSubscription = observer
        } else if (pb != null) {
            // Hide progress bar
            pb.visibility = View.GONE
        }

        // Callers must pass a non-null info whenever isAvailableOffline is true. Every call that
        // passes null also passes false.
        if (isAvailableOffline) {
            bindNoteSize(parentView, info!!)
        }
        setViewVisible(parentView, R.id.nb_size, isAvailableOffline)
        setViewVisible(parentView, R.id.offline_notebook_divider, isAvailableOffline)
    }

    /**
     * Shows a notebook's size, either from the fragment's cache (-1 means not cached) or by
     * computing it on a background task that fills the cache and then the view.
     */
    private fun bindNoteSize(parentView: ViewGroup, info: NotebookItemInfo) {
        val tvNbSize = parentView.findViewById<TextView>(R.id.nb_size)
        // INVISIBLE rather than GONE keeps the row layout stable while the size is still unknown.
        tvNbSize.visibility = View.INVISIBLE

        val guid = info.guid

        val cachedSize = fragment.getCachedSize(guid)
        if (cachedSize != -1L) {
            tvNbSize.text = formatSize(cachedSize)
            tvNbSize.visibility = View.VISIBLE
            return
        }

        val includeLinked = info.isLinked || info.isShared

        // Linked or shared notebooks are measured only when their subscription state is neither
        // NONE nor REVOKED; otherwise the size view stays invisible.
        val shouldCompute = if (includeLinked) {
            val subscriptionState = info.subscriptionState
            subscriptionState != SubscriptionState.NONE && subscriptionState != SubscriptionState.REVOKED
        } else {
            true
        }

        // A weak reference lets the row's TextView be collected if the list drops it before the
        // task finishes.
        val tvNbSizeWeakRef = WeakReference(tvNbSize)

        if (shouldCompute) {
            // The guid tag marks which notebook the view currently shows, so a late result for a
            // recycled view can be recognised.
            tvNbSize.tag = guid
            GenericAsyncTask(object : TaskCallback<Any?> {
                var size: Long = 0

                @Throws(Exception::class)
                override fun doInBackground(): Any? {
                    val cachedBackgroundSize = fragment.getCachedSize(guid)
                    if (cachedBackgroundSize != -1L) {
                        size = cachedBackgroundSize
                    }
                    // computeSize runs on the background thread, and the value it returns is what
                    // onPostExecute caches and displays.
                    size = account.localStorage().computeSize(guid, includeLinked)
                    return null
                }

                override fun onPostExecute(e: Exception?, result: Any?) {
                    if (e != null) {
                        LOG.error("", e)
                    } else if (size != -1L) {
                        // notebookSizes is guarded by its own monitor around each write.
                        synchronized(fragment.notebookSizes) {
                            fragment.notebookSizes.putLong(guid, size)
                        }

                        val ref = tvNbSizeWeakRef.get()
                        // If the TextView has since been rebound to another notebook, its tag no
                        // longer matches and only the cache is updated. For example, a result for
                        // notebook A is dropped from a view now tagged with B.
                        if (null != ref && guid == ref.tag) {
                            ref.text = formatSize(size)
                            ref.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onPreExecute() {}
            }).executeOn(null)
        }
    }

    /**
     * Shows the subtitle only when it is non-empty and hideSubtitle is false; otherwise the view
     * is removed from layout with GONE.
     */
    private fun bindSubtitle(subtitleView: TextView?, info: NotebookItemInfo, setLandscapeTextSize: Boolean, countView: TextView?) {
        if (subtitleView != null) {
            if (!TextUtils.isEmpty(info.subtitle) && !hideSubtitle) {
                subtitleView.text = info.subtitle
                subtitleView.visibility = View.VISIBLE
                if (setLandscapeTextSize && countView != null) {
                    countView.text = countView.text
                }
            } else {
                subtitleView.visibility = View.GONE
            }
        }
    }

    /**
     * Repaints the list only when the relevant trash moves between empty and non-empty. Counting
     * runs on a new thread, and nothing is checked while the fragment is still loading data.
     */
    private fun refreshTrashState() {
        if (fragment.isDataLoading()) {
            return
        }
        // Type 2 counts the trash with false and type 1 with true; any other mainFragmentType
        // leaves trashStateUnchanged true, so nothing repaints.
        Thread(Runnable {
            // Stays true unless the trash went from empty to non-empty or back
            var trashStateUnchanged = true
            val type = mainFragmentType
            if (type == 2) {
                val currentTrashCount = account.trashStore().count(false)
                if (currentTrashCount != lastTrashCount) {
                    // Only a crossing of the empty boundary counts as a change. Last -1 and
                    // current 0 stays unchanged; last -1 and current 5 changes; last 3 and current
                    // 7 stays unchanged; last 4 and current 0 changes.
                    trashStateUnchanged = currentTrashCount > 0 && lastTrashCount > 0 || currentTrashCount == 0 && lastTrashCount <= 0
                    lastTrashCount = currentTrashCount
                }
            } else if (type == 1) {
                val currentBusinessTrashCount = account.trashStore().count(true)
                if (currentBusinessTrashCount != lastBusinessTrashCount) {
                    trashStateUnchanged = currentBusinessTrashCount > 0 && lastBusinessTrashCount > 0 || currentBusinessTrashCount == 0 && lastBusinessTrashCount <= 0
                    lastBusinessTrashCount = currentBusinessTrashCount
                }
            }
            if (!trashStateUnchanged) {
                LOG.info("Trash state changed, repaint notebook list", null)
                // Uses superNotifyDataSetChanged because the overridden notifyDataSetChanged would
                // start another trash check, which could repaint again. The UI thread is needed
                // because adapter change notifications drive the list's views.
                activity.runOnUiThread { superNotifyDataSetChanged() }
            }
        }).start()
    }

    /**
     * Displays or hides various views related to reminders. Also sets the proper drawable for the reminder button and icon
     */
    private fun bindReminder(parentView: ViewGroup, info: NotebookItemInfo, showSubscriptionControls: Boolean) {
        // Binds the reminder toggle and status label. When a reminder is set and
        // showSubscriptionControls is true, it also binds the email subscription toggle, with
        // every clickable view tagged with the same info.
        val reminderButton = parentView.findViewById<ImageView>(R.id.reminder_icon)
        val reminderLabel = parentView.findViewById<TextView>(R.id.reminder_status)
        val subscriptionStatus = parentView.findViewById<TextView>(R.id.subscription_status)
        val subscriptionIcon = parentView.findViewById<TextView>(R.id.subscription_icon)

        // The tag carries the row's info to mReminderClickListener, which toggles the reminder for
        // that guid.
        reminderButton.setOnClickListener(mReminderClickListener)
        reminderButton.tag = info

        val type = info.reminderType

        // With no reminder, the icon and label use the inactive look and the email controls are
        // hidden.
        if (type == ReminderType.NONE) {
            reminderButton.setImageResource(R.drawable.ic_notebook_reminder)
            reminderLabel.setTextColor(inactiveColor)
            subscriptionStatus.visibility = View.GONE
            subscriptionIcon.visibility = View.GONE
        } else {
            reminderButton.setImageResource(R.drawable.ic_notebook_reminder_green)
            reminderLabel.setTextColor(activeColor)
            // Email status text and color follow the type: EMAIL_AND_NOTIFICATION shows the on
            // label in the active color, and NOTIFICATION shows the off label in the inactive
            // color.
            if (showSubscriptionControls) {
                subscriptionStatus.visibility = View.VISIBLE
                subscriptionIcon.visibility = View.VISIBLE

                if (type == ReminderType.EMAIL_AND_NOTIFICATION) {
                    subscriptionStatus.text = emailsOnLabel
                    subscriptionStatus.setTextColor(activeColor)
                    subscriptionIcon.setTextColor(activeColor)
                } else {
                    subscriptionStatus.text = emailsOffLabel
                    subscriptionStatus.setTextColor(inactiveColor)
                    subscriptionIcon.setTextColor(inactiveColor)
                }
                subscriptionStatus.tag = info
                subscriptionStatus.setOnClickListener(mSubscriptionClickListener)
                subscriptionIcon.tag = info
                subscriptionIcon.setOnClickListener(mSubscriptionClickListener)
            } else {
                subscriptionStatus.visibility = View.GONE
                subscriptionIcon.visibility = View.GONE
            }
        }

        // The label follows the row's reminder type, which may come from the fragment's override
        // set in the item builders.
        reminderLabel.text = reminderLabels[type.value]
    }

    /**
     * Returns true if the given item's view type does not match the current mode, false otherwise.
     *
     * @param info item to check
     * @return true if the item should be hidden
     */
    private fun shouldHideItem(info: NotebookItemInfo): Boolean {
        // Mode 0 expects viewType 1, mode 1 expects 3 and mode 2 expects 2. On a match the old
        // info is reset with reuse() as a side effect, so calling this as a check also prepares
        // the view for rebinding. Any other mode returns false.
        val mode = fragment.viewMode
        if (mode == 0) {
            if (info.viewType != 1) {
                return true
            }
            info.reuse()
        } else if (mode == 1) {
            if (info.viewType != 3) {
                return true
            }
            info.reuse()
        } else if (mode == 2) {
            if (info.viewType != 2) {
                return true
            }
            info.reuse()
        }
        return false
    }

    /**
     * Builds a row from the personal item builder. getItemViewForPosition chooses or inflates the
     * view, then the info is rebuilt from the cursor and the parts matching the fragment's view
     * mode are bound.
     */
    private fun getPersonalItemView(convertView: View?, cursor: Cursor, position: Int, parent: ViewGroup?, isLastRow: Boolean): View? {
        val view = getItemViewForPosition(convertView as ViewGroup?, cursor, position, parent, true)
        if (view == null) {
            // When no view could be produced, the original convertView goes back to getView, which
            // inflates an empty row if that is null.
            return convertView
        }

        val oldItemInfo = view.tag as NotebookItemInfo

        // The old tagged info is passed in, so the builder can refill that object instead of
        // creating one for every bind.
        val item = account.localStorage().buildItemInfo(cursor, oldItemInfo, isLastRow)

        // A reminder type the fragment holds for this guid overrides the stored value, so pending
        // toggles show before they are saved.
        val type = fragment.getReminderType(item.guid)
        if (type != null) {
            item.reminderType = type
        }

        applyInfoAreaPadding(view, item)

        // Rows in a stack listed in expandedStacks were already built by getStackView as
        // placeholders or stack headers, so they get only padding and no further binding.
        if (item.isInStack && fragment.expandedStacks.contains(item.stackName)) {
            return view
        }

        val titleText = view.findViewById<TextView>(R.id.title)
        titleText.text = item.title

        // Switch state: REVOKED stays false. Otherwise it is true only for subscription state ALL,
        // unless the fragment holds an email setting for the guid, which wins. For example, META
        // with a stored true ends up checked.
        var offlineSwitchChecked = false
        if (item.subscriptionState != SubscriptionState.REVOKED) {
            offlineSwitchChecked = item.subscriptionState == SubscriptionState.ALL
            val emailEnabled = fragment.getEmailSetting(item.guid, true)
            if (emailEnabled != null) {
                offlineSwitchChecked = emailEnabled
            }
        }

        val countView = view.findViewById<TextView>(R.id.note_count)

        // isMode(0, 1) is true in mode 0 or mode 1, so both the normal and offline layouts show
        // the subtitle, count and presence.
        if (isMode(0, 1)) {
            val descView = view.findViewById<TextView>(R.id.owner)
            if (descView != null) {
                if (DisplayUtils.isTablet()) {
                    descView.setTextSize(16f)
                }
                bindSubtitle(descView, item, false, countView)
            }
            if (countView != null) {
                // The note count comes from cursor column 3 of the current row.
                countView.text = Integer.toString(cursor.getInt(3))
                countView.visibility = View.VISIBLE
            }
            fillPresenceView(item, view, false)
        }

        // isMode(0, 0) means exactly mode 0: item buttons, offline status and click handlers. Mode
        // 1 binds the offline switch, and mode 2 binds reminders.
        if (isMode(0, 0)) {
            bindItemButtons(view, item)

            val isAvailableOffline = item.subscriptionState == SubscriptionState.ALL

            bindOfflineStatus(view, isAvailableOffline, item)

            view.setOnClickListener(mItemClickListener)
            view.setOnLongClickListener(mItemLongClickListener)
        } else if (isMode(1, 1)) {
            bindOfflineStatus(view, false, null)
            val toggle = view.findViewById<SwitchCompatFix>(R.id.offline_switch)
            toggle.tag = item
            // The listener is cleared before setChecked, so the programmatic update of a recycled
            // switch does not run mOfflineCheckedListener for this row.
            toggle.setOnCheckedChangeListener(null)
            if (item.subscriptionState != SubscriptionState.REVOKED) {
                toggle.isEnabled = true
                toggle.setChecked(offlineSwitchChecked, false)
                toggle.setOnCheckedChangeListener(mOfflineCheckedListener)
            } else {
                toggle.isEnabled = false
            }
            bindNoteSize(view, item)
        } else if (isMode(2, 2)) {
            // Email subscription controls appear only when cursor column 0 of this row equals 3.
            bindReminder(view, item, cursor.getInt(0) == 3)
            bindOfflineStatus(view, false, null)
        }

        // Selection highlighting applies only in mode 0; updateSelection leaves other modes alone.
        updateSelection(view, item.guid, item.isSelected)

        return view
    }

    /**
     * Business counterpart of getPersonalItemView. It also handles the placeholder rows, the
     * session-highlighted title and the MergeCursor failure path.
     */
    private fun getBusinessItemView(convertView: View?, cursor: Cursor, position: Int, parent: ViewGroup?, isLastRow: Boolean): View? {
        var view = convertView
        try {
            // If last view was an empty view, need to inflate a new view
            if (null != view && view.tag is Boolean && !(view.tag as Boolean)) {
                // A View tagged false is the blank placeholder returned by the
                // NullPointerException handler below, so it is never reused as a row.
                view = null
            }

            val notebookFlag = cursor.getInt(0)
            // In mode 2, a non-last row whose column 0 equals 1 becomes an empty placeholder with
            // viewType 4 and gets no binding at all.
            if (!isLastRow && isMode(2, 2) && notebookFlag == 1) {
                val nullItemInfo = NotebookItemInfo()
                val nullView = inflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                nullItemInfo.isStackChild = true
                nullItemInfo.viewType = 4
                nullView.tag = nullItemInfo
                return nullView
            }

            val itemView = getItemViewForPosition(view as ViewGroup?, cursor, position, parent, false)

            if (null == itemView) {
                return view
            }

            val oldItemInfo = itemView.tag as NotebookItemInfo
            // Refills the old tagged info from the cursor with the business item builder.
            val item = account.localStorage().buildBusinessItemInfo(cursor, oldItemInfo, isLastRow)

            val type = fragment.getReminderType(item.guid)
            if (type != null) {
                item.reminderType = type
            }

            applyInfoAreaPadding(itemView, item)

            if (item.isInStack && fragment.expandedStacks.contains(item.stackName)) {
                return itemView
            }

            val emailEnabledSetting = fragment.getEmailSetting(item.guid, item.isLinked)
            var showOfflineStatus = false
            var subscriptionRevoked = 0
            // When column 0 is 1, the offline state follows isLocal. Otherwise ALL shows it as
            // offline, REVOKED hides it and disables the switch later, and any other state leaves
            // it false.
            if (notebookFlag == 1) {
                showOfflineStatus = item.isLocal
            } else if (item.subscriptionState == SubscriptionState.ALL) {
                showOfflineStatus = true
            } else if (item.subscriptionState == SubscriptionState.REVOKED) {
                showOfflineStatus = false
                subscriptionRevoked = 1
            }

            // A pending email setting from the fragment overrides the computed switch state, which
            // is looked up with item.isLinked.
            var shouldBeOffline = showOfflineStatus
            if (emailEnabledSetting != null) {
                shouldBeOffline = emailEnabledSetting
            }

            val titleText = itemView.findViewById<TextView>(R.id.title)

            val countView = itemView.findViewById<TextView>(R.id.note_count)
            titleText.text = item.title
            // The title turns green when the guid equals the value in SessionStringHolder; every
            // other row uses the gray color, so recycled views never keep a stale green.
            if (item.guid == SessionStringHolder.getValue()) {
                titleText.setTextColor(titleText.resources.getColor(R.color.new_evernote_green))
            } else {
                titleText.setTextColor(titleText.resources.getColor(R.color.gray_33))
            }

            var descView: TextView? = null
            // The count, presence, offline status and owner view are bound in mode 0 or 1, or on
            // the last row whatever the mode.
            if (isLastRow || isMode(0, 1)) {
                if (isMode(0, 0)) {
                    bindItemButtons(itemView, item)
                }

                // Owned notebooks, and linked notebooks in state ALL or META, show the column 3
                // count and query presence; other linked notebooks show the not-synced text and
                // skip presence.
                val countText: String?
                if (!item.isLinked || item.subscriptionState == SubscriptionState.ALL || item.subscriptionState == SubscriptionState.META) {
                    countText = Integer.toString(cursor.getInt(3))
                    // The share icon may replace an empty presence list only when column 0 is 1
                    // for an owned notebook, or when column 0 is 2.
                    fillPresenceView(
                            item,
                            itemView,
                            (notebookFlag == 1 && item.isOwned
                                    || notebookFlag == 2))
                } else {
                    countText = context.resources.getString(R.string.not_synced)
                }
                countView?.text = countText

                // Mode 1 shows a switch instead, so the offline icon is hidden there. Otherwise
                // unlinked notebooks follow isLocal and linked ones follow subscription state ALL.
                if (fragment.viewMode != 1) {
                    if (!item.isLinked) {
                        bindOfflineStatus(itemView, item.isLocal, item)
                    } else {
                        bindOfflineStatus(itemView, item.subscriptionState == SubscriptionState.ALL, item)
                    }
                } else {
                    bindOfflineStatus(itemView, false, null)
                }

                descView = itemView.findViewById(R.id.owner)
                // On tablets the layout must contain the owner view, because the non-null
                // assertion throws otherwise.
                if (DisplayUtils.isTablet()) {
                    descView!!.textSize = 16f
                }
            }

            // Mode 0 rows and the last row get the subtitle and the click and long-click handlers;
            // mode 1 binds the switch and size, and mode 2 binds the reminder.
            if (isMode(0, 0) || isLastRow) {
                if (descView != null) {
                    if (!TextUtils.isEmpty(item.subtitle) && !hideSubtitle) {
                        descView.text = item.subtitle
                        descView.visibility = View.VISIBLE
                    } else {
                        descView.visibility = View.GONE
                    }
                }

                bindSubtitle(descView, item, true, countView)

                itemView.setOnClickListener(mItemClickListener)
                itemView.setOnLongClickListener(mItemLongClickListener)
            } else if (fragment.viewMode == 1) {
                val toggle = itemView.findViewById<SwitchCompatFix>(R.id.offline_switch)
                toggle.tag = item
                toggle.setOnCheckedChangeListener(null)
                if (subscriptionRevoked == 0) {
                    toggle.isEnabled = true
                    toggle.setChecked(shouldBeOffline, false)
                    toggle.setOnCheckedChangeListener(mOfflineCheckedListener)
                } else {
                    toggle.isEnabled = false
                }
                bindSubtitle(descView, item, false, countView)
                bindNoteSize(itemView, item)
            } else if (fragment.viewMode == 2) {
                bindOfflineStatus(itemView, false, null)
                bindReminder(itemView, item, notebookFlag == 3)
            }

            updateSelection(itemView, item.guid, isLastRow)
            return itemView
        } catch (ex: NullPointerException) {
            // A NullPointerException is absorbed only when the data cursor is a MergeCursor. The
            // page fragment is told once per data set, with the flag reset in swapData, and a
            // blank View tagged false is returned. With any other cursor the exception is
            // rethrown.
            if (data!!.cursor is MergeCursor) {
                if (!mMergeCursorWarned) {
                    mMergeCursorWarned = true
                    pageFragment!!.onMergeCursorError()
                }
                // Return an empty view
                view = View(activity)
                view.tag = false
                return view
            } else {
                throw ex
            }
        }
    }

    /**
     * Displays presence (avatars) for this notebook.
     *
     * @param item              the notebook
     * @param parentView        the view containing the presence view
     * @param isPostAvailable   should the notebook share icon be displayed if there is no presence?
     */
    private fun fillPresenceView(item: NotebookItemInfo, parentView: ViewGroup, isPostAvailable: Boolean) {
        // Shows up to two recent-editor avatars for a notebook that was updated recently, or for
        // all notebooks when the fakeViewPresence test pref is on. Otherwise it hides the presence
        // layout and may show the share icon.
        val presenceLayout = parentView.findViewById<ViewPresenceLayout>(R.id.recent_updaters)
        if (presenceLayout == null) {
            LOG.warn("fillPresenceView - presenceLayout is null; aborting", null)
            return
        }
        // Presence is queried only if the test pref is on or recentUpdateTime falls within the
        // recent threshold from NotebookListModels.
        val presenceEnabled = AppPrefs.TestPrefs.fakeViewPresence.value
        val isNotebookRecentlyUpdated = item.recentUpdateTime > System.currentTimeMillis() - NotebookListModels.getRecentThreshold()
        // The editor lookup runs on the adapter's own executor, and the result is applied to the
        // presence layout captured for this bind.
        if (presenceEnabled || isNotebookRecentlyUpdated) {
            GenericAsyncTask(object : TaskCallback<Any?> {
                @Throws(Exception::class)
                override fun doInBackground(): Any? {
                    return account.localStorage().getRecentEditors(parentView.context, item.guid, true)
                }

                override fun onPostExecute(e: Exception?, result: Any?) {
                    val viewers = result as Map<*, *>?
                    if (e != null) {
                        LOG.error("fillPresenceView - error in getRecentNoteEditors: ", e)
                    } else if (viewers == null) {
                        LOG.warn("fillPresenceView - data is null; aborting", null)
                    } else if (viewers.size > 0) {
                        // Set width of recent_updaters based on the number of viewers
                        val size = activity.resources.getDimension(R.dimen.notebook_presence_element_parent_size).toInt()
                        // Width fits one or two avatars plus edge padding for each shown avatar.
                        // With a 40px element, 2px padding and 3 viewers: 40 * 2 + min(2, 3) * 2 =
                        // 84px wide and 40px high.
                        var width = if (viewers.size == 1) size else size * 2
                        val edgePadding = activity.resources.getDimension(R.dimen.two_dp).toInt()
                        width += Math.min(2, viewers.size) * edgePadding
                        val presenceWrapperParams = LinearLayout.LayoutParams(width, size)
                        presenceLayout.layoutParams = presenceWrapperParams

                        presenceLayout.setViewers(viewers)
                        presenceLayout.visibility = View.VISIBLE
                    } else {
                        // An empty editor map hides the layout, and when isPostAvailable is true
                        // the share icon takes its place.
                        presenceLayout.visibility = View.GONE
                        if (isPostAvailable) {
                            showSharingIcon(parentView)
                        }
                    }
                }

                override fun onPreExecute() {}
            }).executeOn(executor)
        } else {
            // Show share icon if requested
            if (isPostAvailable) {
                if (!setViewVisible(parentView, R.id.share_icon, true)) {
                    LOG.warn("showSharingIcon - parentView is null; aborting!", null)
                }
            }
            // Without a query the presence layout is always hidden, so a recycled row never shows
            // avatars from an earlier notebook.
            presenceLayout.visibility = View.GONE
        }
    }

    /**
     * Marks the row's lyt_item, or the row itself when there is none, as selected in mode 0.
     */
    private fun updateSelection(parent: ViewGroup, guid: String?, selected: Boolean) {
        var v: View = parent
        val lytItem = parent.findViewById<View>(R.id.lyt_item)
        if (lytItem != null) {
            v = lytItem
        }

        // A row is selected only while selection is active and the guid matches the fragment's
        // selected item, and only when the passed flag equals that item's isSelected. Outside mode
        // 0 the selected state is left unchanged.
        if (fragment.viewMode == 0) {
            val selectedItem = fragment.getSelectedItem()
            if (fragment.isSelectionActive() && guid != null && selectedItem != null && guid == selectedItem.guid && selectedItem.isSelected == selected) {
                v.setSelected(true)
            } else {
                v.setSelected(false)
            }
        }
    }

    /**
     * Formats whole units with integer division. 0 and 900 give the bytes string; 1536 gives 1 KB;
     * 5,000,000 gives 5,000,000 / 1,048,576 = 4 MB.
     */
    private fun formatSize(size: Long): String {
        if (size == 0L) {
            return context.getString(R.string.size_b, 0)
        } else if (size < 1024) {
            return context.getString(R.string.size_b, size.toInt())
        } else if (size < 1048576) {
            val kb = size.toInt() / 1024
            return context.getString(R.string.size_kb, if (kb == 0) 1 else kb)
        } else {
            val mb = (size / 1048576).toInt()
            return context.getString(R.string.size_mb, if (mb == 0) 1 else mb)
        }
    }

    /**
     * Builds a row inside a notebook stack: a header row (with or without a section header) for
     * the first row of a stack, a placeholder for rows of a stack listed in expandedStacks, or a
     * normal item otherwise. It moves the cursor around and must leave it back at the given
     * position.
     */
    private fun getStackView(convertView: ViewGroup?, cursor: Cursor, position: Int, parent: ViewGroup?, withHeader: Boolean): ViewGroup? {
        var itemView = convertView

        val currMainFragmentType = this.mainFragmentType
        val isBusinessFragment = currMainFragmentType == 1
        val stackName: String?
        var isNewStack: Boolean

        // Column 10 holds the stack name
        stackName = cursor.getString(10)

        // Rows without a stack name return null so the caller can fall back to a plain item.
        if (TextUtils.isEmpty(stackName)) {
            return null
        }

        val isFirstCursor = cursor.isFirst

        val isExpanded = fragment.expandedStacks.contains(stackName)

        // A row starts a new stack when it is the cursor's first row, when headers are on and it
        // sits at position 3, or when its column 10 differs from the row before.
        if (isFirstCursor) {
            isNewStack = true
        } else {
            // If the cursor cannot move back one row, this throws instead of guessing the stack
            // boundary.
            isNewStack = data!!.hasHeaders && position == 3
            if (!isNewStack) {
                val lastPos = position - 1
                if (cursor.moveToPosition(lastPos)) {
                    val lastStackName = cursor.getString(10)
                    isNewStack = !TextUtils.equals(stackName, lastStackName)
                } else {
                    LOG.error("handleStacks - cursor post not moved to $lastPos", null)
                    throw RuntimeException("handleStacks - cursor issue")
                }
            }
        }

        var oldItemInfo: NotebookItemInfo? = null

        // The recycled view's tag must be a NotebookItemInfo. A view with a non-zero stackFlag is
        // never reused.
        if (convertView != null) {
            oldItemInfo = convertView.tag as NotebookItemInfo

            // Don't reuse views with a stack flag
            if (oldItemInfo.stackFlag != 0) {
                itemView = null
            }

            // Reuse needs a matching view type: 13 for a header with a section header, and 10, 12
            // or 11 for a plain stack header in modes 0, 1 and 2. A match calls reuse() on the old
            // info.
            if (isNewStack && withHeader) {
                // Only reuse a to-be-header if the old item was also a header with header
                if (oldItemInfo.viewType != 13) {
                    itemView = null
                } else {
                    oldItemInfo.reuse()
                }
            } else if (isNewStack) {
                if (fragment.viewMode == 0) {
                    if (oldItemInfo.viewType == 10) {
                        oldItemInfo.reuse()
                    } else {
                        itemView = null
                    }
                } else if (fragment.viewMode == 1) {
                    if (oldItemInfo.viewType == 12) {
                        oldItemInfo.reuse()
                    } else {
                        itemView = null
                    }
                } else if (fragment.viewMode == 2) {
                    if (oldItemInfo.viewType == 11) {
                        oldItemInfo.reuse()
                    } else {
                        itemView = null
                    }
                }
            } else if (isExpanded) {
                // Rows of a stack in expandedStacks become null_item placeholders with viewType 4
                // and are returned right away, before the shared metadata and cursor restore
                // below.
                if (oldItemInfo.viewType == 4) {
                    oldItemInfo.reuse()
                } else {
                    itemView = null
                }

                // Don't reuse views on API 24 and higher
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    itemView = null
                }

                if (itemView == null) {
                    oldItemInfo = NotebookItemInfo()
                    itemView = inflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                    itemView.tag = oldItemInfo
                }

                oldItemInfo.viewType = 4
                oldItemInfo.isInStack = true
                oldItemInfo.stackName = stackName
                return itemView
            } else if (shouldHideItem(oldItemInfo)) {
                itemView = null
            }
        }

        // Don't reuse views on API 24 and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            itemView = null
        }

        val itemInfo: NotebookItemInfo
        // Inflation picks the layout and view type from isNewStack, withHeader, the view mode and
        // isExpanded. Only the mode-0 layouts and the header with a section header get
        // setItemBackground here.
        if (itemView == null) {
            itemInfo = NotebookItemInfo()
            if (isNewStack && withHeader) {
                itemView = inflater.inflate(R.layout.notebook_list_stack_header_with_header, parent, false) as ViewGroup
                itemInfo.stackFlag = 0
                itemInfo.viewType = 13
                setItemBackground(itemView)
            } else if (isNewStack) {
                if (fragment.viewMode == 0) {
                    itemView = inflater.inflate(R.layout.notebook_list_stack_header, parent, false) as ViewGroup
                    itemInfo.stackFlag = 0
                    setItemBackground(itemView)
                    itemInfo.viewType = 10
                } else if (fragment.viewMode == 1) {
                    itemView = inflater.inflate(R.layout.notebook_list_stack_header_offline, parent, false) as ViewGroup
                    itemInfo.viewType = 12
                } else if (fragment.viewMode == 2) {
                    itemView = inflater.inflate(R.layout.notebook_list_stack_header_reminder, parent, false) as ViewGroup
                    itemInfo.viewType = 11
                }
            } else {
                if (fragment.viewMode == 0) {
                    if (!isExpanded) {
                        itemView = inflater.inflate(R.layout.notebook_list_item_v6, parent, false) as ViewGroup
                        itemInfo.stackFlag = 0
                        setItemBackground(itemView)
                        itemInfo.viewType = 1
                    } else {
                        itemView = inflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                        itemInfo.viewType = 4
                    }
                } else if (fragment.viewMode == 1) {
                    if (!isExpanded) {
                        itemView = inflater.inflate(R.layout.notebook_list_offline_item, parent, false) as ViewGroup
                        itemInfo.viewType = 3
                    } else {
                        itemView = inflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                        itemInfo.viewType = 4
                    }
                } else if (fragment.viewMode == 2) {
                    if (!isExpanded) {
                        itemView = inflater.inflate(R.layout.notebook_list_reminder_item, parent, false) as ViewGroup
                        itemInfo.viewType = 2
                    } else {
                        itemView = inflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                        itemInfo.viewType = 4
                    }
                }
            }

            itemView!!.tag = itemInfo
        } else {
            itemInfo = itemView.tag as NotebookItemInfo
        }

        // isStackChild is set for every fragment type except 1, so business stacks are not marked
        // as children.
        itemInfo.isInStack = true
        itemInfo.isStackChild = !isBusinessFragment
        itemInfo.stackName = stackName
        // stackMap must hold an entry for every stack name found in column 10; the non-null
        // assertions throw otherwise.
        itemInfo.stackSize = data!!.stackMap!![stackName]!!.toInt()

        val lytItem = itemView.findViewById<ViewGroup>(R.id.lyt_item)

        // Header rows get the toggle arrow, the stack title and a separate header info on
        // stack_hdr_lyt, so clicks toggle the stack and long presses open the menu for the stack
        // rather than for the notebook row.
        if (isNewStack) {
            val layoutHeader = itemView.findViewById<ViewGroup>(R.id.stack_hdr_lyt)

            if (isExpanded) {
                layoutHeader.setBackgroundResource(LocaleUtils.resolveThemeAttr(activity, R.attr.bgPrimaryDrawable))
            } else {
                layoutHeader.setBackgroundResource(LocaleUtils.resolveThemeAttr(activity, R.attr.bgPrimaryDrawable))
            }

            lytItem.setBackgroundResource(LocaleUtils.resolveThemeAttr(activity, R.attr.bgPrimaryDrawable))

            val expandCollapse = layoutHeader.findViewById<ImageView>(R.id.expand_collapse)
            expandCollapse.tag = itemInfo
            expandCollapse.setOnClickListener(mStackToggleListener)

            // For a stack listed in expandedStacks, the notebook part of the header row is hidden
            // and the down arrow shown; otherwise the notebook part stays visible with the up
            // arrow.
            if (isExpanded) {
                lytItem.visibility = View.GONE
                expandCollapse.setImageResource(R.mipmap.icon_notebook_item_arrow_down)
            } else {
                lytItem.visibility = View.VISIBLE
                expandCollapse.setImageResource(R.mipmap.icon_notebook_item_arrow_up)
            }

            layoutHeader.findViewById<TextView>(R.id.stack_title).text = stackName

            // The header info is created anew on each bind, so it never carries notebook data from
            // the row's own info.
            val headerInfo = NotebookItemInfo()
            headerInfo.isStackHeader = true
            headerInfo.isInStack = true
            headerInfo.stackName = stackName

            layoutHeader.tag = headerInfo
            layoutHeader.setOnClickListener(mStackToggleListener)
            layoutHeader.setOnLongClickListener(mItemLongClickListener)
        } else if (!isExpanded && lytItem != null) {
            // Looks one row ahead: the row is last in its stack unless the next row exists and has
            // the same column 10 value. The first move only logs on failure.
            var isLastInStack = true
            if (!cursor.moveToPosition(position)) {
                LOG.warn("isLastItemInStack - first call to moveToPosition returned false", null)
            }

            if (cursor.moveToPosition(position + 1) && TextUtils.equals(stackName, cursor.getString(10))) {
                isLastInStack = false
            }

            if (!cursor.moveToPosition(position)) {
                LOG.warn("isLastItemInStack - closing call to moveToPosition returned false", null)
            }

            if (isLastInStack) {
                lytItem.setBackgroundResource(LocaleUtils.resolveThemeAttr(activity, R.attr.bgPrimaryDrawable))
            } else {
                lytItem.setBackgroundResource(LocaleUtils.resolveThemeAttr(activity, R.attr.bgPrimaryDrawable))
            }
        }

        // Callers read this row from the cursor after this call returns, so failing to restore the
        // position throws instead of letting the wrong row be bound.
        if (!cursor.moveToPosition(position)) {
            LOG.error("handleStacks - cursor post not moved to $position", null)
            throw RuntimeException("handleStacks - cursor issue")
        }

        return itemView
    }

    /**
     * Inflates a fresh row and records its view type on itemInfo. mainFragmentType 3 footer rows
     * get the footer layout and notebookClickListener; other rows get the mode's header or plain
     * layout.
     */
    private fun inflateItemView(showSectionHeader: Boolean, position: Int, itemInfo: NotebookItemInfo, parent: ViewGroup?): ViewGroup? {
        val itemView: ViewGroup?

        if (mainFragmentType == 3 && data!!.isFooterAt(position)) {
            itemView = inflater.inflate(R.layout.notebook_list_item_footer_v6, parent, false) as ViewGroup
            itemInfo.stackFlag = 0
            setItemBackground(itemView)
            itemView.findViewById<View>(R.id.lyt_footer).setOnClickListener(notebookClickListener)
            itemInfo.viewType = 1
        } else {
            // Header variants use view types 7, 9 and 8 and plain rows use 1, 3 and 2 for modes 0,
            // 1 and 2. Any other mode yields null, which callers using a non-null assertion turn
            // into a crash.
            when (fragment.viewMode) {
                0 -> {
                    itemView = inflater.inflate(if (showSectionHeader) R.layout.notebook_list_item_header_v6 else R.layout.notebook_list_item_v6, parent, false) as ViewGroup
                    itemInfo.stackFlag = 0
                    setItemBackground(itemView)
                    itemInfo.viewType = if (showSectionHeader) 7 else 1
                }
                1 -> {
                    itemView = inflater.inflate(if (showSectionHeader) R.layout.notebook_list_offline_header_item else R.layout.notebook_list_offline_item, parent, false) as ViewGroup
                    itemInfo.viewType = if (showSectionHeader) 9 else 3
                }
                2 -> {
                    itemView = inflater.inflate(if (showSectionHeader) R.layout.notebook_list_reminder_header_item else R.layout.notebook_list_reminder_item, parent, false) as ViewGroup
                    itemInfo.viewType = if (showSectionHeader) 8 else 2
                }
                else -> itemView = null
            }
        }

        return itemView
    }

    /**
     * Always inflates the mode-0 section-header layout with view type 7, whatever the current
     * mode.
     */
    private fun inflateHeaderView(itemInfo: NotebookItemInfo, parent: ViewGroup?): ViewGroup {
        val itemView = inflater.inflate(R.layout.notebook_list_item_header_v6, parent, false) as ViewGroup
        itemInfo.stackFlag = 0
        setItemBackground(itemView)
        itemInfo.viewType = 7
        return itemView
    }

    /**
     * Chooses, reuses or inflates the row view for one position and binds any section-header text.
     * Two strategies exist: filterHeaders rows, and normal rows with recent headers, stacks or
     * slice sections. On a cursor positioning failure it returns null, which sends callers back to
     * the convertView fallback.
     */
    private fun getItemViewForPosition(convertView: ViewGroup?, cursor: Cursor, position: Int, parent: ViewGroup?, isPersonalFragment: Boolean): ViewGroup? {
        if (filterHeaders) {
            if (!cursor.moveToPosition(position)) {
                LOG.error("applyFilterHeaders - cursor could not be moved to pos: $position", null)
                return null
            }

            var itemView = convertView

            // A non-business account in filter mode has a single row kind: reuse the old view
            // unless it has a stack flag or does not match the mode, and inflate otherwise.
            if (!isBusiness) {
                if (convertView != null) {
                    val oldItemInfo = convertView.tag as NotebookItemInfo
                    if (oldItemInfo.stackFlag != 0) {
                        itemView = null
                    }

                    if (shouldHideItem(oldItemInfo)) {
                        itemView = null
                    }
                }

                // Don't reuse views on API 24 and higher
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    itemView = null
                }

                if (itemView == null) {
                    val itemInfo = NotebookItemInfo()
                    itemView = inflateItemView(false, position, itemInfo, parent)
                    itemView!!.tag = itemInfo
                }

                return itemView
            }

            val isFirstInSection: Boolean

            val cursorSectionType = cursor.isFirst
            val cursorSlabType = cursor.isLast
            val slabType = cursor.getInt(0)

            // A business row in filter mode starts a section on the first row, or when column 0
            // changes from the previous row and one side of the change is 3. For example, 1 to 3
            // starts one, and 1 to 2 does not.
            if (cursorSectionType) {
                isFirstInSection = true
            } else {
                val prevPos = position - 1
                if (cursor.moveToPosition(prevPos)) {
                    val prevSlabType = cursor.getInt(0)
                    isFirstInSection = prevSlabType != slabType && (prevSlabType == 3 || slabType == 3)
                } else {
                    LOG.error("cursor could not be moved to prev-pos:$prevPos", null)
                    return null
                }
            }

            // The next-row move only checks that the row exists; failing to reach it returns null.
            if (!cursorSlabType) {
                val nextPos = position + 1
                if (cursor.moveToPosition(nextPos)) {
                    cursor.getInt(0)
                } else {
                    LOG.error("cursor could not be moved to next-pos:$nextPos", null)
                    return null
                }
            }

            // The cursor must end on this row before reuse checks and binding, because the
            // previous and next lookups moved it.
            if (!cursor.moveToPosition(position)) {
                LOG.error("cursor could not be moved to pos-again:$position", null)
                return null
            }

            if (convertView != null) {
                val oldItemInfo = convertView.tag as NotebookItemInfo

                // Don't reuse views with a stack flag
                if (oldItemInfo.stackFlag != 0) {
                    itemView = null
                }

                if (isFirstInSection) {
                    if (fragment.viewMode == 0) {
                        if (oldItemInfo.viewType == 7) {
                            oldItemInfo.reuse()
                        } else {
                            itemView = null
                        }
                    } else if (fragment.viewMode == 1) {
                        if (oldItemInfo.viewType == 9) {
                            oldItemInfo.reuse()
                        } else {
                            itemView = null
                        }
                    } else if (fragment.viewMode == 2) {
                        if (oldItemInfo.viewType == 8) {
                            oldItemInfo.reuse()
                        } else {
                            itemView = null
                        }
                    }
                } else {
                    if (shouldHideItem(oldItemInfo)) {
                        itemView = null
                    }
                }
            }

            // Don't reuse views on API 24 and higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                itemView = null
            }

            if (itemView == null) {
                val itemInfo = NotebookItemInfo()
                itemView = inflateItemView(isFirstInSection, position, itemInfo, parent)
                itemView!!.tag = itemInfo
            }

            if (isFirstInSection) {
                // Section titles: column 0 values other than 1 and 2 show the business name, and 1
                // or 2 show the all-notebooks string. A positive test override sets the text size
                // to that value plus 10, and tablets otherwise use 16.
                val sectionTitle: String?

                if (slabType != 1 && slabType != 2) {
                    sectionTitle = businessName
                } else {
                    sectionTitle = context.getString(R.string.all_notebooks)
                }

                val headerTitle = itemView.findViewById<TextView>(R.id.header_title)
                if (headerTitle != null) {
                    headerTitle.text = sectionTitle
                    if (AppPrefs.TestPrefs.overrideSectionLabelSize.value > 0) {
                        headerTitle.textSize = (AppPrefs.TestPrefs.overrideSectionLabelSize.value + 10).toFloat()
                    } else if (DisplayUtils.isTablet()) {
                        headerTitle.textSize = 16f
                    }
                }
            }

            return itemView
        } else {
            if (!cursor.moveToPosition(position)) {
                LOG.error("cursor could not be moved to pos:$position", null)
                return null
            }

            var headerData: ViewGroup? = null

            // Stack handling needs data with at least one stack and a non-null column 10 on this
            // row.
            val isStacksEnabled = data != null && data!!.stackCount > 0 && cursor.getString(10) != null

            val headersEnabled = data!!.hasHeaders
            // The recent-notebooks block exists only in mode 0 and only for positions 0 to 3.
            // Position 0 is its header, positions 1 and 2 are plain rows, and position 3 is the
            // all-notebooks header.
            if (headersEnabled && !isMode(2, 1) && position <= 3) {
                if (position >= 0 && position < 3) {
                    // Header or item of the "Recent Notebooks" section
                    if (convertView != null) {
                        val oldItemInfo = convertView.tag as NotebookItemInfo

                        if (oldItemInfo.stackFlag == 0) {
                            headerData = convertView
                        }

                        // Position 0 reuses only a view of type 7, and positions 1 and 2 only type
                        // 1; a stack-flagged view is never reused.
                        if (position == 0) {
                            if (oldItemInfo.viewType == 7) {
                                oldItemInfo.reuse()
                            } else {
                                headerData = null
                            }
                        } else {
                            if (oldItemInfo.viewType == 1) {
                                oldItemInfo.reuse()
                            } else {
                                headerData = null
                            }
                        }
                    }

                    // Don't reuse views on API 24 and higher
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        headerData = null
                    }

                    if (headerData == null) {
                        val itemInfo = NotebookItemInfo()
                        if (position == 0) {
                            headerData = inflateHeaderView(itemInfo, parent)
                        } else {
                            headerData = inflateItemView(false, position, itemInfo, parent)
                        }
                        headerData!!.tag = itemInfo
                    }
                    val lytItem = headerData.findViewById<ViewGroup>(R.id.lyt_item)

                    if (position == 0) {
                        // Set text for header label
                        val headerTitle = headerData.findViewById<TextView>(R.id.header_title)
                        if (headerTitle != null) {
                            headerTitle.setText(R.string.recent_notebooks_all_caps)
                            if (AppPrefs.TestPrefs.overrideSectionLabelSize.value > 0) {
                                headerTitle.textSize = (AppPrefs.TestPrefs.overrideSectionLabelSize.value + 10).toFloat()
                            } else if (DisplayUtils.isTablet()) {
                                headerTitle.textSize = 16f
                            }
                        }
                        // The recent header gets a 30dp top margin and the all-notebooks header
                        // gets 13dp, both through setHeaderTopMargin.
                        setHeaderTopMargin(headerData, 30)
                        lytItem?.setBackgroundResource(LocaleUtils.resolveThemeAttr(activity, R.attr.bgPrimaryDrawable))
                    } else {
                        lytItem?.setBackgroundResource(LocaleUtils.resolveThemeAttr(activity, R.attr.bgPrimaryDrawable))
                    }
                } else if (position == 3 && displayMode != 3) {
                    // Header for the "All notebooks" section
                    if (isStacksEnabled) {
                        // When the position-3 row is also in a stack, getStackView builds a stack
                        // header that carries the all-notebooks section header; it can return null
                        // if the row has no stack name.
                        headerData = getStackView(convertView, cursor, position, parent, true)
                    } else {
                        if (convertView != null) {
                            val oldItemInfo = convertView.tag as NotebookItemInfo
                            headerData = if (oldItemInfo.stackFlag != 0) null else convertView

                            if (oldItemInfo.viewType != 7) {
                                headerData = null
                            } else {
                                oldItemInfo.reuse()
                            }
                        }

                        // Don't reuse views on API 24 and higher
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            headerData = null
                        }

                        if (headerData == null && !isMode(2, 1)) {
                            val itemInfo = NotebookItemInfo()
                            headerData = inflateHeaderView(itemInfo, parent)
                            headerData.tag = itemInfo
                        }
                    }

                    if (headerData != null) {
                        val headerTitle = headerData.findViewById<TextView>(R.id.header_title)
                        if (headerTitle != null) {
                            headerTitle.text = context.getString(R.string.all_notebooks).toUpperCase(Locale.getDefault())
                            if (AppPrefs.TestPrefs.overrideSectionLabelSize.value > 0) {
                                headerTitle.textSize = (AppPrefs.TestPrefs.overrideSectionLabelSize.value + 10).toFloat()
                            } else if (DisplayUtils.isTablet()) {
                                headerTitle.textSize = 16f
                            }
                        }

                        setHeaderTopMargin(headerData, 13)
                    }
                } else {
                    // Position 3 with display mode 3 is not a header here. It falls through to the
                    // slice-section path, and for other display modes this point is logged.
                    if (displayMode != 3) {
                        LOG.error("loadListItemForRecentItemsPosition - reached end of method; this should NOT happen", null)
                    }
                    headerData = null
                }

                if (headerData != null) {
                    return headerData
                }
            } else {
                // Rows outside the header block offer the original convertView as the reuse
                // candidate.
                headerData = convertView
            }

            if (displayMode != 3) {
                if (isStacksEnabled) {
                    return getStackView(headerData, cursor, position, parent, false)
                } else {
                    val type = cursor.getInt(0)

                    // In display mode 1, rows with column 0 of 1 or 2 are tried as stack rows. A
                    // null result (no stack name) falls through to a plain row, and a
                    // RuntimeException from cursor movement returns null.
                    if (displayMode == 1
                            && data!!.stackCount > 0
                            && (type == 1 || type == 2)) {
                        try {
                            val view = getStackView(headerData, cursor, position, parent, false)
                            if (view != null) {
                                return view
                            }
                        } catch (e: RuntimeException) {
                            LOG.error("getNonOwnerSortedViewItem - exception thrown: ", e)
                            return null
                        }

                    }

                    // A plain row reuses the old view unless it is stack-flagged or shouldHideItem
                    // rejects its type; reuse also resets the old info.
                    if (headerData != null) {
                        val oldItemInfo = headerData.tag as NotebookItemInfo

                        if (oldItemInfo.stackFlag != 0) {
                            headerData = null
                        }

                        if (shouldHideItem(oldItemInfo)) {
                            headerData = null
                        }
                    }

                    // Don't reuse views on API 24 and higher
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        headerData = null
                    }

                    val itemView: ViewGroup
                    if (headerData == null) {
                        val itemInfo = NotebookItemInfo()
                        itemView = inflateItemView(false, position, itemInfo, parent)!!
                        itemView.tag = itemInfo
                    } else {
                        itemView = headerData
                    }
                    val lytItem = itemView.findViewById<ViewGroup>(R.id.lyt_item)

                    lytItem?.setBackgroundResource(LocaleUtils.resolveThemeAttr(activity, R.attr.bgPrimaryDrawable))

                    return itemView
                }
            }

            val cursorSectionType = cursor.isFirst
            var cursorSlabType = cursor.isLast
            // For mainFragmentType 1, a footer row is treated like the last row, so no next-row
            // lookup is made.
            if (!cursorSlabType && mainFragmentType == 1 && data!!.isFooterAt(position)) {
                cursorSlabType = true
            }
            val slabType = cursor.getInt(0)

            // In display mode 3 a section header appears at position 3 when headers are on, on the
            // first row, or wherever column 4 differs from the previous row.
            var sliceSection = headersEnabled && position == 3

            // Column 4 is read for types 1, 2 and 3; any other mainFragmentType throws here.
            var currentSliceName: String? = when (mainFragmentType) {
                2, 3 -> cursor.getString(4)
                1 -> cursor.getString(4)
                else -> throw RuntimeException("not handled")
            }

            if (!sliceSection) {
                if ((!cursorSectionType || !cursorSlabType) && !cursorSectionType) {
                    val prevPos = position - 1
                    if (cursor.moveToPosition(prevPos)) {
                        val prevSliceName: String? = when (mainFragmentType) {
                            2, 3 -> cursor.getString(4)
                            1 -> cursor.getString(4)
                            else -> null
                        }
                        if (!TextUtils.equals(prevSliceName, currentSliceName)) {
                            sliceSection = true
                        }
                    } else {
                        LOG.error("cursor could not be moved to prev-pos:$prevPos", null)
                        return null
                    }
                } else {
                    sliceSection = true
                }
            }

            // The next-row move only checks that the row exists; failing to reach it returns null.
            if (!cursorSlabType) {
                val nextPos = position + 1
                if (cursor.moveToPosition(nextPos)) {
                    val nextSliceName: String? = when (mainFragmentType) {
                        2, 3 -> cursor.getString(4)
                        1 -> cursor.getString(4)
                        else -> null
                    }
                    TextUtils.equals(nextSliceName, currentSliceName)
                } else {
                    LOG.error("cursor could not be moved to next-pos:$nextPos", null)
                    return null
                }
            }

            if (!cursor.moveToPosition(position)) {
                LOG.error("cursor could not be moved to pos-again:$position", null)
                return null
            }

            var oldItemInfo: NotebookItemInfo? = null

            if (headerData != null) {
                oldItemInfo = headerData.tag as NotebookItemInfo

                // Reuse requires the header type for the mode (7, 9 or 8) when this row starts a
                // section, and the plain type (1, 3 or 2) otherwise. In any other mode the old
                // view is kept.
                if (sliceSection) {
                    if (if (fragment.viewMode == 0)
                            oldItemInfo.viewType != 7
                        else
                            if (fragment.viewMode == 1)
                                oldItemInfo.viewType != 9
                            else
                                fragment.viewMode == 2 && oldItemInfo.viewType != 8) {
                        headerData = null
                    }
                } else {
                    if (if (fragment.viewMode == 0)
                            oldItemInfo.viewType != 1
                        else
                            if (fragment.viewMode == 1)
                                oldItemInfo.viewType != 3
                            else
                                fragment.viewMode == 2 && oldItemInfo.viewType != 2) {
                        headerData = null
                    }
                }
            }

            // Don't reuse views on API 24 and higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                headerData = null
            }

            val itemView: ViewGroup
            if (headerData == null) {
                val itemInfo = NotebookItemInfo()
                itemView = inflateItemView(sliceSection, position, itemInfo, parent)!!
                itemView.tag = itemInfo
            } else {
                itemView = headerData
                if (oldItemInfo == null) {
                    oldItemInfo = itemView.tag as NotebookItemInfo
                }
                oldItemInfo.reuse()
                itemView.tag = oldItemInfo
            }

            if (sliceSection) {
                // A null slice name falls back to a label chosen by column 0 (1, 2 or 3). Any
                // other value leaves it null, and the assertion below throws.
                if (currentSliceName == null) {
                    when (slabType) {
                        1 -> currentSliceName = activity.resources.getString(R.string.my_notebooks)
                        2 -> currentSliceName = activity.resources.getString(R.string.joined_notebooks)
                        3 -> currentSliceName = activity.resources.getString(R.string.business_notebooks)
                    }
                }

                // Set text for header label
                val headerTitle = itemView.findViewById<TextView>(R.id.header_title)
                if (headerTitle != null) {
                    // toUpperCase without arguments uses the device's default locale.
                    headerTitle.text = currentSliceName!!.toUpperCase()
                    if (AppPrefs.TestPrefs.overrideSectionLabelSize.value > 0) {
                        headerTitle.textSize = (AppPrefs.TestPrefs.overrideSectionLabelSize.value + 10).toFloat()
                    } else if (DisplayUtils.isTablet()) {
                        headerTitle.textSize = 16f
                    }
                }

            }

            val lytItem = itemView.findViewById<ViewGroup>(R.id.lyt_item)

            lytItem?.setBackgroundResource(LocaleUtils.resolveThemeAttr(activity, R.attr.bgPrimaryDrawable))

            return itemView
        }
    }

    // Prevents repeated merge cursor error notifications until the data is swapped
    private var mMergeCursorWarned: Boolean = false

    /**
     * Read and cleared by buildAllViewersDialog.
     */
    private var mLastClickedPresenceLayout: ViewPresenceLayout? = null

    /**
     * Set which data source is active for the adapter.
     *
     * @param data NotebookListData object
     * @param displayMode the display mode
     * @param filterHeaders the new filter headers setting
     */
    fun swapData(data: NotebookListData?, displayMode: Int, filterHeaders: Boolean) {
        // Swaps the data under cursorLock: the old cursor is closed first and a close failure is
        // only logged. The incoming data must not hold that same cursor, since it would be closed
        // too.
        synchronized(cursorLock) {
            if (this.data != null && this.data!!.cursor != null) {
                try {
                    this.data!!.cursor.close()
                } catch (e: Throwable) {
                    LOG.error("notifyDataSetChanged - exception thrown closing cursor: ", e)
                }

            }

            // filterHeaders is set before updateViewTypes because the view type count depends on
            // it.
            this.filterHeaders = filterHeaders

            this.data = data

            // With null data the view types and display mode keep their old values, and getCount
            // returns 0.
            if (data != null) {
                updateViewTypes(displayMode)
            }

            // Re-arms the one-time MergeCursor notification for the new data.
            mMergeCursorWarned = false

            // Calls the super method, then refreshTrashState, which matches the overridden
            // notifyDataSetChanged.
            super.notifyDataSetChanged()
            refreshTrashState()
        }
    }

    /**
     * Records the display mode and derives the view type count. ListView requires every
     * getItemViewType result to be below this count.
     */
    private fun updateViewTypes(displayMode: Int) {
        this.displayMode = displayMode
        if (filterHeaders) {
            viewTypeCount = if (!isBusiness) {
                1
            } else {
                2
            }
            return
        }
        // For example, mainFragmentType 2 with display mode 1 gives 5, and mainFragmentType 1 with
        // display mode 3 gives 2 + 1 = 3. In filter mode the count is 1 (personal) or 2 (business)
        // and skips the mainFragmentType 1 increment.
        if (displayMode == 3) {
            viewTypeCount = 2
        } else if (mainFragmentType == 2 && displayMode == 1) {
            viewTypeCount = 5
        } else if (mainFragmentType == 3) {
            viewTypeCount = 2
        } else {
            viewTypeCount = 1
        }

        if (mainFragmentType == 1) {
            viewTypeCount++
        }
    }

    /**
     * Changes only the flag; the view type count is recomputed on the next swapData.
     */
    fun setFilterHeaders(filterHeaders: Boolean) {
        this.filterHeaders = filterHeaders
    }

    /**
     * Notify the adapter to change the UI if the device orientation has changed
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        // No notification is sent, so rows already on screen pick up the new subtitle rule when
        // they are next bound.
        hideSubtitle = DisplayUtils.isTablet() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    // Guards swapping the data's cursor
    private val cursorLock = Any()

    /**
     * Uses the data's own count rather than the cursor's, and reports 0 while there is no data or
     * cursor.
     */
    override fun getCount(): Int {
        return if (data != null && data!!.cursor != null) {
            data!!.count
        } else {
            0
        }
    }

    /**
     * Indents the info area of stacked non-header rows by 30dp and sets the left padding to 0 for
     * all others, keeping the other three paddings. A row built once as stacked and later rebound
     * outside a stack loses the indent.
     */
    fun applyInfoAreaPadding(view: ViewGroup, item: NotebookItemInfo) {
        val selectionIcon = view.findViewById<ViewGroup>(R.id.info_area)
        if (selectionIcon != null) {
            val right = selectionIcon.paddingRight
            val top = selectionIcon.paddingTop
            val bottom = selectionIcon.paddingBottom
            selectionIcon.setPadding(if (item.isInStack && !item.isStackHeader) DimensionHelper.dpToPx(30.0f) else 0, top, right, bottom)
        }
    }

    // Returns the item info for the specified row, or null if the cursor cannot be positioned there.
    override fun getItem(position: Int): Any? {
        val cursor = data!!.cursor

        // If data has not been loaded yet, cursor will be null; if it was already loaded
        // but there's no data, the cursor will be zero length and moveToPosition fails.
        return if (cursor != null && !cursor.isClosed && cursor.moveToPosition(position)) {
            val isLastRow = data!!.isLastRowAt(position)

            // Outside filter mode, type 1 uses the personal builder, type 2 the business builder,
            // and anything else returns null. Filter mode and mainFragmentType 3 choose by column
            // 0, where 1 or 2 means business. Each call builds a new info object rather than
            // returning a view's tag.
            if (!filterHeaders && mainFragmentType != 3) {
                val store = account.localStorage()
                when (mainFragmentType) {
                    1 -> store.buildItemInfo(cursor, NotebookItemInfo(), isLastRow)
                    2 -> store.buildBusinessItemInfo(cursor, NotebookItemInfo(), isLastRow)
                    else -> null
                }
            } else {
                val type = cursor.getInt(0)
                if (type != 1 && type != 2) {
                    account.localStorage().buildItemInfo(cursor, NotebookItemInfo(), isLastRow)
                } else {
                    account.localStorage().buildBusinessItemInfo(cursor, NotebookItemInfo(), isLastRow)
                }
            }
        } else {
            null
        }
    }

    /**
     * The ids are the positions, so an id names a slot in the list rather than a notebook.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Only the footer row of a mainFragmentType 3 list gets view type 1; every other row is type
     * 0.
     */
    override fun getItemViewType(position: Int): Int {
        if (data!!.isFooterAt(position) && mainFragmentType == 3) {
            return 1
        }

        return 0
    }

    /**
     * Positions the cursor and routes the row to a builder. If no view results, an empty null_item
     * row is inflated so the list never gets null.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        if (null != convertView) {
            // clean the old convertView, avoid performing the old onClickListener
            convertView.setOnClickListener(null)
        }
        val cursor = data!!.cursor
        // Which view needs to be built depends on the kind of data being loaded
        if (cursor != null && !cursor.isClosed && cursor.moveToPosition(position)) {
            val isLastRow = data!!.isLastRowAt(position)
            var isTypePersonalOrBusiness = false
            // Outside filter mode the builder follows mainFragmentType: 1 is personal, 2 is
            // business, and any other value throws.
            if (!filterHeaders && mainFragmentType != 3) {
                // An offline-restricted account skips this routing and falls back to choosing the
                // builder by column 0 below.
                if (account == null || !account.info().isOfflineRestricted()) {
                    if (mainFragmentType == 1) {
                        convertView = getPersonalItemView(convertView, cursor, position, parent, isLastRow)
                        isTypePersonalOrBusiness = true
                    } else if (mainFragmentType == 2) {
                        convertView = getBusinessItemView(convertView, cursor, position, parent, isLastRow)
                        isTypePersonalOrBusiness = true
                    } else {
                        throw RuntimeException("getView - mMainFragmentType not handled!")
                    }
                }
            }

            // Column 0 values 1 and 2 go to the business builder, and everything else goes to the
            // personal builder.
            if (!isTypePersonalOrBusiness) {
                val type = cursor.getInt(0)
                if (type != 1 && type != 2) {
                    convertView = getPersonalItemView(convertView, cursor, position, parent, isLastRow)
                } else {
                    convertView = getBusinessItemView(convertView, cursor, position, parent, isLastRow)
                }
            }
        }

        if (convertView == null) {
            // If all else fails, show an empty view
            LOG.error("getView - convertView is null; inflating an empty view to avoid crashing", null)
            val emptyView = inflater.inflate(R.layout.null_item, parent, false)
            emptyView.tag = NotebookItemInfo()
            return emptyView
        }

        ViewBackgrounds.clearBackground(convertView.findViewById(R.id.lyt_item))

        val tag = convertView.tag
        if (null != tag && tag is NotebookItemInfo) {
            val presenceLayout = convertView.findViewById<ViewPresenceLayout>(R.id.recent_updaters)
            if (null != presenceLayout) {
                // Every bound row's presence layout gets this adapter as owner, at most two
                // avatars, and the notebook avatar templates, whether the view was reused or new.
                presenceLayout.setOwner(this)
                presenceLayout.setMaxElementsToShow(2)
                presenceLayout.setAvatarTemplates(R.layout.view_presence_avatar_nb, R.layout.view_presence_collapsed_nb)
            }
        }
        return convertView
    }

    override fun getViewTypeCount(): Int {
        return viewTypeCount
    }

    /**
     * Each data change also rechecks the trash count, so a trash that empties or fills repaints
     * the list once more.
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        refreshTrashState()
    }

    /**
     * Bypasses the trash check; refreshTrashState uses this to avoid starting itself again.
     */
    private fun superNotifyDataSetChanged() {
        super.notifyDataSetChanged()
    }

    /**
     * Builds the dialog for the presence layout last stored in mLastClickedPresenceLayout. Picking
     * an avatar opens a compact message composer for that notebook.
     */
    override fun buildAllViewersDialog(): Dialog? {
        val layout = mLastClickedPresenceLayout

        // The stored layout is used once and cleared even if the dialog cannot be built.
        mLastClickedPresenceLayout = null
        if (layout == null) {
            LOG.error("buildAllViewersDialog: mLastClickedPresenceLayout is null", null)
            return null
        }

        // navigate up the views' parents looking for the item info
        var itemInfo: NotebookItemInfo? = null
        var parent: ViewParent? = layout.parent
        var depth = 0
        // Searches at most five ancestor views for a NotebookItemInfo tag and stops at the first
        // non-View parent.
        while (depth < 5 && null != parent && parent is View) {
            if (parent.tag is NotebookItemInfo) {
                itemInfo = parent.tag as NotebookItemInfo
                break
            }
            depth++
            parent = parent.parent
        }
        if (itemInfo == null) {
            LOG.error("buildAllViewersDialog: could not find ItemInfo", null)
            return null
        } else {
            val info = itemInfo

            // The composer is set up for this notebook's guid and title: invite shows only for
            // linked notebooks and share only for shared ones, and messages are capped at 75
            // characters.
            return layout.buildDialog(activity, R.string.view_presence_notebook, ResultCallback { device ->
                val avatarHolder = device as AvatarHolder
                val builder = MessageComposerIntent.Builder(activity)
                builder.setAllowEditing(true)
                builder.setType(AttachmentType.NOTEBOOK.value)
                builder.setNotebookGuid(info.guid)
                builder.setTitle(info.title)
                builder.setShowInvite(info.isLinked)
                builder.setShowShare(info.isShared)
                builder.setCompact(true)
                builder.setMaxLength(75)
                builder.setAvatar(avatarHolder)
                val postIntent = builder.build()
                fragment.startActivity(postIntent)
            })
        }
    }

    // Item view-related code
    /**
     * Show sharing icon on the left of the note count when there are no recent updaters
     *
     * @param parentView view which has ImageView with id "R.id.share_icon"
     */
    protected fun showSharingIcon(parentView: ViewGroup?) {
        if (!setViewVisible(parentView, R.id.share_icon, true)) {
            LOG.warn("showSharingIcon - parentView is null; aborting!", null)
        }
    }

    /**
     * Binds the buttons used to access an item's menu
     *
     * @param view the parent view being inflated for an item
     */
    private fun bindItemButtons(view: ViewGroup, item: NotebookItemInfo) {
        // Both the option icon and the share icon open the item menu for this row's info through
        // mOptionClickListener.
        val optionButton = view.findViewById<ImageView>(R.id.option_icon)
        optionButton.setOnClickListener(mOptionClickListener)
        optionButton.tag = item

        val shareIcon = view.findViewById<ImageView>(R.id.share_icon)
        // The share icon starts hidden on every bind; fillPresenceView shows it later when there
        // are no recent editors and sharing is allowed.
        shareIcon.visibility = View.GONE
        shareIcon.setOnClickListener(mOptionClickListener)
        shareIcon.tag = item
    }

    fun setItemBackground(view: View) {
        val lytItem = view.findViewById<View>(R.id.lyt_item)
        if (lytItem != null) {
            lytItem.setBackgroundResource(LocaleUtils.resolveThemeAttr(activity, R.attr.bgPrimaryDrawable))
        }
    }

    /**
     * Replaces lyt_header's layout params with new LinearLayout params: full width, wrapped
     * height, and the given top margin in dp converted to pixels.
     */
    private fun setHeaderTopMargin(view: ViewGroup, topMargin: Int) {
        val lytHeader = view.findViewById<View>(R.id.lyt_header)
        if (lytHeader == null) {
            LOG.warn("setHeaderTopMargin - rootLytHeaderView is null; aborting!", null)
            return
        }
        val rootLytHeaderParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        rootLytHeaderParams.setMargins(0, DimensionHelper.dpToPx(topMargin), 0, 0)
        lytHeader.layoutParams = rootLytHeaderParams
    }

    /**
     * Opens the note list filtered by the stack of the current cursor row
     */
    private val notebookClickListener = object : View.OnClickListener {

        // Opens the note list for the stack name in cursor column 10. That name is passed both as
        // NAME and KEY, with FILTER_BY 5, and IS_BUSINESS_STACK is true when the data has any
        // business rows.
        override fun onClick(v: View) {

            val notebookName = data!!.cursor.getString(10)

            val i = Intent()
            i.putExtra("NAME", notebookName)
            i.putExtra("KEY", notebookName)
            i.putExtra("FILTER_BY", 5)
            i.putExtra("IS_BUSINESS_STACK", data!!.businessCount > 0)
            i.setClass(activity, DrawerNoteListActivity::class.java)

            fragment.launchActivityForResult(i, -1)
        }
    }

    // Listeners
    /**
     * When the option icon or the share icon is clicked
     */
    private val mOptionClickListener = View.OnClickListener { view ->
        val item = view.tag as NotebookItemInfo
        // Needs a page fragment; the shared menu is opened for the tapped row's info.
        pageFragment!!.showItemMenu(item)
    }

    /**
     * When an item is long pressed
     */
    private val mItemLongClickListener = View.OnLongClickListener { view ->
        val item = view.tag as NotebookItemInfo
        // Returning true consumes the long press, so no click follows it.
        pageFragment!!.showItemMenu(item)
        true
    }

    /**
     * When an item is clicked
     */
    private val mItemClickListener = View.OnClickListener { view ->
        val item = view.tag as NotebookItemInfo
        pageFragment!!.onItemClicked(item)
    }

    /**
     * Expands or contracts a stack
     */
    private val mStackToggleListener = View.OnClickListener { view ->
        val info = view.tag as NotebookItemInfo
        // Toggles the stack's name in fragment.expandedStacks; the rebuild that follows redraws
        // the header and its rows through getStackView.
        if (fragment.expandedStacks.contains(info.stackName)) {
            fragment.expandedStacks.remove(info.stackName)
        } else {
            fragment.expandedStacks.add(info.stackName)
        }

        notifyDataSetChanged()
    }

    /**
     * Toggles reminder settings
     */
    private val mReminderClickListener = View.OnClickListener { v ->
        val info = v.tag as NotebookItemInfo
        // The fragment's pending reminder type wins over the row's stored one, so repeated taps
        // toggle from the state the user last chose.
        var type: ReminderType? = fragment.getReminderType(info.guid)
        if (type == null) {
            type = info.reminderType
        }

        // No reminder becomes a notification-only reminder, and any other type clears the reminder
        // for that guid.
        if (type == ReminderType.NONE) {
            fragment.setReminderType(info.guid, ReminderType.NOTIFICATION)
        } else {
            fragment.clearReminder(info.guid)
        }

        notifyDataSetChanged()
        fragment.refreshSelectionUi()
    }

    /**
     * Toggles reminder emails for this notebook
     */
    private val mSubscriptionClickListener = View.OnClickListener { v ->
        val info = v.tag as NotebookItemInfo

        // Taps on revoked notebooks do nothing.
        if (info.subscriptionState != SubscriptionState.REVOKED) {
            // Handle email digest being disabled
            if (fragment.mActivity != null) {
                fragment.emailDigestEnabled = fragment.account.info().isReminderEmailDigests()
            }

            // While email digests are off, one EmailDigestAsyncTask is started at a time with a
            // clone of the tapped row kept as pending, and the email setting is left unchanged
            // until then.
            if (!fragment.emailDigestEnabled) {
                if (fragment.emailDigestTask == null) {
                    fragment.pendingEmailItem = info.clone()
                    fragment.emailDigestTask = fragment.EmailDigestAsyncTask(Evernote.getAppContext(), fragment.account.info())
                    fragment.emailDigestTask!!.execute(true)
                }
            } else {
                // With digests on, the type flips between EMAIL_AND_NOTIFICATION and NOTIFICATION
                // on both the row info and the fragment, then the list is rebound.
                if (info.reminderType == ReminderType.EMAIL_AND_NOTIFICATION) {
                    info.reminderType = ReminderType.NOTIFICATION
                    fragment.setReminderType(info.guid, ReminderType.NOTIFICATION)
                } else {
                    info.reminderType = ReminderType.EMAIL_AND_NOTIFICATION
                    fragment.setReminderType(info.guid, ReminderType.EMAIL_AND_NOTIFICATION)
                }

                notifyDataSetChanged()
                fragment.refreshSelectionUi()
            }
        }
    }

    /**
     * Toggles whether this notebook is selected to be available offline
     */
    private val mOfflineCheckedListener = object : CompoundButton.OnCheckedChangeListener {

        // Records an offline switch change in the fragment's business or personal maps, keeps the
        // selection count in step, then updates the action-mode menu items and title.
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val info = buttonView.tag as NotebookItemInfo
            val guid = info.guid
            val isSharedNotebook = info.isLinked || info.isShared
            val f = fragment
            if (isChecked) {
                AnalyticsTracker.trackEvent("notebook", "set_offline", "offline_notebook_list", null)
            }

            // Linked or shared notebooks use the business maps, and all others use the personal
            // maps. The selected map flips its entry on each change, so checking and then
            // unchecking leaves no entry.
            if (isSharedNotebook) {
                if (f.businessSelected.containsKey(guid)) {
                    f.businessSelected.remove(guid)
                } else {
                    f.businessSelected.putBoolean(guid, true)
                }
                if (isChecked) {
                    val wasAvailable = f.businessOffline.containsKey(guid)
                    // Checking moves the guid into the offline map and out of the not-offline map,
                    // and counts it only if it was not already there. For example, checking twice
                    // leaves selectedCount raised by one.
                    f.businessOffline.putBoolean(guid, true)
                    f.businessNotOffline.remove(guid)
                    if (!wasAvailable) {
                        f.selectedCount++
                    }
                } else {
                    // Unchecking moves the guid into the not-offline map and always lowers
                    // selectedCount by one.
                    f.businessNotOffline.putBoolean(guid, true)
                    f.businessOffline.remove(guid)
                    f.selectedCount--
                }
            } else {
                if (f.personalSelected.containsKey(guid)) {
                    f.personalSelected.remove(guid)
                } else {
                    f.personalSelected.putBoolean(guid, true)
                }
                if (isChecked) {
                    val wasAvailable = f.personalOffline.containsKey(guid)
                    f.personalOffline.putBoolean(guid, true)
                    f.personalNotOffline.remove(guid)
                    if (!wasAvailable) {
                        f.selectedCount++
                    }
                } else {
                    f.personalNotOffline.putBoolean(guid, true)
                    f.personalOffline.remove(guid)
                    f.selectedCount--
                }
            }
            // Remove is enabled while any notebook is marked not offline, and add is enabled while
            // any is marked offline.
            if (f.offlineRemoveItem != null) {
                f.offlineRemoveItem!!.isEnabled = !f.businessNotOffline.isEmpty || !f.personalNotOffline.isEmpty
            }
            if (f.offlineAddItem != null) {
                f.offlineAddItem!!.isEnabled = !f.businessOffline.isEmpty || !f.personalOffline.isEmpty
            }

            // Edit and delete are disabled while any switch change is pending in either selected
            // map.
            val activeSelection = !f.businessSelected.isEmpty || !f.personalSelected.isEmpty
            if (f.editItem != null) {
                f.editItem!!.isEnabled = !activeSelection
            }
            if (f.deleteItem != null) {
                f.deleteItem!!.isEnabled = !activeSelection
            }

            // Requires the fragment's activity to be set, since the action-mode title is updated
            // on every toggle.
            f.mActivity.setActionModeTitle(f.selectionTitle())

            fragment.refreshSelectionUi()
        }
    }

    /**
     * True when the fragment's view mode equals either argument, so isMode(0, 0) checks for mode 0
     * alone.
     */
    private fun isMode(currentMode: Int, expectedMode: Int): Boolean {
        return fragment.viewMode == currentMode || fragment.viewMode == expectedMode
    }

    /**
     * Shows download progress for one notebook row on its offline icon and progress bar, and
     * disposes itself when the progress bar is detached from the window.
     */
    protected class OfflineProgressObserver internal constructor(internal var icon: ImageView?, internal var progressBar: ProgressBar?) : DisposableObserver<Float>(), View.OnAttachStateChangeListener {

        init {
            // The progress bar must be non-null, because the detach listener is registered on it.
            this.progressBar!!.addOnAttachStateChangeListener(this)
        }

        private fun setOfflineState(offlined: Boolean) {
            if (progressBar != null) {
                progressBar!!.visibility = if (offlined) View.GONE else View.VISIBLE
            }
            if (icon != null) {
                icon!!.visibility = View.VISIBLE
                icon!!.setImageResource(if (offlined) R.drawable.ic_notebook_offlined else R.drawable.ic_notebook_offlineing)
            }
        }

        override fun onError(e: Throwable) {}

        override fun onViewAttachedToWindow(v: View) {}

        /**
         * Detaching disposes the stream and removes this listener, so a scrolled-away row no
         * longer receives progress.
         */
        override fun onViewDetachedFromWindow(v: View) {
            if (!isDisposed) {
                dispose()
            }
            v.removeOnAttachStateChangeListener(this)
        }

        override fun onComplete() {
            if (isDisposed) {
                return
            }

            setOfflineState(true)
        }

        override fun onNext(percent: Float) {
            if (isDisposed) {
                return
            }
            // Values below 1 show the in-progress icon and the bar, for example 0.42 shows 42. A
            // value of 1 or more, or completion, shows the finished icon and hides the bar. Errors
            // are ignored.
            if (percent < 1.0f) {
                setOfflineState(false)
                progressBar?.progress = (percent * 100).toInt()
            } else {
                setOfflineState(true)
            }
        }
    }

    companion object {
        protected val LOG = Logger(NotebookListAdapter::class.java.simpleName, null)
        /**
         * The pool always has at least one thread. Every adapter builds its own executor on this
         * single unbounded queue.
         */
        private val POOL_SIZE = Math.max(Runtime.getRuntime().availableProcessors(), 1)
        private val WORK_QUEUE = LinkedBlockingQueue<Runnable>()
        private val KEEP_ALIVE_UNIT = TimeUnit.SECONDS
    }
}
