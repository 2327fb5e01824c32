/*
 * Binds notebook rows for a ListView from a NotebookQueryResult cursor. getView moves the cursor
 * to the row and passes it to a full or a simple binder. Each binder asks resolveRowView for a
 * row, which reuses the recycled view only when the viewType in its NotebookState tag fits that
 * row; otherwise it inflates one through createRowView or getStackView. The binder then fills
 * title, counts, offline, reminder, presence and selection controls. Click and toggle listeners
 * edit shared state on NotebookFragment, such as expanded stacks and pending offline and
 * subscription changes, and call notifyDataSetChanged to redraw. swapData replaces the result and
 * closes the previous cursor.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.CallableTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.notebook.NotebookQueries.NotebookState;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.ui.widget.ViewPresenceLayout;
import com.evernote.util.ActivityUtils;
import com.evernote.util.TabletUtils;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;
import com.obnevio.privatelock.PrivateLockManager;

import app.component.ComponentResolver;
import io.reactivex.observers.DisposableObserver;
import kotlin.jvm.functions.Function1;
import app.image.LockState;
import logging2.Logger2;
import app.types.NotebookPrivilegeLevel;
import app.types.NotificationLevel;
import sessionstore.SessionHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Adapter class to handle all notebook lists
 */
@SuppressWarnings("deprecation")
public class NotebookListAdapter extends BaseAdapter implements ViewPresenceLayout.Owner {
    protected static final Logger2 LOG = Logger2.forTag(NotebookListAdapter.class.getSimpleName());
    /**
     * One thread per available processor, and never fewer than one, so an eight-core device gives
     * the presence executor eight threads.
     */
    private static final int POOL_SIZE = Math.max(Runtime.getRuntime().availableProcessors(), 1);
    /**
     * Static, so every adapter instance's executor drains the same unbounded queue; with an
     * unbounded queue a ThreadPoolExecutor never grows past its core size.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>();
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    protected EvernoteFragmentActivity activity;
    protected Account2 account;

    /**
     * Shown beside the email icon in reminder rows, depending on whether a notebook's mode
     * includes email.
     */
    private String emailsOnLabel, emailsOffLabel;
    /**
     * Text colours for reminder and email controls that are on (active) or off (inactive).
     */
    private int activeColor, inactiveColor;
    private LayoutInflater inflater;
    /**
     * Pixel width from a dimension resource; a page wider than this counts as wide screen.
     */
    private int minWideWidth;
    /**
     * Computed once in the constructor and not refreshed afterwards.
     */
    private boolean isWideScreen;
    /**
     * Indexed by NotificationLevel.getValue(), so the three levels must map to indices 0 to 2.
     */
    protected String[] reminderLabels;
    private String businessName;
    /**
     * True for business accounts; decides whether the filterHeaders path draws section headers and
     * how many view types applyViewMode reports.
     */
    private boolean hasBusiness;
    protected NotebookListPageFragment listPageFragment;
    protected NotebookFragment notebookFragment;
    /**
     * Runs the recent-editor lookups started by fillPresenceView.
     */
    ThreadPoolExecutor executor;
    /**
     * Current query result, holding the cursor, row count, stack counts and merge flag; swapData
     * replaces it and closes the old cursor first.
     */
    protected NotebookQueries.NotebookQueryResult data;
    /**
     * Adapter-level copy of the view mode set by applyViewMode; resolveRowView tests it for mode
     * 3, while most binding decisions read notebookFragment.viewMode instead.
     */
    private int viewMode;
    /**
     * Value returned by getViewTypeCount and computed by applyViewMode.
     */
    private int viewTypeCount;
    private Context context;
    /**
     * When true, resolveRowView takes the section-header path and getView picks a binder per row
     * type.
     */
    private boolean filterHeaders;
    /**
     * True for a tablet in landscape; when set, owner subtitles are hidden.
     */
    private boolean compactLayout;
    /**
     * Lets the stale merge cursor case in bindFullItemView request only one refresh per data set;
     * swapData clears it.
     */
    private boolean mergeCursorWarned = false;
    /**
     * Guards swapData so that closing and replacing the cursor happen as one step.
     */
    private final Object cursorLock = new Object();

    /**
     * Chooses which SessionHolder value a row's guid is compared with to bold its title, and hides
     * the option icon.
     */
    private boolean highlightAlternate;
    /**
     * While true, row taps and long-press menus are suppressed and option areas show checkboxes.
     */
    private boolean selectionMode;
    /**
     * Selects binders and the trash check: 1 and 2 pick simple and full rows, and 3 makes the last
     * row a footer.
     */
    protected int fragmentType;

    private CompoundButton.OnCheckedChangeListener onOfflineCheckedChangeListener;
    private View.OnClickListener onReminderStatusClickListener;
    private View.OnClickListener onReminderClickListener;
    private View.OnClickListener onStackToggleListener;
    private View.OnClickListener onItemClickListener;
    private View.OnLongClickListener onItemLongClickListener;
    private CompoundButton.OnCheckedChangeListener onSelectionChangedListener;
    private View.OnClickListener onItemOptionClickListener;
    private View.OnClickListener onFooterClickListener;

    /**
     * Last trash counts seen by checkTrashStateChange, -1 before the first check; volatile because
     * the background thread writes them and later checks read them.
     */
    protected volatile int lastTrashCountPrimary = -1;
    protected volatile int lastTrashCountSecondary = -1;

    /**
     * Constructor
     */
    public NotebookListAdapter(EvernoteFragmentActivity activity,
                               NotebookFragment notebookFragment, NotebookListPageFragment listPageFragment,
                               final NotebookQueries.NotebookQueryResult c, int fragmentType, int viewMode, boolean filterHeaders,
                               boolean highlightAlternate, boolean selectionMode) {
        this.activity = activity;
        this.highlightAlternate = highlightAlternate;
        this.selectionMode = selectionMode;
        ComponentResolver.INSTANCE.resolve(activity, PluralFormatterProvider.class).getFormatter();
        this.account = activity.getAccount();
        this.context = Evernote.getAppContext();
        this.notebookFragment = notebookFragment;
        this.filterHeaders = filterHeaders;
        // Read once here; the business name is kept only for business accounts and titles business
        // section headers.
        hasBusiness = account.getAccountInfo().isBusinessAccount();
        if (hasBusiness) {
            this.businessName = account.getAccountInfo().getBusinessName();
        }

        // Opens the note list for the value in column 10 of the shared cursor at its current row,
        // passing it as both NAME and KEY with filter value 5; IS_BUSINESS_STACK is true when the
        // result counted any business rows.
        onFooterClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String sharedNotebookGuid = data.cursor.getString(10);
                Intent intent = new Intent();
                intent.putExtra("NAME", sharedNotebookGuid);
                intent.putExtra("KEY", sharedNotebookGuid);
                intent.putExtra("FILTER_BY", 5);
                intent.putExtra("IS_BUSINESS_STACK", data.businessCount > 0);
                intent.setClass(NotebookListAdapter.this.activity, DrawerNoteListActivity.class);
                notebookFragment.startIntentForResult(intent, -1);
            }
        };

        // The tag is the NotebookState that bindOptionControls stored on the option or share icon.
        onItemOptionClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NotebookState item = (NotebookState) v.getTag();
                listPageFragment.showContextMenuForItem(item);
            }
        };

        // Keeps the host fragment's selected guid list in step with the row checkboxes and
        // recomputes the select-all flag.
        onSelectionChangedListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NotebookState item = (NotebookState) buttonView.getTag();
                NotebookListPageFragment pageFragment = listPageFragment;
                String guid = item.guid;
                // Nothing happens without a host fragment or when the row has no guid.
                if (pageFragment.hostFragment != null && !TextUtils.isEmpty(guid)) {
                    List<String> selected = pageFragment.hostFragment.selectedNames;
                    if (selected == null) {
                        selected = new ArrayList<>();
                    }
                    // Unchecking removes the guid; checking appends it.
                    if (selected.contains(guid) && !isChecked) {
                        selected.remove(guid);
                    } else if (isChecked) {
                        selected.add(guid);
                    }
                    List<String> selectable = pageFragment.hostFragment.allNotebookNames;
                    int selectableCount;
                    if (selectable == null) {
                        selectableCount = 0;
                    } else {
                        selectableCount = selectable.size();
                    }
                    // Select-all is on only when every selectable notebook is selected and no
                    // filter is active: 4 selectable with 4 selected gives true, 4 with 3 gives
                    // false, and an empty or null selectable list always gives false.
                    pageFragment.hostFragment.selectAllFlag = selectableCount > 0
                            && selectableCount == selected.size() && !pageFragment.filterActive;
                    pageFragment.hostFragment.updateSelectAllText();
                }
            }
        };

        // Returning true consumes the long press, so the row's click listener does not also fire.
        onItemLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!NotebookListAdapter.this.selectionMode) {
                    NotebookState item = (NotebookState) v.getTag();
                    listPageFragment.showContextMenuForItem(item);
                }
                return true;
            }
        };

        // click listener for rows representing notebook items
        onItemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (selectionMode) {
                    return;
                }

                final NotebookState item = (NotebookState) v.getTag();

                // A locked notebook opens straight away while PrivateLockManager still treats it
                // as inside its valid time; otherwise the password dialog is shown, and its
                // callback opens the notebook only when it receives Boolean true.
                if (item.lockState == LockState.LOCKED.getValue()) {
                    PrivateLockManager privateLockManager = PrivateLockManager.INSTANCE;
                    if (!privateLockManager.isNoteBookInValidTime(item.guid)) {
                        privateLockManager.showPasswordVerifyDialog(listPageFragment.getChildFragmentManager(), item.guid, new Function1() {
                            @Override
                            public Object invoke(Object param) {
                                if ((Boolean) param) {
                                    listPageFragment.openNotebook(item);
                                }
                                return null;
                            }
                        });
                        // Return here so the notebook is not opened before the password result
                        // arrives.
                        return;
                    }
                }

                listPageFragment.openNotebook(item);

            }
        };

        // listener to expand or collapse a stack, when the indicator icon
        // for the stack is clicked
        onStackToggleListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final NotebookState item = (NotebookState) v.getTag();

                // expandedStacks is shared with NotebookFragment. Membership makes getStackView
                // hide the header's own item layout and draw the stack's other rows as empty
                // placeholders; the redraw below applies the change.
                if (notebookFragment.expandedStacks.contains(item.stack)) {
                    notebookFragment.expandedStacks.remove(item.stack);
                } else {
                    notebookFragment.expandedStacks.add(item.stack);
                }

                notifyDataSetChanged();
            }
        };

        // listener to toggle reminder state
        // happens when clicked on the reminder icon
        onReminderClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final NotebookState item = (NotebookState) v.getTag();
                // get the pending subscription mode, if it exists
                NotificationLevel pendingMode = notebookFragment.getSubscriptionMode(item.guid);
                // A pending mode held by the fragment wins over the mode read from the cursor, so
                // repeated taps keep alternating before anything is saved.
                NotificationLevel subscriptionMode = (pendingMode != null) ? pendingMode : item.reminderMode;

                // Any mode other than NONE, with or without email, is turned fully off by
                // unsubscribing.
                if (subscriptionMode == NotificationLevel.NONE) {
                    // off to on
                    subscriptionMode = NotificationLevel.NOTIFICATION;
                    notebookFragment.setSubscriptionMode(item.guid, subscriptionMode);
                } else {
                    notebookFragment.unsubscribeNotebook(item.guid);
                }

                // Redraw the rows and let the toolbar reflect the pending change.
                notifyDataSetChanged();
                notebookFragment.updateToolbar();
            }
        };

        // listener to toggle email subscription state
        // happens only when reminders are on
        onReminderStatusClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final NotebookState item = (NotebookState) v.getTag();
                // if revoked access dont do anything
                if (item.accessLevel == NotebookPrivilegeLevel.REVOKED) {
                    return;
                }

                NotebookFragment frag = notebookFragment;
                // Re-read the digest setting from account info while the fragment has an activity;
                // otherwise the stored value is used.
                if (frag.mActivity != null) {
                    frag.emailDigestEnabled = frag.getAccount().getAccountInfo().isReminderEmailDigests();
                }

                // With digests off, the tap does not toggle email here: it starts
                // EmailDigestAsyncTask only if none is pending and then returns, so taps while a
                // task exists are ignored.
                if (!frag.emailDigestEnabled) {
                    // the email digest options are turned off
                    // need to prompt user to turn on and subscribe to this notebook
                    if (frag.emailDigestTask == null) {
                        // keep a copy of the clicked item for the task
                        frag.selectedStack = item.clone();
                        frag.emailDigestTask = frag.new EmailDigestAsyncTask(Evernote.getAppContext(), frag.getAccount().getAccountInfo());
                        frag.emailDigestTask.execute(true);
                    }
                    return;
                }

                // if reminders are on and we reach here, the email digests are on
                if (item.reminderMode == NotificationLevel.EMAIL_AND_NOTIFICATION) {
                    // toggle off emails
                    item.reminderMode = NotificationLevel.NOTIFICATION;
                    notebookFragment.setSubscriptionMode(item.guid, NotificationLevel.NOTIFICATION);
                } else {
                    // toggle on emails
                    item.reminderMode = NotificationLevel.EMAIL_AND_NOTIFICATION;
                    notebookFragment.setSubscriptionMode(item.guid, NotificationLevel.EMAIL_AND_NOTIFICATION);
                }

                notifyDataSetChanged();
                notebookFragment.updateToolbar();

            }
        };

        // Records an offline switch change in the fragment's pending bundles, then updates the
        // menu items and the action mode title.
        onOfflineCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NotebookState item = (NotebookState) buttonView.getTag();
                NotebookFragment frag = notebookFragment;
                String guid = item.guid;
                boolean isBusiness = item.isBusiness;
                // Linked and business notebooks are tracked in different bundles from the
                // account's own notebooks.
                boolean linkedOrBusiness = item.isLinked | isBusiness;
                if (isChecked) {
                    Tracker.trackEvent("notebook", "set_offline", "offline_notebook_list", null);
                }
                if (linkedOrBusiness) {
                    // offlineSelectedOff holds linked or business guids toggled an odd number of
                    // times: the first toggle adds the guid and the second removes it. A switch
                    // flipped on and back off leaves no entry, so an empty bundle means no net
                    // change.
                    Bundle pendingChanges = frag.offlineSelectedOff;
                    if (pendingChanges.containsKey(guid)) {
                        pendingChanges.remove(guid);
                    } else {
                        pendingChanges.putBoolean(guid, true);
                    }
                    if (isChecked) {
                        // A guid is in at most one of offlineLinkedOn and offlineLinkedOff.
                        // offlineNotebookCount rises only when the guid was not already queued to enable.
                        boolean alreadyQueued = frag.offlineLinkedOn.containsKey(guid);
                        frag.offlineLinkedOn.putBoolean(guid, true);
                        frag.offlineLinkedOff.remove(guid);
                        if (!alreadyQueued) {
                            frag.offlineNotebookCount++;
                        }
                    } else {
                        // Unchecking moves the guid to the off queue and lowers the offline count.
                        frag.offlineLinkedOff.putBoolean(guid, true);
                        frag.offlineLinkedOn.remove(guid);
                        frag.offlineNotebookCount--;
                    }
                } else {
                    // Same odd-toggle tracking for the account's own notebooks, in
                    // offlineSelectedOn.
                    Bundle pendingChanges = frag.offlineSelectedOn;
                    if (pendingChanges.containsKey(guid)) {
                        pendingChanges.remove(guid);
                    } else {
                        pendingChanges.putBoolean(guid, true);
                    }
                    if (isChecked) {
                        // Same queue rule as the linked branch: a guid sits in at most one of
                        // offlineOn and offlineOff, and the count rises only when it is first
                        // queued to enable.
                        boolean alreadyQueued = frag.offlineOn.containsKey(guid);
                        frag.offlineOn.putBoolean(guid, true);
                        frag.offlineOff.remove(guid);
                        if (!alreadyQueued) {
                            frag.offlineNotebookCount++;
                        }
                    } else {
                        frag.offlineOff.putBoolean(guid, true);
                        frag.offlineOn.remove(guid);
                        frag.offlineNotebookCount--;
                    }
                }
                // selectAllItem is enabled while any guid is queued in an off bundle, and
                // deselectAllItem while any is queued in an on bundle; null menu items are
                // skipped.
                MenuItem removeItem = frag.selectAllItem;
                boolean hasPendingChanges = false;
                if (removeItem != null) {
                    removeItem.setEnabled(!frag.offlineLinkedOff.isEmpty() || !frag.offlineOff.isEmpty());
                }
                MenuItem addItem = frag.deselectAllItem;
                if (addItem != null) {
                    addItem.setEnabled(!frag.offlineLinkedOn.isEmpty() || !frag.offlineOn.isEmpty());
                }
                // Any net toggle left in either selected bundle disables both sort items.
                if (!frag.offlineSelectedOff.isEmpty() || !frag.offlineSelectedOn.isEmpty()) {
                    hasPendingChanges = true;
                }
                MenuItem firstIdleItem = frag.offlineSortOnItem;
                if (firstIdleItem != null) {
                    firstIdleItem.setEnabled(!hasPendingChanges);
                }
                MenuItem secondIdleItem = frag.offlineSortOffItem;
                if (secondIdleItem != null) {
                    secondIdleItem.setEnabled(!hasPendingChanges);
                }
                // frag.mActivity must be non-null here; the action mode title is refreshed from
                // the fragment's toolbar title.
                frag.mActivity.setActionModeTitle(frag.getToolbarTitle());
                notebookFragment.updateToolbar();
            }
        };

        // inflater used for view creation
        inflater = (LayoutInflater) new ContextThemeWrapper(activity, R.style.SwitchCompatStyle)
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // labels for the reminder options
        reminderLabels = new String[3];
        // The array has room for exactly these three levels; a getValue outside 0 to 2 would throw
        // ArrayIndexOutOfBoundsException.
        reminderLabels[NotificationLevel.NONE.getValue()] = activity.getString(R.string.reminder_none);
        reminderLabels[NotificationLevel.NOTIFICATION.getValue()] = activity.getString(R.string.reminder_notifications_only);
        reminderLabels[NotificationLevel.EMAIL_AND_NOTIFICATION.getValue()] = activity
                .getString(R.string.reminder_notifications_emails);

        // reminder labels
        Resources resources = context.getResources();

        // Read in pixels through the activity's resources; the colours and labels below come from
        // the application context.
        minWideWidth = (int) activity.getResources().getDimension(R.dimen.min_tablet_width_special_list_item);
        activeColor = resources.getColor(R.color.active);
        inactiveColor = resources.getColor(R.color.inactive);

        emailsOffLabel = resources.getString(R.string.reminder_emails_off);
        emailsOnLabel = resources.getString(R.string.reminder_emails_on);

        // Same rule as onConfigurationChanged, evaluated from the orientation at construction.
        compactLayout = TabletUtils.isTablet() && ActivityUtils.isLandscape(activity.getApplicationContext());

        HashMap<String, Integer> stackElements = c.stackCounts;
        if (stackElements != null) {
            // Every stack in the first result starts in expandedStacks, so each stack first draws
            // its header and empty placeholders for its other rows.
            notebookFragment.expandedStacks.addAll(stackElements.keySet());
        }

        // executor used for the presence lookups
        executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 1L, KEEP_ALIVE_UNIT, WORK_QUEUE);
        executor.allowCoreThreadTimeOut(true);

        this.listPageFragment = listPageFragment;

        this.fragmentType = fragmentType;
        // applyViewMode reads filterHeaders, hasBusiness and fragmentType, so it must run after
        // they are set above.
        applyViewMode(viewMode);
        data = c;
        // False when there is no page fragment or its last width is at most minWideWidth; a width
        // exactly equal to minWideWidth is not wide.
        isWideScreen = !(listPageFragment == null || listPageFragment.lastWidth <= minWideWidth);

        LOG.debug("NotebookListAdapter - mIsWideScreen = " + isWideScreen, null);

        // The first check records the trash count, so later calls repaint only when the trash
        // moves between empty and non-empty.
        checkTrashStateChange();
    }

    /**
     * Returns false only for a null parent; a missing child is skipped and still returns true, so
     * callers warn only about a null parent.
     */
    private boolean setChildVisible(ViewGroup parentView, int resId, boolean shouldShow) {
        if (parentView == null) {
            return false;
        }
        View child = parentView.findViewById(resId);
        if (child != null) {
            child.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
        return true;
    }

    /**
     * Show and bind the offline status icon as either green or grey based on the offline status of the notebook item
     *
     * @param parentView the view that has the icon as a child item
     * @param showStatus if true, the icon is displayed, otherwise is is hidden
     * @param item       if present, the status is set from the offline and enabled booleans in this object. if null the status is ignored
     */
    private void updateOfflineStatus(ViewGroup parentView, boolean showStatus, @Nullable NotebookState item) {

        if (parentView == null) {
            LOG.warn("showOfflineStatus - parentView is null; aborting!", null);
            return;
        }

        ProgressBar progressBar = (ProgressBar) parentView.findViewById(R.id.offline_notebook_progress);

        // The icon shows for a ready item or when no item is given; a not-ready item shows the
        // progress bar instead and watches its sync progress.
        boolean iconVisible = showStatus && (item == null || item.offlineReady);
        setChildVisible(parentView, R.id.offline_notebook_icon, iconVisible);

        if (showStatus && item != null && !item.offlineReady) {
            // observe the offline sync progress for this notebook

            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

            if (item.offlineProgress != null && !item.offlineProgress.isDisposed()) {
                // a previous operation is being waited on, so we kill it
                item.offlineProgress.dispose();
            }

            // The second argument is true for linked or business notebooks.
            io.reactivex.Observable<Float> obsProgress = account.getNoteStoreProvider()
                    .getNotebookSyncProgress(item.guid, item.isLinked || item.isBusiness);

            ImageView noteBookOfflineIcon = parentView.findViewById(R.id.offline_notebook_icon);

            // The observer drives the icon and progress bar and disposes itself when the progress
            // bar leaves the window.
            OfflineProgressObserver observer = new OfflineProgressObserver(
                    noteBookOfflineIcon,
                    progressBar
            );

            obsProgress.subscribe(observer);

            // Storing the observer on the item lets the next bind of the same NotebookState
            // dispose it before subscribing again.
            item.offlineProgress = observer;

        } else {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        }

        if (showStatus) {
            // update the notebook size
            updateSizeLabel(parentView, item);
        }

        setChildVisible(parentView, R.id.nb_size, showStatus);
        setChildVisible(parentView, R.id.offline_notebook_divider, showStatus);

    }

    /**
     * Retrieve and update the notebook size
     *
     * @param parentView view that holds the size indicator as a child view
     * @param item       notebook item to show the size for
     */
    private void updateSizeLabel(ViewGroup parentView, NotebookQueries.NotebookState item) {
        final TextView size = (TextView) parentView.findViewById(R.id.nb_size);
        // INVISIBLE keeps the label's space in the layout while no size is known.
        size.setVisibility(View.INVISIBLE);
        final String guid = item.guid;
        // getSyncTime serves as the cached size for this guid; -1 means nothing is cached, and a
        // cached value is shown at once with no background lookup.
        long nbSize = notebookFragment.getSyncTime(guid);

        if (nbSize != -1) {
            size.setText(formatSize(nbSize));
            size.setVisibility(View.VISIBLE);
            return;
        }

        final boolean linkedOrBusinessNotebook = item.isLinked | item.isBusiness;
        // Own notebooks are always looked up; linked or business ones only when access is neither
        // NONE nor REVOKED. A linked notebook with REVOKED access therefore keeps an invisible
        // label.
        boolean doit = !linkedOrBusinessNotebook
                || item.accessLevel != NotebookPrivilegeLevel.NONE
                && item.accessLevel != NotebookPrivilegeLevel.REVOKED;

        // Weak reference so the pending task does not keep the row alive.
        final WeakReference<TextView> viewRef = new WeakReference<TextView>(size);

        if (doit) {
            // Tagging the label with the guid lets onPostExecute see whether the row was rebound
            // to another notebook before the result arrived.
            size.setTag(guid);

            new GenericAsyncTask(new CallableTask() {

                long sizeValue;

                @Override
                public void onPreExecute() {
                }

                @Override
                public Object call() throws Exception {
                    long ntSize = notebookFragment.getSyncTime(guid);

                    if (ntSize != -1) {
                        sizeValue = ntSize;
                    }
                    // Runs on the task's background side; the size comes from the note store
                    // provider.
                    sizeValue = account.getNoteStoreProvider().getNotebookSizeBytes(guid, linkedOrBusinessNotebook);

                    return null;
                }

                @Override
                public void onPostExecute(Exception e, Object result) {
                    // A failure is only logged, and the label stays invisible.
                    if (e != null) {
                        LOG.error("", e);
                    } else {
                        // dont overwrite the size if the result returned was -1
                        if (sizeValue != -1) {
                            // Cached under the syncTimes lock so the next bind takes the fast path
                            // above.
                            synchronized (notebookFragment.syncTimes) {
                                notebookFragment.syncTimes.putLong(guid, sizeValue);
                            }

                            TextView v = viewRef.get();
                            // Write only if the view still exists and still carries this guid.
                            if ((v != null) && guid.equals(v.getTag())) {
                                v.setText(formatSize(sizeValue));
                                v.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }).execute(null);
        }
    }

    /**
     * Shows the owner name as subtitle unless it is empty or the layout is compact; a null
     * subtitle view makes this a no-op.
     */
    private void updateSubtitle(TextView subTitleView, NotebookState item, boolean hasCount, @Nullable TextView countView) {
        if (subTitleView == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.ownerName) && !compactLayout) {
            subTitleView.setText(item.ownerName);
            subTitleView.setVisibility(View.VISIBLE);

            if (hasCount && countView != null) {
                countView.setText(countView.getText());
            }
        } else {
            subTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped while action mode is active. Otherwise the trash count for the current fragment type
     * is read off the UI thread, and the list repaints only when the trash switched between empty
     * and non-empty.
     */
    private void checkTrashStateChange() {
        if (notebookFragment.isActionModeActive()) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // stays true unless the trash switched between empty and non-empty
                boolean sameState = true;
                // Type 2 uses getTrashCount(false) and type 1 getTrashCount(true), each compared
                // with its own last count; other fragment types never repaint.
                if (fragmentType == 2) {
                    int trashCount = account.getUiHelper().getTrashCount(false);
                    if (trashCount != lastTrashCountPrimary) {
                        // Going from -1 to 0 counts as the same state, from -1 or 0 to 3 as a
                        // change, from 5 to 3 as the same, and from 5 to 0 as a change.
                        sameState = trashCount > 0 && lastTrashCountPrimary > 0
                                || trashCount == 0 && lastTrashCountPrimary <= 0;
                        lastTrashCountPrimary = trashCount;
                    }
                } else if (fragmentType == 1) {
                    int trashCount = account.getUiHelper().getTrashCount(true);
                    if (trashCount != lastTrashCountSecondary) {
                        sameState = trashCount > 0 && lastTrashCountSecondary > 0
                                || trashCount == 0 && lastTrashCountSecondary <= 0;
                        lastTrashCountSecondary = trashCount;
                    }
                }

                if (!sameState) {
                    LOG.debug("Trash state changed, repaint notebook list", null);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Calls the base class directly, because this class's
                            // notifyDataSetChanged would run checkTrashStateChange again and start
                            // another thread.
                            NotebookListAdapter.super.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Binds the reminder icon, its label and, when reminders are on and showSubscriptions is set,
     * the email toggle; every bound control carries the item as its tag for the listeners.
     */
    private void bindReminderViews(ViewGroup parentView, NotebookState item, boolean showSubscriptions) {
        ImageView reminderIcon = (ImageView) parentView.findViewById(R.id.reminder_icon);
        TextView reminderStatus = (TextView) parentView.findViewById(R.id.reminder_status);
        TextView subscriptionStatus = (TextView) parentView.findViewById(R.id.subscription_status);
        TextView subscriptionIcon = (TextView) parentView.findViewById(R.id.subscription_icon);

        // bind the reminder toggle listener to the reminder icon
        reminderIcon.setOnClickListener(onReminderClickListener);
        reminderIcon.setTag(item);

        // get the items current subscription mode
        NotificationLevel subscriptionSetting = item.reminderMode;
        if (subscriptionSetting == NotificationLevel.NONE) {
            // reminders are off, the reminder status should be greyed
            reminderIcon.setImageResource(R.drawable.ic_notebook_reminder);
            reminderStatus.setTextColor(inactiveColor);

            // email status is hidden
            subscriptionStatus.setVisibility(View.GONE);
            subscriptionIcon.setVisibility(View.GONE);
        } else {

            reminderIcon.setImageResource(R.drawable.ic_notebook_reminder_green);
            reminderStatus.setTextColor(activeColor);

            // Email controls appear only when the caller allows them; the binders pass true only
            // for rows whose column 0 is 3.
            if (showSubscriptions) {

                subscriptionStatus.setVisibility(View.VISIBLE);
                subscriptionIcon.setVisibility(View.VISIBLE);

                if (subscriptionSetting == NotificationLevel.EMAIL_AND_NOTIFICATION) {
                    subscriptionStatus.setText(emailsOnLabel);
                    subscriptionStatus.setTextColor(activeColor);
                    subscriptionIcon.setTextColor(activeColor);
                } else {
                    subscriptionStatus.setText(emailsOffLabel);
                    subscriptionStatus.setTextColor(inactiveColor);
                    subscriptionIcon.setTextColor(inactiveColor);
                }

                // bind the email subscription toggle listener
                subscriptionStatus.setTag(item);
                subscriptionStatus.setOnClickListener(onReminderStatusClickListener);

                subscriptionIcon.setTag(item);
                subscriptionIcon.setOnClickListener(onReminderStatusClickListener);
            } else {
                subscriptionStatus.setVisibility(View.GONE);
                subscriptionIcon.setVisibility(View.GONE);
            }
        }
        reminderStatus.setText(reminderLabels[subscriptionSetting.getValue()]);
    }

    /**
     * Returns true when a recycled row's layout does not match the item layout for the fragment's
     * current mode (mode 0 needs viewType 1, mode 1 needs 3, mode 2 needs 2), and resets the state
     * for reuse when it does match. Any other mode never filters a row out.
     */
    private boolean isFilteredOut(NotebookState item) {
        if (notebookFragment.viewMode == 0) {
            if (item.viewType != 1) {
                return true;
            }
            item.reset();
        } else if (notebookFragment.viewMode == 1) {
            if (item.viewType != 3) {
                return true;
            }
            item.reset();
        } else if (notebookFragment.viewMode == 2) {
            if (item.viewType != 2) {
                return true;
            }
            item.reset();
        }

        return false;
    }

    /**
     * Binds a notebook row that uses the simple item layout.
     *
     * @param view     View
     * @param cursor   Cursor
     * @param position int
     * @param parent   ViewGroup
     * @return View
     */
    private View bindSimpleItemView(View view, Cursor cursor, int position, ViewGroup parent, boolean isRecentPosition) {
        // resolveRowView positions the cursor on this row, so the cursor is read only after it
        // returns; a null row hands back the given view for getView to replace.
        ViewGroup itemView = resolveRowView((ViewGroup) view, cursor, position, parent, true);
        if (itemView == null) {
            return view;
        }
        NotebookState pendingItem = (NotebookState) itemView.getTag();
        NotebookState item = account.getNoteStoreProvider().readSimpleState(cursor, pendingItem, isRecentPosition);

        // update the item with the view prefs setting if it exists
        NotificationLevel reminderSettings = notebookFragment.getSubscriptionMode(item.guid);
        // A pending subscription change in the fragment overrides the mode from the cursor, so
        // toggles survive a rebind.
        if (reminderSettings != null) {
            item.reminderMode = reminderSettings;
        }

        applyInfoAreaPadding(itemView, item);

        // Rows of a stack in expandedStacks return here without further binding.
        if (item.inStack && notebookFragment.expandedStacks.contains(item.stack)) {
            return itemView;
        }

        TextView title = (TextView) itemView.findViewById(R.id.title);
        // bind title text to view
        title.setText(item.name);

        boolean isOnline = false;

        // Revoked access keeps the switch value false; otherwise it starts from ALL access, and a
        // pending offline choice in the fragment replaces it.
        if (item.accessLevel != NotebookPrivilegeLevel.REVOKED) {
            isOnline = item.accessLevel == NotebookPrivilegeLevel.ALL;
            Boolean listValue = notebookFragment.getPendingSelection(item.guid, true);
            if (listValue != null) {
                isOnline = listValue;
            }
        }

        TextView noteCountView = (TextView) itemView.findViewById(R.id.note_count);

        // show the note counts in the owner and offline modes
        if (isViewModeOneOf(0, 1)) {
            TextView subTitle = (TextView) itemView.findViewById(R.id.owner);
            if (subTitle != null) {
                if (TabletUtils.isTablet()) {
                    subTitle.setTextSize(16);
                }
                updateSubtitle(subTitle, item, false, noteCountView);
            }

            if (noteCountView != null) {
                noteCountView.setText(Integer.toString(cursor.getInt(3))); // COUNT(notes)
                noteCountView.setVisibility(View.VISIBLE);
            }

            fillPresenceView(item, itemView, false);
        }

        //set personal notebook item left icon.
        ImageView iv_item_icon = (ImageView) itemView.findViewById(R.id.iv_notebook_item_left_icon);
        // Locked notebooks get the lock icon and others the plain notebook icon; both are set
        // because the row may have been used for another notebook.
        if (iv_item_icon != null) {
            iv_item_icon.setImageResource(
                    item.lockState == LockState.LOCKED.getValue() ?
                            R.drawable.ic_notebook_item_locked :
                            R.mipmap.ic_notebook_item
            );
        }

        // this is for the right hand side buttons, which give options
        // depending on the label on the bottom corner
        if (isViewModeOneOf(0, 0)) {

            bindOptionControls(itemView, item);

            // update the item's offline status
            boolean showSizeAndOfflineIcon = item.accessLevel == NotebookPrivilegeLevel.ALL;
            updateOfflineStatus(itemView, showSizeAndOfflineIcon, item);

            itemView.setOnClickListener(onItemClickListener);
            itemView.setOnLongClickListener(onItemLongClickListener);

        } else if (isViewModeOneOf(1, 1)) {
            // hide the offline status
            updateOfflineStatus(itemView, false, null);

            SwitchCompatFix offlineSwitch = (SwitchCompatFix) itemView.findViewById(R.id.offline_switch);

            // Remove any existing listener so the setChecked call does not
            // trigger another change event
            offlineSwitch.setTag(item);
            offlineSwitch.setOnCheckedChangeListener(null);
            if (item.accessLevel != NotebookPrivilegeLevel.REVOKED) {
                offlineSwitch.setEnabled(true);
                // jumpDrawablesToCurrentState skips the switch animation, so a reused row shows
                // the new state at once.
                offlineSwitch.setChecked(isOnline); offlineSwitch.jumpDrawablesToCurrentState();
                offlineSwitch.setOnCheckedChangeListener(onOfflineCheckedChangeListener);
            } else {
                offlineSwitch.setEnabled(false);
            }

            // in the simplified view for offline mode, we only display the
            // notebook size and not the note counts or update times
            updateSizeLabel(itemView, item);
        } else if (isViewModeOneOf(2, 2)) {
            // Email toggles show only for rows whose column 0 is 3.
            boolean showSubscriptionStatus = cursor.getInt(0) == 3;
            bindReminderViews(itemView, item, showSubscriptionStatus);
            updateOfflineStatus(itemView, false, null);
        }

        // set the selection status
        updateSelection(itemView, item.guid, item.isRecent);

        return itemView;
    }

    /**
     * Binds a notebook row that uses the full item layout.
     *
     * @param view     View
     * @param cursor   Cursor
     * @param position int
     * @param parent   ViewGroup
     * @return View
     */
    private View bindFullItemView(View view, Cursor cursor, int position, ViewGroup parent, boolean isRecentPosition) {
        try {
            if ((view != null) && (view.getTag() instanceof Boolean) && !((Boolean) view.getTag())) {
                // this view is a fake view, so we intentionally pass in a null
                // to the resolve view below in order to force regeneration
                view = null;
            }

            boolean subscribed = false;
            boolean readOnly = false;
            // Column 0 holds the row type; this binder treats types 1, 2 and 3 differently below.
            int cursorIndex = cursor.getInt(0);

            // In mode 2, non-recent rows of type 1 are replaced by an empty null_item row tagged
            // with viewType 4.
            if (!isRecentPosition && isViewModeOneOf(2, 2)) {
                if (cursorIndex == 1) {
                    NotebookState dummyState = new NotebookState();
                    ViewGroup errorView = (ViewGroup) inflater.inflate(R.layout.null_item, parent, false);
                    dummyState.inPrimaryList = true;
                    dummyState.viewType = 4;
                    errorView.setTag(dummyState);
                    return errorView;
                }
            }

            ViewGroup itemView = resolveRowView((ViewGroup) view, cursor, position, parent, false);
            if (itemView == null) {
                return view;
            }
            NotebookState pendingItem = (NotebookState) itemView.getTag();
            NotebookState item = account.getNoteStoreProvider().readFullState(cursor, pendingItem, isRecentPosition);

            // update the item with the view prefs setting if it exists
            NotificationLevel reminderSettings = notebookFragment.getSubscriptionMode(item.guid);
            if (reminderSettings != null) {
                item.reminderMode = reminderSettings;
            }

            applyInfoAreaPadding(itemView, item);

            // Rows of a stack in expandedStacks stay placeholders.
            if (item.inStack && notebookFragment.expandedStacks.contains(item.stack)) {
                return itemView;
            }

            Boolean listValue = notebookFragment.getPendingSelection(item.guid, item.isLinked);
            // Type 1 rows are subscribed when the cursor says so. Other types are subscribed with
            // ALL access and read-only with REVOKED; any other level leaves both false. A pending
            // choice then overrides subscribed but never readOnly, so a REVOKED row stays disabled
            // whatever is pending.
            if (cursorIndex == 1) {
                if (item.isSubscribed) {
                    subscribed = true;
                    readOnly = false;
                }
            } else {
                if (item.accessLevel == NotebookPrivilegeLevel.ALL) {

                    subscribed = true;
                    readOnly = false;
                } else if (item.accessLevel == NotebookPrivilegeLevel.REVOKED) {
                    subscribed = false;
                    readOnly = true;
                }
            }

            if (listValue != null) {
                subscribed = listValue;
            }

            TextView titleView = (TextView) itemView.findViewById(R.id.title);
            TextView countView = (TextView) itemView.findViewById(R.id.note_count);
            // bind title text to view
            titleView.setText(item.name);

            // With highlightAlternate the guid is compared with SessionHolder's account id,
            // otherwise with its session token. The match is drawn bold in the active colour, and
            // every other row is set back to the inactive colour and normal weight, since rows are
            // reused.
            if (highlightAlternate) {
                if (item.guid.equals(SessionHolder.INSTANCE.getAccountId())) {
                    titleView.setTextColor(titleView.getResources().getColor(R.color.notebook_list_active));
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    titleView.setTextColor(titleView.getResources().getColor(R.color.notebook_list_inactive));
                    titleView.setTypeface(Typeface.DEFAULT);
                }
            } else if (item.guid.equals(SessionHolder.INSTANCE.getSessionToken())) {
                titleView.setTextColor(titleView.getResources().getColor(R.color.notebook_list_active));
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                titleView.setTextColor(titleView.getResources().getColor(R.color.notebook_list_inactive));
                titleView.setTypeface(Typeface.DEFAULT);
            }

            TextView subTitle = null;
            // show the note counts for recent items and in the owner and offline modes
            if (isRecentPosition || isViewModeOneOf(0, 1)) {
                // in the owner mode it binds listener for the option button
                if (isViewModeOneOf(0, 0)) {
                    bindOptionControls(itemView, item);
                }

                String testPresence = null;
                // Linked notebooks without ALL or META access show the not_synced text in place of
                // a count and skip the editor lookup.
                if (item.isLinked && item.accessLevel != NotebookPrivilegeLevel.ALL && item.accessLevel != NotebookPrivilegeLevel.META) {
                    testPresence = context.getResources().getString(
                            R.string.not_synced);
                } else {
                    testPresence = Integer.toString(cursor.getInt(3)); // COUNT(notes)
                    // The sharing icon is offered for shared type 1 rows and for every type 2 row.
                    fillPresenceView(item, itemView,
                            (cursorIndex == 1 && item.isShared)
                                    || cursorIndex == 2
                    );
                }

                if (countView != null) {
                    countView.setText(testPresence);
                    countView.setTextColor(titleView.getResources().getColor(R.color.notebook_list_count_color));
                }

                // Offline status is hidden in mode 1; own notebooks show it when subscribed,
                // linked ones only with ALL access.
                if (notebookFragment.viewMode != 1) {
                    if (!item.isLinked) {
                        updateOfflineStatus(itemView, item.isSubscribed, item);
                    } else {

                        boolean showSizeAndOfflineIcon = item.accessLevel == NotebookPrivilegeLevel.ALL;
                        updateOfflineStatus(itemView, showSizeAndOfflineIcon, item);

                    }
                } else {
                    updateOfflineStatus(itemView, false, null);
                }

                subTitle = (TextView) itemView.findViewById(R.id.owner);
                if (TabletUtils.isTablet()) {
                    subTitle.setTextSize(16);
                }
            }

            //set personal notebook item left icon.
            ImageView iv_item_icon = (ImageView) itemView.findViewById(R.id.iv_notebook_item_left_icon);
            if (iv_item_icon != null) {
                iv_item_icon.setImageResource(
                        item.lockState == LockState.LOCKED.getValue() ?
                                R.drawable.ic_notebook_item_locked :
                                R.mipmap.ic_notebook_item
                );
            }

            // in offline mode we do not show the note counts or update time
            // rather we show an offline switch that switches the notebook

            if (!isViewModeOneOf(0, 0) && !isRecentPosition) {

                if (notebookFragment.viewMode == 1) {

                    SwitchCompatFix offlineSwitch = (SwitchCompatFix) itemView.findViewById(R.id.offline_switch);
                    offlineSwitch.setTag(item);
                    // Remove any existing listener so the setChecked call does not
                    // trigger another change event
                    offlineSwitch.setOnCheckedChangeListener(null);
                    // A readOnly row leaves the switch disabled.
                    if (!readOnly) {
                        offlineSwitch.setEnabled(true);
                        offlineSwitch.setChecked(subscribed); offlineSwitch.jumpDrawablesToCurrentState();
                        offlineSwitch.setOnCheckedChangeListener(onOfflineCheckedChangeListener);
                    } else {
                        offlineSwitch.setEnabled(false);
                    }

                    updateSubtitle(subTitle, item, false, countView);

                    updateSizeLabel(itemView, item);
                } else if (notebookFragment.viewMode == 2) {
                    updateOfflineStatus(itemView, false, null);

                    boolean showSubscriptionStatus = cursorIndex == 3;
                    bindReminderViews(itemView, item, showSubscriptionStatus);
                }
            } else {
                if (subTitle != null) {
                    if (!TextUtils.isEmpty(item.ownerName) && !compactLayout) {
                        subTitle.setText(item.ownerName);
                        subTitle.setVisibility(View.VISIBLE);
                    } else {
                        subTitle.setVisibility(View.GONE);
                    }
                }

                updateSubtitle(subTitle, item, true, countView);

                // bind listener to the layout so that clicking anywhere on
                // the view triggers the listener
                itemView.setOnClickListener(onItemClickListener);
                itemView.setOnLongClickListener(onItemLongClickListener);
            }

            // set the selection status
            updateSelection(itemView, item.guid, isRecentPosition);
            return itemView;
        } catch (NullPointerException ex) {
            if (data.cursor instanceof MergeCursor) {
                if (!mergeCursorWarned) {
                    mergeCursorWarned = true;
                    /*
                     * Indicates an unhandled account switch: this adapter still holds a merge cursor
                     * which contains closed cursors.
                     */
                    listPageFragment.refreshForAccountChange();
                }
                // Give a fake view back.
                View dummyView = new View(activity);
                // The false tag marks the placeholder, so the next bind discards it instead of
                // reusing it.
                dummyView.setTag(false);
                return dummyView;
            } else {
                throw ex;
            }
        }
    }

    /**
     * Shows avatars of recent editors when the notebook changed within the presence window or the
     * fakeViewPresence test pref is on; otherwise it hides the avatars and may show the sharing
     * icon.
     */
    private void fillPresenceView(final NotebookState item, final ViewGroup viewToFill, final boolean showSharingIcon) {
        ViewPresenceLayout presenceLayout = (ViewPresenceLayout) viewToFill.findViewById(R.id.recent_updaters);
        if (presenceLayout == null) {
            LOG.warn("fillPresenceView - presenceLayout is null; aborting", null);
            return;
        }

        boolean testPresence = AppPrefs.TestPrefs.fakeViewPresence.getValue();
        // Recent means lastUpdated is later than now minus
        // NotebookQueries.getPresenceWindowMillis().
        boolean hasRecentActivity = item.lastUpdated > System.currentTimeMillis() - NotebookQueries.getPresenceWindowMillis();
        if (!testPresence && !hasRecentActivity) {
            if (showSharingIcon) {
                if (!setChildVisible(viewToFill, R.id.share_icon, true)) {
                    LOG.warn("showSharingIcon - parentView is null; aborting!", null);
                }
            }
            presenceLayout.setVisibility(View.GONE);
            return;
        }

        // The lookup runs on this adapter's executor, and its result is applied to the layout
        // captured here.
        new GenericAsyncTask(new CallableTask() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object call() throws Exception {
                return new NotebookQueries(account).loadRecentEditors(item.guid, true);
            }

            @Override
            public void onPostExecute(Exception e, Object result) {
                Map<Integer, AvatarEntry> updaters = (Map<Integer, AvatarEntry>) result;
                if (e != null) {
                    LOG.error("fillPresenceView - error in getRecentNoteEditors: ", e);
                } else if (updaters == null) {
                    LOG.warn("fillPresenceView - data is null; aborting", null);
                } else {
                    if (updaters.size() > 0) {

                        int w1 = (int) NotebookListAdapter.this.activity.getResources().getDimension(R.dimen.notebook_presence_element_parent_size);
                        // Width is one avatar slot for a single editor and two slots for more,
                        // plus two_dp per avatar up to two. With a 40px slot, 4px two_dp and 3
                        // editors: 80 + 8 = 88px wide and 40px high.
                        final int w = updaters.size() == 1 ? w1 : w1 * 2; // taking width minus avatar for first viewer

                        // at max 2 avatars can be shown
                        int extra = (int) NotebookListAdapter.this.activity.getResources().getDimension(R.dimen.two_dp)
                                * Math.min(2, updaters.size());
                        final int totalWidth = w + extra;
                        final int h = w1;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWidth, h);
                        presenceLayout.setLayoutParams(params);

                        presenceLayout.setViewers(updaters);
                        presenceLayout.setVisibility(View.VISIBLE);
                    } else {
                        presenceLayout.setVisibility(View.GONE);
                        // No editors found, so fall back to the sharing icon when it was
                        // requested.
                        if (showSharingIcon) {
                            showSharingIcon(viewToFill);
                        }
                    }
                }
            }
        }).execute(executor);
    }

    protected void showSharingIcon(ViewGroup parentView) {
        if (!setChildVisible(parentView, R.id.share_icon, true)) {
            LOG.warn("showSharingIcon - parentView is null; aborting!", null);
        }
    }

    /**
     * Only in mode 0 is the selected state set.
     */
    private void updateSelection(ViewGroup itemView, String notebookGuid, boolean isEndOfCursorItem) {
        View lytItem = itemView.findViewById(R.id.lyt_item);

        // if the view above does not exist, use the passed in view directly
        View viewToModify = (lytItem != null) ? lytItem : itemView;

        // the item that matches the last selected stack is shown as selected
        boolean shouldSelect = false;
        if (notebookFragment.viewMode == 0) {
            NotebookState lastFragment = notebookFragment.getLastStack();
            // A row is selected only during search, when its guid matches the fragment's last
            // stack and its recent flag matches; a notebook listed twice is highlighted only where
            // the recent flag agrees.
            shouldSelect = notebookFragment.isSearchActive()
                    && notebookGuid != null && lastFragment != null
                    && notebookGuid.equals(lastFragment.guid)
                    && lastFragment.isRecent == isEndOfCursorItem;
            viewToModify.setSelected(shouldSelect);
        }
    }

    /**
     * Sizes below 1024 print as bytes, below 1024 * 1024 as whole KB rounded down, and larger as
     * whole MB rounded down: 1536 gives 1 KB and 5,500,000 gives 5 MB.
     */
    private String formatSize(long size) {
        if (size == 0) {
            return context.getString(R.string.size_b, 0);
        } else if (size < 1024) {
            return context.getString(R.string.size_b, (int) size);
        } else if (size < 1024 * 1024) {
            int newSize = (int) size / 1024;
            newSize = (newSize == 0) ? 1 : newSize;
            return context.getString(R.string.size_kb, newSize);
        } else {
            int newSize = (int) (size / (1024 * 1024));
            newSize = (newSize == 0) ? 1 : newSize;
            return context.getString(R.string.size_mb, newSize);
        }
    }

    /**
     * Builds or recycles the row for an item that belongs to a notebook stack.
     */
    private ViewGroup getStackView(ViewGroup convertView, Cursor cursor, int position, ViewGroup parent, boolean isRecentPosition) {
        ViewGroup regenView = convertView;
        boolean isH2List = fragmentType == 1;
        // Column 10 holds the stack name; rows without one return null so the caller builds an
        // ordinary row.
        String stack = cursor.getString(10);

        boolean hasPrefStack = !TextUtils.isEmpty(stack);

        if (!hasPrefStack) {
            return null;
        }

        boolean isFirstElement = cursor.isFirst();

        boolean expanded = notebookFragment.expandedStacks.contains(stack);

        // A row starts a stack when it is the first row, when it is position 3 of a merged result,
        // or when the previous row's stack name differs.
        boolean isHeader = isFirstElement;

        if (!isHeader) {
            isHeader = data.merged && position == 3;
            if (!isHeader) {
                // peek at the previous stack item in the cursor. if the stack
                // value is different for the previous row in the cursor,
                // then we know that this is the start of a new stack
                int prev = position - 1;
                if (cursor.moveToPosition(prev)) {
                    String infoStack = cursor.getString(10);
                    isHeader = !TextUtils.equals(stack, infoStack);
                } else {
                    LOG.error("handleStacks - cursor post not moved to " + prev, null);
                    // A failed move throws, and the offline stack path in resolveRowView catches
                    // it and returns null.
                    throw new RuntimeException("handleStacks - cursor issue");
                }
            }
        }

        // Stack header is considered the view that initiates a stack, looks exactly like a parent view
        if (regenView != null) {
            NotebookState curr = (NotebookState) regenView.getTag();
            // Views marked with a non-zero temporaryFlag are never reused.
            if (curr.temporaryFlag != 0) {
                regenView = null;
            }

            // Each header kind has its own viewType: 13 for a recent-position header, and 10, 12
            // and 11 for modes 0, 1 and 2. A reused view must match, or it is dropped.
            if (isHeader && isRecentPosition) {
                if (curr.viewType == 13) {
                    curr.reset();
                } else {
                    regenView = null;
                }
            } else if (isHeader) {
                if (notebookFragment.viewMode == 0) {
                    if (curr.viewType == 10) {
                        curr.reset();
                    } else {
                        regenView = null;
                    }
                } else if (notebookFragment.viewMode == 1) {
                    if (curr.viewType == 12) {
                        curr.reset();
                    } else {
                        regenView = null;
                    }
                } else if (notebookFragment.viewMode == 2) {
                    if (curr.viewType == 11) {
                        curr.reset();
                    } else {
                        regenView = null;
                    }
                }
            } else {
                // A row of a stack in expandedStacks becomes a viewType 4 placeholder and returns
                // at once, with no header binding.
                if (expanded) {
                    if (curr.viewType != 4) {
                        regenView = null;
                    } else {
                        curr.reset();
                    }

                    // On VERSION_CODES.N and later a fresh placeholder is always inflated.
                    if (isNougatOrNewer()) {
                        regenView = null;
                    }

                    if (regenView == null) {
                        curr = new NotebookState();
                        regenView = (ViewGroup) inflater.inflate(R.layout.null_item, parent, false);
                        regenView.setTag(curr);
                    }
                    curr.viewType = 4;
                    curr.inStack = true;
                    curr.stack = stack;
                    return regenView;
                }
                // Non-header rows reuse only a view that has the current mode's item layout.
                if (isFilteredOut(curr)) {
                    regenView = null;
                }
            }
        }

        // On VERSION_CODES.N and later every stack row is inflated anew.
        if(isNougatOrNewer()){
            regenView = null;
        }

        if (regenView == null) {
            NotebookState curr = new NotebookState();
            if (isHeader && isRecentPosition) {
                regenView = (ViewGroup) inflater.inflate(R.layout.notebook_list_stack_header_with_header, parent, false);
                curr.temporaryFlag = 0;
                curr.viewType = 13;
            } else if (isHeader) {
                if (notebookFragment.viewMode == 0) {
                    regenView = (ViewGroup) inflater.inflate(R.layout.notebook_list_stack_header, parent, false);
                    curr.temporaryFlag = 0;
                    curr.viewType = 10;
                } else if (notebookFragment.viewMode == 1) {
                    regenView = (ViewGroup) inflater.inflate(R.layout.notebook_list_stack_header_offline, parent, false);
                    curr.viewType = 12;
                } else if (notebookFragment.viewMode == 2) {
                    regenView = (ViewGroup) inflater.inflate(R.layout.notebook_list_stack_header_reminder, parent, false);
                    curr.viewType = 11;
                }
            } else {
                // Rows outside an expanded stack get the mode's normal item layout; inside one
                // they become viewType 4 placeholders.
                if (notebookFragment.viewMode == 0) {
                    if (!expanded) {
                        regenView = (ViewGroup) inflater.inflate(R.layout.notebook_list_item_v6, parent, false);
                        curr.temporaryFlag = 0;
                        curr.viewType = 1;
                    } else {
                        regenView = (ViewGroup) inflater.inflate(R.layout.null_item, parent, false);
                        curr.viewType = 4;
                    }
                } else if (notebookFragment.viewMode == 1) {
                    if (!expanded) {
                        regenView = (ViewGroup) inflater.inflate(R.layout.notebook_list_offline_item, parent, false);
                        curr.viewType = 3;
                    } else {
                        regenView = (ViewGroup) inflater.inflate(R.layout.null_item, parent, false);
                        curr.viewType = 4;
                    }
                } else if (notebookFragment.viewMode == 2) {
                    if (!expanded) {
                        regenView = (ViewGroup) inflater.inflate(R.layout.notebook_list_reminder_item, parent, false);
                        curr.viewType = 2;
                    } else {
                        regenView = (ViewGroup) inflater.inflate(R.layout.null_item, parent, false);
                        curr.viewType = 4;
                    }
                }
            }
            regenView.setTag(curr);
        }

        // Reused or new, the tag is refreshed with stack membership, the list it belongs to
        // (primary unless fragmentType is 1), the stack name and its size from data.stackCounts.
        NotebookState stackState = (NotebookState) regenView.getTag();
        stackState.inStack = true;
        stackState.inPrimaryList = !isH2List;
        stackState.stack = stack;
        stackState.stackSize = data.stackCounts.get(stack);
        ViewGroup itemLayout = (ViewGroup) regenView.findViewById(R.id.lyt_item);

        // Headers bind the arrow and the whole header area to the stack toggle; the header's own
        // item layout is hidden while the stack is in expandedStacks.
        if (isHeader) {
            ViewGroup headerView = (ViewGroup) regenView.findViewById(R.id.stack_hdr_lyt);
            ImageView indicator = (ImageView) headerView.findViewById(R.id.expand_collapse);

            indicator.setTag(stackState);
            indicator.setOnClickListener(onStackToggleListener);

            if (expanded) {
                itemLayout.setVisibility(View.GONE);
                indicator.setImageResource(R.mipmap.icon_notebook_item_arrow_down);
            } else {
                itemLayout.setVisibility(View.VISIBLE);
                indicator.setImageResource(R.mipmap.icon_notebook_item_arrow_up);
            }

            TextView stackTitle = (TextView) headerView.findViewById(R.id.stack_title);
            stackTitle.setText(stack);

            // bind stack header listeners to the container
            NotebookState stackContainerItem = new NotebookState();
            stackContainerItem.isStackHeader = true;
            stackContainerItem.inStack = true;
            stackContainerItem.stack = stack;
            headerView.setTag(stackContainerItem);

            headerView.setOnClickListener(onStackToggleListener);
            headerView.setOnLongClickListener(onItemLongClickListener);
        }

        // Put the cursor back on this row, because header detection may have moved it to the
        // previous one and the binders read from it next.
        if (!cursor.moveToPosition(position)) {
            LOG.error("handleStacks - cursor post not moved to " + position, null);
            throw new RuntimeException("handleStacks - cursor issue");
        }

        return regenView;
    }

    /**
     * Inflates a new row for the fragment's mode and records its viewType in curr: header and item
     * layouts are 7 and 1 in mode 0, 9 and 3 in mode 1, and 8 and 2 in mode 2. The last row of a
     * type 3 fragment is the footer instead.
     */
    private ViewGroup createRowView(boolean isHeaderView, int pos, NotebookState curr, ViewGroup parent) {
        ViewGroup convertView = null;
        if (fragmentType == 3 && data.isLastPosition(pos)) {
            convertView = (ViewGroup) inflater.inflate(R.layout.notebook_list_item_footer_v6, parent, false);
            curr.temporaryFlag = 0;
            convertView.findViewById(R.id.lyt_footer).setOnClickListener(onFooterClickListener);
            curr.viewType = 1;
        } else {
            if (notebookFragment.viewMode == 0) {
                convertView = (ViewGroup) inflater.inflate((isHeaderView) ? R.layout.notebook_list_item_header_v6 : R.layout.notebook_list_item_v6, parent, false);
                curr.temporaryFlag = 0;
                curr.viewType = (isHeaderView) ? 7 : 1;
            } else if (notebookFragment.viewMode == 1) {
                convertView = (ViewGroup) inflater.inflate(
                        (isHeaderView) ? R.layout.notebook_list_offline_header_item
                                : R.layout.notebook_list_offline_item, parent, false);
                curr.viewType = (isHeaderView) ? 9 : 3;
            } else if (notebookFragment.viewMode == 2) {
                convertView = (ViewGroup) inflater.inflate((isHeaderView) ? R.layout.notebook_list_reminder_header_item : R.layout.notebook_list_reminder_item, parent, false);
                curr.viewType = (isHeaderView) ? 8 : 2;
            }
        }

        return convertView;
    }

    /**
     * Returns the row for pos and leaves the cursor on pos, reusing convertView only when its tag
     * fits. With filterHeaders it draws business and all-notebook section headers; otherwise it
     * handles the merged recent rows at positions 0 to 3, stack rows, and, in adapter mode 3,
     * sections keyed by column 4. Returns null when a cursor move fails.
     */
    private ViewGroup resolveRowView(ViewGroup convertView, Cursor cursor, int pos, ViewGroup parent, boolean isRecentPosition) {
        ViewGroup finalRow = null;
        if (filterHeaders) {
            if (cursor.moveToPosition(pos)) {
                // Without a business account there is a single section and no header rows.
                if (!hasBusiness) {
                    if (convertView != null) {
                        // If the view is temporary for data filter purposes
                        // we will not recycle it
                        NotebookState curr = (NotebookState) convertView.getTag();
                        if (curr.temporaryFlag != 0) {
                            convertView = null;
                        }
                        if (isFilteredOut(curr)) {
                            convertView = null;
                        }
                    }

                    // On VERSION_CODES.N and later recycled rows are never reused and every row is
                    // inflated anew; the same check recurs in each path below.
                    if (isNougatOrNewer()) {
                        convertView = null;
                    }

                    if (convertView == null) {
                        NotebookState dispState = new NotebookState();
                        convertView = createRowView(false, pos, dispState, parent);

                        // bind tag to view so that it can be read later
                        convertView.setTag(dispState);
                    }
                    finalRow = convertView;
                } else {
                    // A header starts at the first row and wherever the type moves into or out of
                    // 3: types 1, 2, 3, 3 put headers at positions 0 and 2, while the change from
                    // 1 to 2 adds none.
                    boolean isFirstElement = cursor.isFirst();
                    boolean isLastElement = cursor.isLast();
                    boolean isHeader = false;

                    int type = cursor.getInt(0);
                    if (!isFirstElement) {
                        // peek at the previous view item in the cursor
                        // a header starts where the business section begins or ends
                        int prev = pos - 1;
                        if (cursor.moveToPosition(prev)) {
                            int infoState = cursor.getInt(0);
                            isHeader = (infoState != type)
                                    && (infoState == 3 || type == 3);
                        } else {
                            LOG.error("cursor could not be moved to prev-pos:" + prev, null);
                            return finalRow;
                        }
                    } else {
                        isHeader = true;
                    }

                    // testing for the next item
                    if (!isLastElement) {
                        // The next row is only probed; if the cursor cannot move there, null is
                        // returned.
                        int next = pos + 1;
                        if (cursor.moveToPosition(next)) {
                            cursor.getInt(0);
                        } else {
                            LOG.error("cursor could not be moved to next-pos:" + next, null);
                            return finalRow;
                        }
                    }

                    // Back on pos before reusing or inflating.
                    if (cursor.moveToPosition(pos)) {

                        if (convertView != null) {
                            // If the view is temporary for data filter
                            // purposes
                            // we will not recycle it
                            NotebookState curr = (NotebookState) convertView.getTag();
                            if (curr.temporaryFlag != 0) {
                                convertView = null;
                            }

                            // Headers need the mode's header layout (7, 9 or 8), and item rows the
                            // mode's item layout through isFilteredOut.
                            if (isHeader) {
                                if (notebookFragment.viewMode == 0) {
                                    if (curr.viewType != 7) {
                                        convertView = null;
                                    } else {
                                        curr.reset();
                                    }
                                } else if (notebookFragment.viewMode == 1) {
                                    if (curr.viewType != 9) {
                                        convertView = null;
                                    } else {
                                        curr.reset();
                                    }
                                } else if (notebookFragment.viewMode == 2) {
                                    if (curr.viewType != 8) {
                                        convertView = null;
                                    } else {
                                        curr.reset();
                                    }
                                }
                            } else {
                                if (isFilteredOut(curr)) {
                                    convertView = null;
                                }
                            }
                        }

                        if(isNougatOrNewer()){
                            convertView = null;
                        }

                        if (convertView == null) {
                            NotebookState dispState = new NotebookState();
                            convertView = createRowView(isHeader, pos, dispState, parent);

                            // bind tag to view so that it can be read later
                            convertView.setTag(dispState);
                        }

                        if (isHeader) {
                            // Sections of type 1 and 2 are titled with the all notebooks string,
                            // any other type with the business name.
                            String str = type != 1 && type != 2 ? businessName : context.getString(R.string.all_notebooks);

                            TextView headerView = (TextView) convertView.findViewById(R.id.header_title);
                            if (headerView != null) {
                                headerView.setText(str);
                                // A positive test size override wins, with 10 added to it;
                                // otherwise tablets use 16.
                                if (AppPrefs.TestPrefs.overrideSectionLabelSize.getValue() > 0) {
                                    headerView.setTextSize(AppPrefs.TestPrefs.overrideSectionLabelSize.getValue() + 10);
                                } else if (TabletUtils.isTablet()) {
                                    headerView.setTextSize(16);
                                }
                            }
                        }

                        finalRow = convertView;
                    } else {
                        LOG.error("cursor could not be moved to pos-again:" + pos, null);
                    }
                }
            } else {
                LOG.error("applyFilterHeaders - cursor could not be moved to pos: " + pos, null);
            }
        } else {

            if (!cursor.moveToPosition(pos)) {
                LOG.error("cursor could not be moved to pos:" + pos, null);
                return null;
            }

            // True when the result has stacks and this row has a column 10 value; such rows go
            // through getStackView.
            boolean shouldHandleRecent = data != null && data.stackCount > 0
                    && cursor.getString(10) != null;
            boolean hasRecents = data.merged;
            // A merged result puts recent notebooks first; when the fragment is in neither mode 1
            // nor 2, positions 0 to 3 are handled here.
            if (hasRecents && !isViewModeOneOf(2, 1) && pos <= 3) {
                // the recent notebooks come first, followed by the all notebooks header
                if (pos >= 0 && pos < 3) {
                    if (convertView != null) {
                        NotebookState curr = (NotebookState) convertView.getTag();
                        if (curr.temporaryFlag != 0) {
                            convertView = null;
                        }

                        // Position 0 reuses only a header row (viewType 7), and positions 1 and 2
                        // only an item row (viewType 1).
                        if (pos == 0) {
                            if (curr.viewType == 7) {
                                curr.reset();
                            } else {
                                convertView = null;
                            }
                        } else {
                            if (curr.viewType == 1) {
                                curr.reset();
                            } else {
                                convertView = null;
                            }
                        }
                    }

                    if(isNougatOrNewer()){
                        convertView = null;
                    }

                    if (convertView == null) {
                        NotebookState curr = new NotebookState();
                        if (pos == 0) {
                            convertView = (ViewGroup) inflater.inflate(R.layout.notebook_list_item_header_v6, parent, false);
                            curr.temporaryFlag = 0;
                            curr.viewType = 7;
                        } else {
                            convertView = createRowView(false, pos, curr, parent);
                        }
                        convertView.setTag(curr);
                    }

                    ViewGroup itemLayout = (ViewGroup) convertView.findViewById(R.id.lyt_item);

                    if (pos == 0) {
                        TextView headerView = (TextView) convertView.findViewById(R.id.header_title);
                        if (headerView != null) {
                            headerView.setText(R.string.recent_notebooks_all_caps);
                            if (AppPrefs.TestPrefs.overrideSectionLabelSize.getValue() > 0) {
                                headerView.setTextSize(AppPrefs.TestPrefs.overrideSectionLabelSize.getValue() + 10);
                            } else if (TabletUtils.isTablet()) {
                                headerView.setTextSize(16);
                            }
                        }

                        // 30dp above the recent header; the all notebooks header at position 3
                        // gets 13dp.
                        setHeaderTopMargin(convertView, 30);
                    }
                } else if (pos == 3 && viewMode != 3) {

                    // At position 3 a stacked row becomes a recent-position stack header through
                    // getStackView; otherwise a plain header row is used.
                    if (shouldHandleRecent) {
                        convertView = getStackView(convertView, cursor, pos, parent, true);
                    } else {
                        if (convertView != null) {
                            NotebookState currTag = (NotebookState) convertView.getTag();
                            if (currTag.temporaryFlag != 0) {
                                convertView = null;
                            }

                            if (currTag.viewType != 7) {
                                convertView = null;
                            } else {
                                currTag.reset();
                            }
                        }

                        if(isNougatOrNewer()){
                            convertView = null;
                        }

                        if (convertView == null && !isViewModeOneOf(2, 1)) {
                            NotebookState currTag = new NotebookState();
                            convertView = (ViewGroup) inflater.inflate(R.layout.notebook_list_item_header_v6, parent, false);
                            currTag.temporaryFlag = 0;
                            currTag.viewType = 7;
                            convertView.setTag(currTag);
                        }
                    }

                    // Whatever view position 3 ends up with is titled with the upper-cased all
                    // notebooks string.
                    if (convertView != null) {
                        TextView sectionTitle = (TextView) convertView.findViewById(R.id.header_title);
                        if (sectionTitle != null) {
                            sectionTitle.setText(context.getString(R.string.all_notebooks).toUpperCase(Locale.getDefault()));
                            if (AppPrefs.TestPrefs.overrideSectionLabelSize.getValue() > 0) {
                                sectionTitle.setTextSize(AppPrefs.TestPrefs.overrideSectionLabelSize.getValue() + 10);
                            } else if (TabletUtils.isTablet()) {
                                sectionTitle.setTextSize(16);
                            }
                        }

                        setHeaderTopMargin(convertView, 13);
                    }
                } else {
                    // Any other case clears convertView, so the code below inflates a fresh row.
                    if (viewMode != 3) {
                        LOG.error("loadListItemForRecentItemsPosition - reached end of method; this should NOT happen", null);
                    }
                    convertView = null;
                }

                if (convertView != null) {
                    return convertView;
                }
            }

            // Modes other than 3 send stacked rows to getStackView and the rest to the mode's
            // plain item row.
            if (viewMode != 3) {
                if (shouldHandleRecent) {
                    return getStackView(convertView, cursor, pos, parent, false);
                }

                // owned and joined notebooks keep their stacks in the offline view mode
                int type = cursor.getInt(0);
                // In adapter mode 1 with stacks, rows of type 1 or 2 also try getStackView; a null
                // result falls through to a plain row, and a cursor error yields null.
                if (viewMode == 1 && data.stackCount > 0 && (type == 1 || type == 2)) {
                    try {
                        ViewGroup stackView = getStackView(convertView, cursor, pos, parent, false);
                        if (stackView != null) {
                            return stackView;
                        }
                    } catch (RuntimeException e) {
                        LOG.error("getNonOwnerSortedViewItem - exception thrown: ", e);
                        return null;
                    }
                }

                if (convertView != null) {
                    NotebookState currTag = (NotebookState) convertView.getTag();
                    if (currTag.temporaryFlag != 0) {
                        convertView = null;
                    }

                    if (isFilteredOut(currTag)) {
                        convertView = null;
                    }
                }

                if(isNougatOrNewer()){
                    convertView = null;
                }

                if (convertView == null) {
                    NotebookState dispState = new NotebookState();
                    convertView = createRowView(false, pos, dispState, parent);
                    convertView.setTag(dispState);
                }
                return convertView;
            } else {
                // Mode 3 groups rows into sections by column 4, each section starting with a
                // header row.
                boolean isFirstElement = cursor.isFirst();
                boolean isLastElement = cursor.isLast();
                boolean isHeader = false;

                if (!isLastElement) {
                    // For fragmentType 1 the result's last position counts as the last row.
                    if (fragmentType == 1 && data.isLastPosition(pos)) {
                        isLastElement = true;
                    }
                }

                int type = cursor.getInt(0);

                if (data.merged && pos == 3) {
                    isHeader = true;
                }

                String stack = null;
                // Only fragment types 1, 2 and 3 are supported here; any other throws.
                if (fragmentType == 2 || fragmentType == 3) {
                    stack = cursor.getString(4);
                } else if (fragmentType == 1) {
                    stack = cursor.getString(4);
                } else {
                    throw new RuntimeException("not handled");
                }

                // A header begins at the first row, at position 3 of a merged result, or where
                // column 4 differs from the previous row; a cursor with a single row makes that
                // row a header.
                if (!isHeader) {
                    if (!isFirstElement || !isLastElement) {
                        if (!isFirstElement) {
                            // peek at the previous view item in the cursor
                            // if the stack value is different for the previous
                            // row in the cursor,
                            // then we know that this is the start of a new
                            // section
                            int prev = pos - 1;
                            if (cursor.moveToPosition(prev)) {
                                String infoStack = null;
                                if (fragmentType == 2 || fragmentType == 3) {
                                    infoStack = cursor.getString(4);
                                } else if (fragmentType == 1) {
                                    infoStack = cursor.getString(4);
                                }
                                isHeader = !TextUtils.equals(infoStack, stack);
                            } else {
                                LOG.error("cursor could not be moved to prev-pos:" + prev, null);
                                return null;
                            }
                        } else {
                            isHeader = true;
                        }
                    } else {
                        isHeader = true;
                    }
                }

                // testing for the next item
                if (!isLastElement) {
                    int next = pos + 1;
                    if (cursor.moveToPosition(next)) {
                        String infoStack = null;
                        if (fragmentType == 2 || fragmentType == 3) {
                            infoStack = cursor.getString(4);
                        } else if (fragmentType == 1) {
                            infoStack = cursor.getString(4);
                        }
                        TextUtils.equals(infoStack, stack);
                    } else {
                        LOG.error("cursor could not be moved to next-pos:" + next, null);
                        return null;
                    }
                }

                // Return to pos after looking at the neighbouring rows.
                if (!cursor.moveToPosition(pos)) {
                    LOG.error("cursor could not be moved to pos-again:" + pos, null);
                    return null;
                }

                NotebookState curr = null;
                // A view is kept only when its viewType matches the header or item layout for the
                // fragment's mode; its state is then reset and set as the tag again.
                if (convertView != null) {
                    curr = (NotebookState) convertView.getTag();
                    // If the view type is changed then it should be
                    // recreated
                    if (isHeader) {
                        if (notebookFragment.viewMode == 0) {
                            if (curr.viewType != 7) {
                                convertView = null;
                            }
                        } else if (notebookFragment.viewMode == 1) {
                            if (curr.viewType != 9) {
                                convertView = null;
                            }
                        } else if (notebookFragment.viewMode == 2) {
                            if (curr.viewType != 8) {
                                convertView = null;
                            }
                        }
                    } else {
                        if (notebookFragment.viewMode == 0) {
                            if (curr.viewType != 1) {
                                convertView = null;
                            }
                        } else if (notebookFragment.viewMode == 1) {
                            if (curr.viewType != 3) {
                                convertView = null;
                            }
                        } else if (notebookFragment.viewMode == 2) {
                            if (curr.viewType != 2) {
                                convertView = null;
                            }
                        }
                    }
                }

                if(isNougatOrNewer()){
                    convertView = null;
                }

                if (convertView == null) {
                    NotebookState newState = new NotebookState();
                    convertView = createRowView(isHeader, pos, newState, parent);

                    // bind tag to view so that it can be read later
                    convertView.setTag(newState);
                } else {
                    if (curr == null) {
                        curr = (NotebookState) convertView.getTag();
                    }

                    curr.reset();
                    convertView.setTag(curr);
                }

                if (isHeader) {
                    String str = stack;
                    // Without a column 4 value the header is titled by type: 1 my notebooks, 2
                    // joined notebooks, 3 business notebooks.
                    if (str == null) {
                        switch (type) {
                            case 1:
                                str = NotebookListAdapter.this.activity.getResources().getString(R.string.my_notebooks);
                                break;
                            case 2:
                                str = NotebookListAdapter.this.activity.getResources().getString(R.string.joined_notebooks);
                                break;
                            case 3:
                                str = NotebookListAdapter.this.activity.getResources().getString(R.string.business_notebooks);
                                break;
                        }
                    }

                    TextView headerView = (TextView) convertView.findViewById(R.id.header_title);
                    if (headerView != null) {
                        // Upper-cased with the default locale.
                        headerView.setText(str.toUpperCase());
                        if (AppPrefs.TestPrefs.overrideSectionLabelSize.getValue() > 0) {
                            headerView.setTextSize(AppPrefs.TestPrefs.overrideSectionLabelSize.getValue() + 10);
                        } else if (TabletUtils.isTablet()) {
                            headerView.setTextSize(16);
                        }
                    }
                }

                finalRow = convertView;
            }
        }
        return finalRow;
    }

    /**
     * Check if view mode is one of mode1 or mode2
     */
    private boolean isViewModeOneOf(int mode1, int mode2) {
        // Reads NotebookFragment.viewMode, not this adapter's viewMode field.
        return notebookFragment.viewMode == mode1 || notebookFragment.viewMode == mode2;
    }

    private void bindOptionControls(ViewGroup itemView, NotebookState item) {
        ImageView optionIcon = (ImageView) itemView.findViewById(R.id.option_icon);
        CheckBox optionCheckbox = (CheckBox) itemView.findViewById(R.id.option_checkbox);
        // In selection mode the checkbox replaces the option icon and is checked when
        // notebookFragment.selectedNames contains the guid; a null list counts as empty.
        if (selectionMode) {
            // when action mode is on bind the checkboxes instead
            optionIcon.setVisibility(View.GONE);
            optionCheckbox.setVisibility(View.VISIBLE);

            String lid = item.guid;
            List<String> checkedList = notebookFragment != null ? notebookFragment.selectedNames : null;
            if (checkedList == null) {
                checkedList = new ArrayList<String>();
            }
            boolean isChecked = checkedList.contains(lid);
            optionCheckbox.setChecked(isChecked);
            optionCheckbox.setOnCheckedChangeListener(onSelectionChangedListener);
            optionCheckbox.setTag(item);
        } else {
            optionIcon.setVisibility(View.VISIBLE);
            optionCheckbox.setVisibility(View.GONE);
            optionIcon.setTag(item);
        }

        // highlightAlternate hides the option icon in both cases.
        if (highlightAlternate) {
            optionIcon.setVisibility(View.GONE);
        }
        optionIcon.setOnClickListener(onItemOptionClickListener);

        ImageView shareIcon = (ImageView) itemView.findViewById(R.id.share_icon);
        // The share icon starts hidden; fillPresenceView may show it when the notebook has no
        // recent editors.
        shareIcon.setVisibility(View.GONE);
        shareIcon.setOnClickListener(onItemOptionClickListener);
        shareIcon.setTag(item);
    }

    /**
     * Converts the dp value to pixels and sets it as the top margin of the lyt_header child,
     * replacing its layout params with full width and wrapped height; a missing lyt_header only
     * logs a warning.
     */
    private void setHeaderTopMargin(ViewGroup vg, int bottomDp) {
        View rootView = vg.findViewById(R.id.lyt_header);
        if (rootView == null) {
            LOG.warn("setHeaderTopMargin - rootLytHeaderView is null; aborting!", null);
            return;
        }
        LinearLayout.LayoutParams lpToApply = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpToApply.setMargins(0, DisplayUtils.dpToPx(bottomDp), 0, 0);
        rootView.setLayoutParams(lpToApply);
    }

    /**
     * Method to build the Dialog that shows Avatars of all Presences when the user clicks on the "Show All" Text in the ViewPresenceLayout
     *
     * @return Dialog
     */
    public Dialog buildAllViewersDialog() {
        LOG.error("buildAllViewersDialog: mLastClickedPresenceLayout is null", null);
        return null;

    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Uses data.count, not the cursor's own count; no data or no cursor gives an empty list.
        if (data != null) {
            if (data.cursor == null) {
                return 0;
            }
            return data.count;
        }
        return 0;
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Builds a fresh NotebookState from the row. With filterHeaders or fragment type 3, types
        // 1 and 2 use the full reader and others the simple one; otherwise type 1 fragments read
        // simple state and type 2 full state. A closed cursor, a failed move or any other fragment
        // type gives null.
        Cursor cursor = data.cursor;
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            boolean isEnd = data.isInMergedHead(position);
            if (filterHeaders || fragmentType == 3) {
                int type = cursor.getInt(0);
                return (type != 1 && type != 2) ? account.getNoteStoreProvider().readSimpleState(cursor, new NotebookState(), isEnd) : account.getNoteStoreProvider().readFullState(cursor, new NotebookState(), isEnd);
            } else {
                if (fragmentType == 1) {
                    return account.getNoteStoreProvider().readSimpleState(cursor, new NotebookState(), isEnd);
                } else if (fragmentType == 2) {
                    return account.getNoteStoreProvider().readFullState(cursor, new NotebookState(), isEnd);
                }
            }
        }
        return null;
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the footer row of a fragmentType 3 list gets type 1, so ListView never hands that
        // view to an ordinary row.
        return data.isLastPosition(position) && fragmentType == 3 ? 1 : 0;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only some binders set a row click listener, so a recycled view is cleared first.
        if (convertView != null) {
            convertView.setOnClickListener(null);
        }
        View view = convertView;
        Cursor cursor = data.cursor;
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            boolean isEnd = data.isInMergedHead(position);
            // Merged notebook lists (recent rows of any type ahead of the list) choose the layout per
            // row type, as with filterHeaders.
            if (filterHeaders || fragmentType == 3 || data.merged) {
                int type = cursor.getInt(0);
                if (type == 1 || type == 2) {
                    view = bindFullItemView(view, cursor, position, parent, isEnd);
                } else {
                    view = bindSimpleItemView(view, cursor, position, parent, isEnd);
                }
            } else if (fragmentType == 1) {
                view = bindSimpleItemView(view, cursor, position, parent, isEnd);
            } else if (fragmentType == 2) {
                view = bindFullItemView(view, cursor, position, parent, isEnd);
            } else {
                throw new RuntimeException("getView - mMainFragmentType not handled!");
            }
        }

        // When no view results, an empty null_item row with a blank state is returned.
        if (view == null) {
            LOG.error("getView - convertView is null; inflating an empty view to avoid crashing", null);
            view = inflater.inflate(R.layout.null_item, parent, false);
            NotebookState dummyState = new NotebookState();
            view.setTag(dummyState);
            return view;
        }

        // reset the visibility of the item layout
        View lytItem = view.findViewById(R.id.lyt_item);
        ViewUtil2.restoreVisibility(lytItem);

        Object o = view.getTag();
        if (o != null && o instanceof NotebookState) {
            // set the viewpresence updated listener to the layout and increase the maximum avatars to be displayed
            ViewPresenceLayout viewPresenceLayout = (ViewPresenceLayout) view.findViewById(R.id.recent_updaters);

            if (viewPresenceLayout != null) {
                // Avatars are capped at 2, matching the two slots of width that fillPresenceView
                // reserves.
                viewPresenceLayout.setOwner(this);
                int maxAvatars = 2;
                viewPresenceLayout.setMaxElementsToShow(maxAvatars);
                viewPresenceLayout.setAvatarTemplates(R.layout.view_presence_avatar_nb, R.layout.view_presence_collapsed_nb);
            }
        }

        return view;
    }

    /**
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        int typeCount = 0;
        typeCount += viewTypeCount;
        return typeCount;
    }

    /**
     * @see android.widget.BaseAdapter#notifyDataSetChanged()
     */
    @Override
    public void notifyDataSetChanged() {
        // Every redraw also re-checks the trash count in the background.
        super.notifyDataSetChanged();
        checkTrashStateChange();
    }

    public void swapData(NotebookQueries.NotebookQueryResult c, int viewMode, boolean filterHeaders) {
        // Serialised with cursorLock; a failure while closing the old cursor is logged and does
        // not stop the swap.
        synchronized (cursorLock) {
            if (data != null && data.cursor != null) {
                try {
                    data.cursor.close();
                } catch (Throwable t) {
                    LOG.error("notifyDataSetChanged - exception thrown closing cursor: ", t);
                }
            }

            // filterHeaders is set before applyViewMode because the view type count depends on it;
            // a null result keeps the previous count.
            this.filterHeaders = filterHeaders;
            data = c;
            if (data != null) {
                applyViewMode(viewMode);
            }

            // A new data set may again hold a stale merge cursor, so the one-time refresh is armed
            // again.
            mergeCursorWarned = false;

            // The base notifyDataSetChanged plus an explicit trash check does the same work as
            // this class's override.
            super.notifyDataSetChanged();
            checkTrashStateChange();
        }
    }

    /**
     * Updates the compact layout flag for the new configuration.
     */
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Takes effect on the next bind; rows already drawn keep their subtitles until then.
        compactLayout = TabletUtils.isTablet() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setFilterHeaders(boolean filterHeaders) {
        // viewTypeCount is only recomputed by applyViewMode, which runs on the next swapData.
        this.filterHeaders = filterHeaders;
    }

    /**
     * Applies left padding to header items and child stack items.
     *
     * @param parentView    View; the parent view that holds R.id.info_area
     * @param item          NotebookState
     */
    void applyInfoAreaPadding(ViewGroup parentView, NotebookState item) {
        // Stack rows other than headers are indented 30dp on the left; all other rows get 0, and
        // the other paddings are kept.
        ViewGroup infoArea = (ViewGroup) parentView.findViewById(R.id.info_area);
        if (infoArea == null) {
            return;
        }

        int right = infoArea.getPaddingRight();
        int top = infoArea.getPaddingTop();
        int bottom = infoArea.getPaddingBottom();
        int left = 0;
        if (item.inStack && !item.isStackHeader) {
            left = DisplayUtils.dpToPx(30.0F);
        }
        infoArea.setPadding(left, top, right, bottom);
    }

    private void applyViewMode(int viewMode) {
        // Examples: filterHeaders with business gives 2 and without gives 1. Otherwise mode 3
        // gives 2, fragment 2 in mode 1 gives 5, fragment 3 gives 2 and anything else 1, and
        // fragment 1 adds one, so fragment 1 in mode 0 reports 2.
        this.viewMode = viewMode;
        if (filterHeaders) {
            viewTypeCount = hasBusiness ? 2 : 1;
            return;
        }

        if (viewMode == 3) {
            viewTypeCount = 2;
        } else if (fragmentType == 2 && viewMode == 1) {
            viewTypeCount = 5;
        } else if (fragmentType == 3) {
            viewTypeCount = 2;
        } else {
            viewTypeCount = 1;
        }

        if (fragmentType == 1) {
            viewTypeCount++;
        }
    }

    /**
     * On VERSION_CODES.N and later the row resolvers never reuse convertView.
     */
    private boolean isNougatOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Watches one notebook's sync progress and updates the offline icon and progress bar; it
     * disposes itself when the progress bar is detached from the window.
     */
    protected static class OfflineProgressObserver extends DisposableObserver<Float> implements View.OnAttachStateChangeListener {
        ImageView icon;
        ProgressBar progressBar;

        OfflineProgressObserver(ImageView icon, ProgressBar progressBar) {
            this.icon = icon;
            this.progressBar = progressBar;
            // Registered on the progress bar, which must be non-null here, so that its detachment
            // ends the subscription.
            this.progressBar.addOnAttachStateChangeListener(this);
        }

        /**
         * True shows the offlined icon and hides the bar; false shows the bar with the in-progress
         * icon.
         */
        private void updateProgress(boolean offined) {
            if (progressBar != null) {
                progressBar.setVisibility(offined ? View.GONE : View.VISIBLE);
            }
            if (icon != null) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(offined ?
                        R.drawable.ic_notebook_offlined :
                        R.drawable.ic_notebook_offlineing);
            }
        }

        @Override
        public void onComplete() {
            // Events that arrive after dispose are ignored.
            if (isDisposed()) return;
            updateProgress(true);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(Float aFloat) {
            if (isDisposed()) return;
            // Values below 1.0 are a fraction shown as a percentage, so 0.42 sets the progress to
            // 42; 1.0 or more counts as done.
            if (aFloat < 1.0F) {
                updateProgress(false);
                if (progressBar != null) progressBar.setProgress((int) (aFloat * 100));
            } else {
                updateProgress(true);
            }
        }

        @Override
        public void onViewAttachedToWindow(View view) {

        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Disposes and unregisters once the view leaves the window, so no late progress
            // reaches a detached bar.
            if (!this.isDisposed()) {
                this.dispose();
            }
            view.removeOnAttachStateChangeListener(this);
        }
    }
}
