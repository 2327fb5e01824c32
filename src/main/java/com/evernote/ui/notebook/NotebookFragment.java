/*
 * Runs the notebook list screen. It holds a view pager of NotebookListPageFragment pages built by
 * init(), plus a toolbar menu and numbered dialogs for stacks, sorting, linking shared notebooks
 * and sync settings. Two selection modes batch changes: viewMode 1 for offline availability and
 * viewMode 2 for reminder subscriptions. Pending choices sit in Bundles keyed by notebook string,
 * with running counts in the title, and finishSelection hands them to a worker thread and resets
 * the state. Sync broadcasts, preference changes and lifecycle callbacks lead to refreshFragments
 * or refreshCurrentPage on the first page. Selection state, the chosen stack and pending link
 * intents go into the saved-state Bundle under short keys, and onCreate reads them back.
 */
package com.evernote.ui.notebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ext.BroadcastKt;
import app.component.ComponentResolver;
import logging2.Logger2;
import app.types.NotebookPrivilegeLevel;
import app.types.NotificationLevel;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.asynctask.EmailDigestTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.SyncEvent2;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.GtmTestSet;
import com.evernote.client.gtm.tests.GtmTestStore;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.gnome.NavigationClickListener;
import com.evernote.help.HelpDialog;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.Tutorial;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NotebookFragmentVisitor;
import com.evernote.ui.ToolbarSearchController;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesHost;
import com.evernote.ui.skittles.SkittlesManager;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.util.ActivityUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.DialogFactory;
import com.evernote.util.FeatureGate;
import com.evernote.util.AccountUtils;
import com.evernote.util.HandlerUtil;
import com.evernote.util.KeyboardUtils;

import com.evernote.util.ShortcutUtil;
import com.evernote.util.SvgImageCache;
import com.evernote.util.TabletUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.notebook.activity.NotebookActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class NotebookFragment extends EvernoteFragment implements ShortcutUtil.ShortcutsListener, Tutorial.HelpListener, AbsListView.OnScrollListener {
    protected static final Logger2 LOG;
    public static final int NO_REQUEST_CODE = 0;
    PluralFormatter pluralFormatter;
    GtmTestSet offlineUpsellTest;
    GtmTestStore offlineUpsellConfig;
    /**
     * Replaced on every init() call and null until init first runs, which is why most callers
     * check it before use.
     */
    protected NotebookPagerAdapter pagerAdapter;
    protected CustomViewPager viewPager;
    protected SkittlesController skittlesView;
    protected ProgressDialog progressDialog;
    /**
     * Count of notebooks with a pending reminder subscription in viewMode 2. getToolbarTitle shows
     * it, setSubscriptionMode and unsubscribeNotebook adjust it, and finishSelection resets it to
     * 0.
     */
    protected int reminderSubscriptionCount;
    /**
     * Count of notebooks switched on for offline use in viewMode 1. selectAllItems changes it,
     * getToolbarTitle shows it, and it is saved under s14 only when positive.
     */
    protected int offlineNotebookCount;
    /**
     * Notebook sort order. setSortOrder's tracking labels tie 1 to title, 2 to note count and 3 to
     * user. It is persisted as NB_SORT_BY in nb_pref, and onCreateView reads it back with 1 as the
     * default.
     */
    protected int sortOrder;
    /**
     * Sort used by the pages during offline selection. It is 5 while the offline sort toggle is on
     * and otherwise a copy of sortOrder. applySortToPages persists it, and onCreateView defaults
     * it to sortOrder.
     */
    protected int offlineSortOrder;
    protected Menu actionMenu;
    protected MenuItem selectAllItem;
    protected MenuItem deselectAllItem;
    protected MenuItem offlineSortOnItem;
    protected MenuItem offlineSortOffItem;
    /**
     * Notebook or stack the stack, sync, unlink, delete and email digest actions work on. It is
     * saved under s3, and EmailDigestAsyncTask sets it to null when it finishes.
     */
    protected NotebookQueries.NotebookState selectedStack;
    /**
     * Target stack name, held from the moment applyStackRename finds it already in use until merge
     * dialog 80 sends it with SAVE_STACK.
     */
    protected String newStackName;
    protected String joinUsername;
    /**
     * onCreateDialog builds dialog 90 only while this is non-null, and onPrepareDialog fills the
     * join text and buttons from it.
     */
    protected LinkedNotebookInfo pendingInvitation;
    /**
     * Comes from the ex1 extra or from saved key s6. When it is non-null, init builds a single
     * page of list type 3 for it, and getToolbarTitle shows it instead of the default label.
     */
    private String filterName;
    private boolean isStandalone;
    /**
     * Comes from extra_from_nr_settings. It selects the nrs options menu and is the only case in
     * which updateSelectAllText touches the select-all label.
     */
    public boolean fromNrSettings;
    private TextView headerTextView;
    public Handler handler;
    /**
     * Names of expanded stacks. loadExpandedStacks fills it once from the account, and onDestroy
     * writes it back as one string.
     */
    protected HashSet<String> expandedStacks;
    private MenuItem newSearchItem;
    /**
     * Set true by onCreateActionMode. finishSelection and onDestroyView set it false. While true,
     * finishSelection flushes pending choices and getOptionsMenuResId picks an action menu.
     */
    protected boolean actionModeShown;
    private boolean isOfflineAction;
    private boolean searchMode;
    private EditText searchEdit;
    private ImageView searchCancelIcon;
    private View searchContainer;
    protected boolean isFirstLoad;
    private boolean expandedStacksLoaded;
    /**
     * Used by the settings variant together with selectedNames and selectAllFlag. toggleSelectAll
     * copies this list into selectedNames, and updateSelectAllText compares their sizes.
     */
    public List<String> allNotebookNames;
    public List<String> selectedNames;
    /**
     * Boxed flag for the settings variant. onCreate assigns it from a primitive getBoolean, so it
     * is non-null once onCreate has run, and the unboxing in toggleSelectAll and
     * updateSelectAllText depends on that.
     */
    public Boolean selectAllFlag;
    private MenuItem multiselectItem;
    private SkittlesHost skittlesHost;
    /**
     * While this is false, startSelectionMode reloads the pages and may run the
     * NotebookCursorCallback task. finishSelection resets it to false, and it is saved under s16
     * only when true.
     */
    protected boolean initialSyncDone;
    /**
     * Set after showBusinessSetupIfNeeded opens the default business notebook screen, which blocks
     * a second launch. startNewNote clears it before retrying the check.
     */
    private boolean businessSetupPending;
    private boolean notebookNotFound;
    private Toolbar notebookToolbar;
    /**
     * 0 is the normal list, 1 is offline selection and 2 is reminder subscription selection, as
     * set by startSelectionMode. isActionModeActive is viewMode != 0. The value is saved under s9
     * so that onActivityCreated can restart the mode after recreation.
     */
    public int viewMode;
    /**
     * Message shown by error dialog 92. While it is an empty string, onCreateDialog returns no
     * dialog for 92.
     */
    protected String linkErrorMessage;
    private NotebookSubmitHelper dialogHelper;
    protected boolean nbSharingEnabled;
    /**
     * Pending offline choices in viewMode 1, keyed by notebook string with a boolean value. Owned
     * notebooks use offlineOn and offlineOff, and linked ones use offlineLinkedOn and
     * offlineLinkedOff. getPendingSelection reads these pairs. finishSelection replaces all seven
     * Bundles with new ones and passes the old ones to DownloadOfflineNotebooksTask.
     */
    protected Bundle offlineLinkedOn;
    protected Bundle offlineOn;
    protected Bundle offlineSelectedOn;
    protected Bundle offlineLinkedOff;
    protected Bundle pendingMisc;
    protected Bundle offlineSelectedOff;
    protected Bundle offlineOff;
    /**
     * Per-notebook long values, read by getSyncTime and cleared by finishSelection. Both hold this
     * object's monitor while doing so.
     */
    protected Bundle syncTimes;
    /**
     * Reminder choices in viewMode 2. subscriptionModes maps a notebook string to a
     * NotificationLevel value, and subscriptionNone holds notebooks being turned off.
     * setSubscriptionMode, unsubscribeNotebook and selectAllItems move keys from one to the other.
     */
    protected Bundle subscriptionModes;
    protected Bundle subscriptionNone;
    protected boolean emailDigestEnabled;
    protected EmailDigestAsyncTask emailDigestTask;
    /**
     * Set by handleSyncEvent when a data broadcast arrives while the fragment is not started and
     * visible. onResume clears it and refreshes the list.
     */
    protected boolean pendingRefresh;
    /**
     * Intent of the shared-notebook link in progress. It is saved under s5 so that onCreate can
     * restart the lookup after recreation. Dialogs 90 and 92 clear it.
     */
    protected Intent pendingIntent2;
    /**
     * Set when setPendingIntent starts a link. onCreateDialog builds progress dialog 89 only while
     * it is true.
     */
    protected boolean linkingNotebook;
    /**
     * Upsell request code that onActivityCreated passes when it restarts offline selection. It is
     * 101 from the constructor unless saved key s27 says otherwise.
     */
    protected int defaultRequestCode;
    private SkittlesController.NoteTypeSelectionListener skittlesClickListener;
    private Context appContext;
    /**
     * Copy of the last state accepted by updateStackSelection. getLastStack exposes it only in
     * search mode, and it is saved under s23.
     */
    protected NotebookQueries.NotebookState lastStack;
    /**
     * Tracks a newly created notebook until it can be opened. handleSyncEvent supplies its guid
     * from a local update broadcast.
     */
    protected PendingNotebookOpener pendingOpener;
    /**
     * Registered on the account preferences in onStart and removed in onStop, so changes are seen
     * only while the fragment is started.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private TextView selectAllText;
    private View cancelView;

    /**
     * Flips the select-all state of the settings variant. With the flag off, selectedNames becomes
     * a copy of allNotebookNames, or empty if that is null. With the flag on, selectedNames is
     * cleared. The flag flips only after the list is changed, so updateSelectAllText and
     * refreshFragments see the new state. Example: names [A, B] with the flag off give
     * selectedNames [A, B], the flag on, and the unselect-all label.
     */
    public static void toggleSelectAll(final NotebookFragment notebookFragment, final View view) {
        if (!notebookFragment.selectAllFlag) {
            if (notebookFragment.selectedNames == null) {
                notebookFragment.selectedNames = new ArrayList<String>();
            }
            else {
                notebookFragment.selectedNames.clear();
            }
            final List<String> selectedNames = notebookFragment.selectedNames;
            List<String> allNotebookNames;
            if ((allNotebookNames = notebookFragment.allNotebookNames) == null) {
                allNotebookNames = new ArrayList<String>();
            }
            selectedNames.addAll(allNotebookNames);
        }
        else {
            if (notebookFragment.selectedNames != null) {
                notebookFragment.selectedNames.clear();
            }
        }
        notebookFragment.selectAllFlag = !notebookFragment.selectAllFlag;
        notebookFragment.updateSelectAllText();
        notebookFragment.refreshFragments();
    }

    /**
     * Runs when a swipe refresh finishes. Only the page currently shown is refreshed, and a
     * negative current item, or a page that is not available, leaves nothing to refresh.
     */
    @Override
    public void onRefreshFinished() {
        NotebookListPageFragment fragmentAt = null;
        final int currentItem = this.viewPager.getCurrentItem();
        if (currentItem >= 0) {
            fragmentAt = this.pagerAdapter.getFragmentAt(currentItem);
        }
        if (fragmentAt != null) {
            fragmentAt.refresh();
        }
    }

    /**
     * One layout serves two dialogs. With b true it is the new-stack dialog (id 82), which files
     * selectedStack under the typed name through saveNotebookStack. With b false it is the rename
     * dialog (id 79), prefilled with the current stack name and sent to renameStack. In rename
     * mode it returns null when no notebook is selected, so no dialog appears.
     */
    private Dialog buildStackDialog(final boolean b) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
        final View inflate = this.mActivity.getLayoutInflater().inflate(R.layout.new_stack_dialog, null);
        builder.setView(inflate);
        final EditText editText = (EditText) inflate.findViewById(R.id.edit_stack);
        if (b) {
            builder.setTitle(R.string.new_stack_title);
            editText.setHint(R.string.new_stack);
        }
        else {
            if (this.selectedStack == null) {
                return null;
            }
            builder.setTitle(R.string.rename_stack_title);
            editText.setHint(R.string.rename_stack);
            editText.setText(this.selectedStack.stack);
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        // Typing is capped at 100 characters, the same maximum that saveNotebookStack and
        // renameStack check before doing any work.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
                // Enter key submits the dialog
                if (keyEvent.getAction() == 0 && 66 == n) {
                    if (b) {
                        NotebookFragment.this.saveNotebookStack(NotebookFragment.this.selectedStack, editText.getText().toString());
                        NotebookFragment.this.betterRemoveDialog(82);
                    }
                    else {
                        final NotebookFragment fragment = NotebookFragment.this;
                        if (fragment.selectedStack.stack != null) {
                            fragment.renameStack(fragment.selectedStack, editText.getText().toString());
                        }
                        NotebookFragment.this.betterRemoveDialog(79);
                    }
                    return true;
                }
                return false;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                dialogInterface.cancel();
                NotebookFragment.this.betterRemoveDialog(79);
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                if (b) {
                    NotebookFragment.this.saveNotebookStack(NotebookFragment.this.selectedStack, editText.getText().toString());
                }
                else {
                    NotebookFragment.this.renameStack(NotebookFragment.this.selectedStack, editText.getText().toString());
                }
                dialogInterface.dismiss();
            }
        });
        try {
            DisplayUtils.setTextLimit(editText, 200);
        }
        catch (Exception ex) {
            // ignored, the dialog works without it
        }
        return builder.create();
    }

    /**
     * b true moves every unchosen notebook of the current mode into the chosen Bundles, and b
     * false moves every chosen one back. Each move adjusts the running count. Example: in viewMode
     * 2 with three keys in subscriptionNone and a count of 1, select-all leaves a count of 4 and
     * subscriptionNone empty. Keys are removed through the key-set iterator during the loop.
     */
    private void selectAllItems(final boolean b) {
        if (b) {
            if (this.viewMode == 2) {
                final Iterator<String> iterator = this.subscriptionNone.keySet().iterator();
                while (iterator.hasNext()) {
                    final String s = iterator.next();
                    // In reminder mode, select-all subscribes each notebook at NOTIFICATION level
                    // and never at the email level.
                    this.subscriptionModes.putInt(s, NotificationLevel.NOTIFICATION.getValue());
                    ++this.reminderSubscriptionCount;
                    iterator.remove();
                }
            }
            else {
                // Owned and linked notebooks are both switched on, and each keeps the boolean
                // value it had in its off Bundle.
                Tracker.trackEvent("notebook", "set_offline", "switch_all_to_offline", null);
                final Iterator<String> iterator = this.offlineOff.keySet().iterator();
                while (iterator.hasNext()) {
                    final String s2 = iterator.next();
                    final boolean boolean1 = this.offlineOff.getBoolean(s2);
                    this.offlineOn.putBoolean(s2, boolean1);
                    this.offlineSelectedOn.putBoolean(s2, boolean1);
                    ++this.offlineNotebookCount;
                    iterator.remove();
                }
                final Iterator<String> iterator2 = this.offlineLinkedOff.keySet().iterator();
                while (iterator2.hasNext()) {
                    final String s3 = iterator2.next();
                    final boolean boolean2 = this.offlineLinkedOff.getBoolean(s3);
                    this.offlineLinkedOn.putBoolean(s3, boolean2);
                    this.offlineSelectedOff.putBoolean(s3, boolean2);
                    ++this.offlineNotebookCount;
                    iterator2.remove();
                }
            }
        }
        else if (this.viewMode == 2) {
            // Deselect-all in reminder mode stores NONE for every subscribed notebook, so
            // finishSelection puts each one in its removed list.
            final Iterator<String> iterator = this.subscriptionModes.keySet().iterator();
            while (iterator.hasNext()) {
                final String s5 = iterator.next();
                this.subscriptionNone.putInt(s5, NotificationLevel.NONE.getValue());
                iterator.remove();
                --this.reminderSubscriptionCount;
            }
        }
        else {
            final Iterator<String> iterator = this.offlineOn.keySet().iterator();
            while (iterator.hasNext()) {
                final String s6 = iterator.next();
                final boolean boolean3 = this.offlineOn.getBoolean(s6);
                this.offlineOff.putBoolean(s6, boolean3);
                this.offlineSelectedOn.putBoolean(s6, boolean3);
                iterator.remove();
                --this.offlineNotebookCount;
            }
            final Iterator<String> iterator2 = this.offlineLinkedOn.keySet().iterator();
            while (iterator2.hasNext()) {
                final String s8 = iterator2.next();
                final boolean boolean4 = this.offlineLinkedOn.getBoolean(s8);
                this.offlineLinkedOff.putBoolean(s8, boolean4);
                this.offlineSelectedOff.putBoolean(s8, boolean4);
                iterator2.remove();
                --this.offlineNotebookCount;
            }
        }
        // Title, current page and toolbar are updated last, so they reflect the moved keys and new
        // counts.
        this.mActivity.setActionModeTitle(this.getToolbarTitle());
        this.refreshCurrentPage();
        this.updateToolbar();
    }

    /**
     * Reloads every page with a new sort. b picks offlineSortOrder over sortOrder, but only in
     * viewMode 1, and b2 decides whether pages include children. The reload is posted to the
     * handler, while offlineSortOrder is written to nb_pref at once. Example: viewMode 1 with b
     * true and offlineSortOrder 5 gives each page filter type 5. The same call in viewMode 0 uses
     * sortOrder. taskCallback, if given, is passed to every page's loadNotebooks.
     */
    private void applySortToPages(final boolean b, final boolean b2, final TaskCallback<Boolean> taskCallback) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                for (int count = NotebookFragment.this.pagerAdapter.getCount(), i = 0; i < count; ++i) {
                    final NotebookListPageFragment fragmentAt = NotebookFragment.this.pagerAdapter.getFragmentAt(i);
                    if (fragmentAt != null) {
                        fragmentAt.includeChildren = b2;
                        final NotebookFragment fragment = NotebookFragment.this;
                        fragmentAt.setFilterType(fragment.viewMode == 1 && b ? fragment.offlineSortOrder : fragment.sortOrder);
                        fragmentAt.loadNotebooks(taskCallback);
                    }
                }
            }
        });
        this.appContext.getSharedPreferences("nb_pref", 0).edit().putInt("PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY", this.offlineSortOrder).apply();
    }

    /**
     * Opens or closes the inline search bar. Showing it focuses the field and asks for the soft
     * keyboard. Hiding it clears the text, drops focus and hides the keyboard. newSearchItem must
     * already have been cached by onPrepareToolbarMenu, and it stays hidden while the bar is open.
     */
    final void showSearch(final boolean show) {
        this.searchContainer.setVisibility(show ? 0 : 8);
        final InputMethodManager inputMethodManager = (InputMethodManager) this.appContext.getSystemService("input_method");
        if (show) {
            this.searchEdit.requestFocus();
            inputMethodManager.showSoftInput(this.searchEdit, 1);
        }
        else {
            this.searchEdit.clearFocus();
            this.searchEdit.setText("");
            inputMethodManager.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
        }
        this.newSearchItem.setVisible(!show);
    }

    /**
     * Sets how far the pull-to-refresh spinner travels. For a shown page with no notes, it is five
     * thirds of the page height but never less than the default end offset. In every other case it
     * is the default. Example: a height of 300 gives 500, which is used only when the default is
     * below 500.
     */
    @Override
    public int getProgressEndOffset() {
        final EvernotePageFragment fragmentAt = this.pagerAdapter.getFragmentAt(this.viewPager.getCurrentItem());
        int n;
        if (fragmentAt != null && fragmentAt.getNoteCount() <= 0) {
            n = fragmentAt.getTotalHeight() * 5 / 3;
            final int defaultOffset = CustomSwipeRefreshLayout.DEFAULT_END_OFFSET;
            if (n < defaultOffset) {
                n = defaultOffset;
            }
        }
        else {
            n = CustomSwipeRefreshLayout.DEFAULT_END_OFFSET;
        }
        return n;
    }

    /**
     * Sends one tracking event for each non-null entry of list; null entries are skipped.
     */
    static void trackDownloadedNotebooks(final NotebookFragment fragment, final List<String> list) {
        for (final String s : list) {
            if (s != null) {
                AccountUtils.tracker().trackEvent("notebook-downloaded", "note-downloaded_type", "offline_notebook_set");
            }
        }
    }

    /**
     * The note-type controller is hidden except on the cooperation-space screen. When shown, both
     * its business flag and this fragment's click listener follow isCustomBackHandled, so with
     * false it shows without a listener from here.
     */
    protected void updateSkittlesVisibility() {
        if (this.skittlesView != null) {
            if (!this.isCooperationSpaceScreen()) {
                this.skittlesView.setVisibility(8);
                return;
            }
            final boolean customBackHandled = this.isCustomBackHandled();
            this.skittlesView.setVisibility(0);
            this.skittlesView.setBusiness(customBackHandled);
            SkittlesController.NoteTypeSelectionListener onNoteTypeSelectedListener;
            if (customBackHandled) {
                onNoteTypeSelectedListener = this.skittlesClickListener;
            }
            else {
                onNoteTypeSelectedListener = null;
            }
            this.skittlesView.setItemClickListener(onNoteTypeSelectedListener);
        }
    }

    /**
     * fromNrSettings overrides everything. Otherwise, while actionModeShown is true the action
     * menu follows isOfflineAction, and the normal notebook menu is used the rest of the time.
     */
    @Override
    public int getOptionsMenuResId() {
        if (this.fromNrSettings) {
            return R.menu.notebook_activity_nrs;
        }
        return this.actionModeShown ? (this.isOfflineAction ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action) : R.menu.notebook_activity;
    }

    /**
     * False in either selection mode. Otherwise it is false only when isCustomBackHandled is true,
     * an activity is attached and the account is a public share account.
     */
    @Override
    public boolean isCooperationSpaceScreen() {
        return !this.isActionModeActive() && (!this.isCustomBackHandled() || this.mActivity == null || !this.getAccount().isPublicShareAccount());
    }

    /**
     * In a selection mode the title is a plural phrase with N replaced by the running count. For
     * example, an offline count of 3 fills plural_number_offline_notebooks with "3". Outside
     * selection the title is filterName, or the plain notebooks label when there is none.
     */
    @Override
    public String getToolbarTitle() {
        if (this.isActionModeActive()) {
            if (this.viewMode == 2) {
                return this.pluralFormatter.format(R.string.plural_reminder_subscriptions, "N", Integer.toString(this.reminderSubscriptionCount));
            }
            return this.pluralFormatter.format(R.string.plural_number_offline_notebooks, "N", Integer.toString(this.offlineNotebookCount));
        }
        final String filterName = this.filterName;
        if (filterName == null) {
            return this.mActivity.getString(R.string.notebooks);
        }
        return filterName;
    }

    /**
     * Every pending-choice Bundle starts empty rather than null, which lets the selection code
     * call isEmpty, keySet and containsKey without checks. Keyboard events are requested only on
     * tablets.
     */
    public NotebookFragment() {
        this.handler = new Handler();
        this.expandedStacks = new HashSet<String>();
        this.actionModeShown = false;
        this.searchMode = false;
        this.isFirstLoad = true;
        this.notebookNotFound = false;
        this.allNotebookNames = null;
        this.viewMode = 0;
        this.pendingInvitation = null;
        this.linkErrorMessage = "";
        this.nbSharingEnabled = false;
        this.offlineLinkedOn = new Bundle();
        this.offlineOn = new Bundle();
        this.offlineSelectedOn = new Bundle();
        this.offlineLinkedOff = new Bundle();
        this.pendingMisc = new Bundle();
        this.offlineSelectedOff = new Bundle();
        this.offlineOff = new Bundle();
        this.syncTimes = new Bundle();
        this.subscriptionModes = new Bundle();
        this.subscriptionNone = new Bundle();
        this.pendingRefresh = false;
        this.pendingIntent2 = null;
        this.linkingNotebook = false;
        this.defaultRequestCode = 101;
        this.lastStack = null;
        this.pendingOpener = new PendingNotebookOpener();
        // Used as the controller's listener only when isCustomBackHandled is true, as
        // updateSkittlesVisibility decides. A selected type starts a new note from the tapped
        // view.
        this.skittlesClickListener = new SkittlesController.NoteTypeSelectionAdapter() {
            @Override
            public void onNoteTypeSelected(@NonNull final View view, @NonNull final Skittle skittle) {
                final NotebookFragment fragment = NotebookFragment.this;
                fragment.startNewNote(fragment.mActivity, view, true, skittle);
            }
        };
        // Changes are ignored once the fragment is detached. Keys holding note or notebook counts
        // refresh the first page. reminder_email_digests re-reads the digest setting and, in
        // reminder mode, redraws the current page.
        this.prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String s) {
                if (!NotebookFragment.this.isAttachedToActivity()) {
                    return;
                }
                sharedPreferences.getInt("SYNC_STATUSE", 2);
                if (!"SYNC_STATUS_PROGRESS".equals(s) && !"SYNC_STATUS_MSG".equals(s) && !"SYNC_STATUSE".equals(s) && !"SYNC_STATUS_NOTEBOOK".equals(s)) {
                    if (!"NUMBER_OF_NOTES".equals(s) && !"NUMBER_OF_LINKED_NOTEBOOKS".equals(s) && !"NUMBER_OF_NOTEBOOKS".equals(s)) {
                        if ("reminder_email_digests".equals(s) && NotebookFragment.this.mActivity != null) {
                            NotebookFragment.this.emailDigestEnabled = NotebookFragment.this.getAccount().getAccountInfo().isReminderEmailDigests();
                            if (NotebookFragment.this.viewMode == 2) {
                                NotebookFragment.this.refreshCurrentPage();
                            }
                        }
                    }
                    else {
                        NotebookFragment.this.refreshFragments();
                    }
                }
                else {
                    sharedPreferences.getString("SYNC_STATUS_MSG", "");
                    TextUtils.isEmpty(sharedPreferences.getString("SYNC_STATUS_NOTEBOOK", null));
                }
            }
        };
        this.headerTextView = null;
        this.mInterestedInKeyboardEvents = TabletUtils.isTablet();
    }

    /**
     * Only clears the progress indicator when attached; the list is not reloaded.
     */
    @Override
    public void onShortcutsChanged() {
        if (this.isAttachedToActivity()) {
            this.setProgressWhenFocused(false);
        }
    }

    @Override
    public int getDialogId() {
        return 75;
    }

    @Override
    public String getScreenName() {
        return "NotebookFragment";
    }

    @Override
    protected String getFragmentName() {
        return "NotebookFragment";
    }

    /**
     * Stores the launching intent and applies it. It returns false without an activity, a login or
     * an intent. It returns true early while the view pager is missing, and onCreateView calls it
     * again with the stored intent once the view exists. After that point it styles the toolbar,
     * rebuilds the pages with init, may open offline selection and may start linking a shared
     * notebook.
     */
    @Override
    public boolean setPendingIntent(final Intent intent) {
        super.setPendingIntent(intent);
        if (this.mActivity == null) {
            return false;
        }
        if (!AccountUtils.accountManager().isLoggedIn()) {
            return false;
        }
        this.pendingIntent = intent;
        if (intent == null) {
            return false;
        }
        final String action = intent.getAction();
        final Uri data = intent.getData();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // An ex1 extra names a filter, and init then builds a single filtered page for it.
            this.filterName = extras.getString("ex1");
        }
        if (this.viewPager == null) {
            return true;
        }
        this.isStandalone = intent.getBooleanExtra("ex2", false);
        this.fromNrSettings = intent.getBooleanExtra("extra_from_nr_settings", false);
        // A standalone screen keeps its own toolbar title. Otherwise the toolbar is wired up as
        // the fragment's main toolbar with the overflow icon.
        if (this.isStandalone) {
            this.notebookToolbar.setTitleTextColor(this.getResources().getColor(R.color.yxcommon_day_ff333333_1));
            this.notebookToolbar.setTitle(this.getToolbarTitle());
        }
        else {
            this.setupToolbar(this.notebookToolbar);
            this.notebookToolbar.setTitleTextColor(this.getResources().getColor(R.color.yxcommon_day_ff333333_2));
            this.getToolbar().setOverflowIcon(this.getResources().getDrawable(R.drawable.ic_more_green));
        }
        this.init();
        // Posted rather than called directly, so offline selection starts after the message that
        // set the new adapter has finished.
        if (intent.hasExtra("EXTRA_LAUNCH_OFFLINE_NOTEBOOK_REQ_TIME") && this.pagerAdapter != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    NotebookFragment.this.startSelectionMode(true, 102);
                }
            });
        }
        // linkingNotebook lets progress dialog 89 be built, and pendingIntent2 is kept so that the
        // lookup can restart after recreation.
        if ("ACTION_LINK_NOTEBOOK".equals(action) && data != null) {
            NotebookFragment.LOG.debug("ACTION_LINK_NOTEBOOK()::data=" + data, null);
            this.pendingIntent2 = intent;
            this.linkingNotebook = true;
            new NotebookFragment$45(this).execute(new Uri[] { data });
        }
        return true;
    }

    @Override
    public void openNewNote() {
        this.startNewNote(this.mActivity, null, false, Skittle.TEXT);
    }

    /**
     * Blanks the stored intent's action when it equals s, so a later check for that action no
     * longer matches. pendingIntent must be non-null here.
     */
    protected void clearPendingAction(final String s) {
        if (s.equals(this.pendingIntent.getAction())) {
            this.pendingIntent.setAction("");
        }
    }

    /**
     * b true starts offline selection and false starts reminder selection; n is the upsell request
     * code. The feature gate and the viewMode assignment run only when no mode is active. This
     * lets onActivityCreated call it with a restored viewMode and rebuild only the action mode.
     * Without offline access the upsell is shown and nothing else happens. Sync is paused at the
     * end.
     */
    public void startSelectionMode(final boolean b, final int n) {
        this.isOfflineAction = b;
        if (!this.isActionModeActive()) {
            if (b && !AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OFFLINE_NOTEBOOK, this.getAccount())) {
                this.getAccount().getNoteStoreProvider().showOfflineUpsell(this.mActivity, this, n, NotebookFragment.LOG, null);
                return;
            }
            this.viewMode = (b ? 1 : 2);
            if (this.multiselectItem != null) {
                // Multiselect is disabled while offline selection runs, and onPrepareToolbarMenu
                // applies the same rule.
                this.multiselectItem.setEnabled(!b);
            }
            if (this.viewMode == 1) {
                Tracker.trackPageView("/offlineNotebooks");
            }
            else if (this.mActivity != null) {
                // Entering reminder mode broadcasts SUBSCRIPTIONS_UPDATED within the app.
                final Intent intent = new Intent("com.obnevio.action.SUBSCRIPTIONS_UPDATED");
                BroadcastKt.sendAppBroadcast(this.mActivity, intent);
            }
        }
        this.updateToolbar();
        // The two callbacks differ only outside NotebookActivity, where the mode also enables
        // refresh, which hides the note-type controller, and sets its own title. In both, item
        // clicks go to onOptionsItemSelected and closing the mode runs finishSelection.
        if (this.mActivity instanceof NotebookActivity) {
            this.getToolbar().startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {
                    return NotebookFragment.this.onOptionsItemSelected(menuItem);
                }

                @Override
                public boolean onCreateActionMode(final ActionMode actionMode, final Menu actionMenu) {
                    NotebookFragment.this.actionMenu = actionMenu;
                    NotebookFragment.this.actionModeShown = true;
                    NotebookFragment.this.mActivity.setActionMode(actionMode);
                    actionMode.getMenuInflater().inflate(b ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action, actionMenu);
                    return true;
                }

                @Override
                public void onDestroyActionMode(final ActionMode actionMode) {
                    NotebookFragment.this.finishSelection();
                }

                @Override
                public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
                    NotebookFragment.this.prepareActionModeMenu(menu);
                    // Returning false tells the platform that this call did not change the menu;
                    // the enabled and visible flags are still set on the items.
                    return false;
                }
            });
        }
        else {
            this.getToolbar().startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {
                    return NotebookFragment.this.onOptionsItemSelected(menuItem);
                }

                @Override
                public boolean onCreateActionMode(final ActionMode actionMode, final Menu actionMenu) {
                    NotebookFragment.this.actionMenu = actionMenu;
                    NotebookFragment.this.actionModeShown = true;
                    NotebookFragment.this.mActivity.setActionMode(actionMode);
                    NotebookFragment.this.setRefreshEnabled(true);
                    actionMode.getMenuInflater().inflate(b ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action, actionMenu);
                    actionMode.setTitle(NotebookFragment.this.getToolbarTitle());
                    return true;
                }

                @Override
                public void onDestroyActionMode(final ActionMode actionMode) {
                    NotebookFragment.this.finishSelection();
                }

                @Override
                public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
                    NotebookFragment.this.prepareActionModeMenu(menu);
                    return false;
                }
            });
        }
        // While initialSyncDone is false, the pages reload with the offline sort. The
        // NotebookCursorCallback task runs behind the shared progress dialog only when that load
        // reports TRUE without an exception and the flag is still false.
        if (!this.initialSyncDone) {
            this.applySortToPages(true, false, new TaskCallback<Boolean>() {
                @Override
                public void onPostExecute(final Exception ex, final Boolean b) {
                    if (ex == null && b == Boolean.TRUE) {
                        final NotebookFragment fragment = NotebookFragment.this;
                        if (!fragment.initialSyncDone) {
                            final GenericAsyncTask genericAsyncTask = new GenericAsyncTask<>(new NotebookCursorCallback(fragment));
                            // progressDialog is created once and reused by later tasks, and
                            // onDestroy dismisses it.
                            if (fragment.progressDialog == null) {
                                fragment.progressDialog = new ProgressDialog(fragment.mActivity);
                            }
                            fragment.progressDialog.setMessage(fragment.mActivity.getResources().getString(R.string.please_wait));
                            fragment.progressDialog.show();
                            genericAsyncTask.execute(null);
                        }
                    }
                }

                @Override
                public void onPreExecute() {
                }
            });
        }
        else {
            this.updateToolbar();
        }
        SyncService.setSyncPaused(true);
    }

    /**
     * Items are looked up in actionMenu, the menu stored by onCreateActionMode, and cached for
     * selectAllItems, setSubscriptionMode and unsubscribeNotebook. For the current mode,
     * select-all is enabled while anything remains unchosen and deselect-all while anything is
     * chosen.
     */
    private void prepareActionModeMenu(final Menu menu) {
        this.selectAllItem = this.actionMenu.findItem(R.id.select_all);
        this.deselectAllItem = this.actionMenu.findItem(R.id.deselect_all);
        this.offlineSortOnItem = this.actionMenu.findItem(R.id.offline_sort_on);
        this.offlineSortOffItem = this.actionMenu.findItem(R.id.offline_sort_off);
        final MenuItem item = this.selectAllItem;
        if (item != null) {
            if (this.viewMode == 1) {
                item.setEnabled(!this.offlineLinkedOff.isEmpty() || !this.offlineOff.isEmpty());
            }
            else {
                item.setEnabled(!this.subscriptionNone.isEmpty());
            }
        }
        final MenuItem item1 = this.deselectAllItem;
        if (item1 != null) {
            if (this.viewMode == 1) {
                item1.setEnabled(!this.offlineLinkedOn.isEmpty() || !this.offlineOn.isEmpty());
            }
            else {
                item1.setEnabled(!this.subscriptionModes.isEmpty());
            }
        }
        // At most one of the two offline sort items is visible: sort-off while offlineSortOrder is
        // 5, and sort-on otherwise. Neither shows outside viewMode 1.
        for (int i = 0; i < menu.size(); ++i) {
            final MenuItem item2 = menu.getItem(i);
            switch (item2.getItemId()) {
                case R.id.offline_sort_off:
                    item2.setVisible(this.viewMode == 1 && this.offlineSortOrder == 5);
                    break;
                case R.id.offline_sort_on:
                    item2.setVisible(this.viewMode == 1 && this.offlineSortOrder != 5);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Has two paths. When actionModeShown is true, pending choices are flushed on a worker thread
     * and all selection state is reset. That sets viewMode to 0, so the method stops at the
     * isActionModeActive check. The second half runs only when actionModeShown was false and
     * viewMode is nonzero. It resets the state, resumes and requests sync, updates page and
     * toolbar, and drops the cached menu items and the action mode.
     */
    public void finishSelection() {
        if (this.actionModeShown) {
            final Intent pendingIntent = this.pendingIntent;
            boolean resetUserContext;
            // An intent flag asks to reattach the current account after leaving selection. The
            // flag is removed so it acts once, and init rebuilds the pages at the end of this
            // block.
            if (pendingIntent != null && pendingIntent.getBooleanExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT", false)) {
                AccountUtils.accountManager().attachAccount(this.pendingIntent, AccountUtils.accountManager().getAccount());
                this.pendingIntent.removeExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT");
                resetUserContext = true;
            }
            else {
                resetUserContext = false;
            }
            this.updateToolbar();
            // Pages go back to sortOrder and include children again.
            this.applySortToPages(false, true, null);
            // In offline mode the seven Bundles are handed to DownloadOfflineNotebooksTask and
            // replaced with new ones before the thread starts. The worker therefore holds Bundles
            // that are not the ones cleared below or filled by the next selection.
            if (this.viewMode != 2) {
                final EvernoteFragmentActivity activity = this.mActivity;
                final Bundle offlineOn = this.offlineOn;
                final Bundle offlineOff = this.offlineOff;
                final Bundle offlineLinkedOn = this.offlineLinkedOn;
                final Bundle offlineLinkedOff = this.offlineLinkedOff;
                final Bundle offlineSelectedOn = this.offlineSelectedOn;
                final Bundle offlineSelectedOff = this.offlineSelectedOff;
                final Bundle pendingMisc = this.pendingMisc;
                this.offlineOn = new Bundle();
                this.offlineOff = new Bundle();
                this.offlineLinkedOn = new Bundle();
                this.offlineLinkedOff = new Bundle();
                this.offlineSelectedOn = new Bundle();
                this.offlineSelectedOff = new Bundle();
                this.pendingMisc = new Bundle();
                final DownloadOfflineNotebooksTask flusher = new DownloadOfflineNotebooksTask(this, offlineOn, offlineSelectedOn, offlineOff, offlineLinkedOn, offlineSelectedOff, offlineLinkedOff, pendingMisc, activity);
                new Thread(flusher).start();
            }
            else {
                NotebookFragment.LOG.debug("flushing subscriptions...", null);
                // With no reminder change pending, the list is only refreshed and no thread
                // starts.
                if (this.subscriptionModes.size() == 0 && this.subscriptionNone.size() == 0) {
                    this.refreshFragments();
                }
                else {
                    // Choices are sorted by level. Example: modes {a: NOTIFICATION, b:
                    // EMAIL_AND_NOTIFICATION} and none {c} give notificationOnly [a],
                    // emailAndNotification [b] and removed [c]. A stored value that maps to no
                    // level is treated as NONE and goes to no list.
                    final ArrayList<String> removed = new ArrayList<>();
                    final ArrayList<String> notificationOnly = new ArrayList<>();
                    final ArrayList<String> emailAndNotification = new ArrayList<>();
                    for (final String guid : this.subscriptionModes.keySet()) {
                        NotificationLevel mode = NotificationLevel.Companion.fromValue(this.subscriptionModes.getInt(guid));
                        if (mode == null) {
                            mode = NotificationLevel.NONE;
                        }
                        switch (mode) {
                            case NOTIFICATION:
                                notificationOnly.add(guid);
                                break;
                            case EMAIL_AND_NOTIFICATION:
                                emailAndNotification.add(guid);
                                break;
                            default:
                                break;
                        }
                    }
                    // Notebooks being turned off are also recorded on the account as dismissed
                    // reminder dialogs before the worker starts.
                    removed.addAll(this.subscriptionNone.keySet());
                    this.subscriptionModes.clear();
                    if (removed.size() > 0) {
                        this.getAccount().getAccountInfo().addDismissedNotebookReminderDialogs(removed.toArray(new String[0]));
                    }
                    final Context context = Evernote.getAppContext();
                    final FlushSubscriptionsTask flusher = new FlushSubscriptionsTask(this, removed, notificationOnly, emailAndNotification, context);
                    new Thread(flusher).start();
                }
            }
            // Reset shared by both paths: mode 0, counts 0, every pending Bundle emptied, and
            // syncTimes cleared under its own lock, as getSyncTime reads it.
            this.viewMode = 0;
            synchronized (this.syncTimes) {
                this.syncTimes.clear();
            }
            this.initialSyncDone = false;
            this.reminderSubscriptionCount = 0;
            this.offlineNotebookCount = 0;
            this.offlineOn.clear();
            this.offlineOff.clear();
            this.offlineLinkedOn.clear();
            this.offlineLinkedOff.clear();
            this.subscriptionModes.clear();
            this.subscriptionNone.clear();
            if (resetUserContext) {
                this.init();
            }
        }
        this.actionModeShown = false;
        this.isOfflineAction = false;
        // viewMode is 0 here whenever the first block ran, so the rest runs only for a mode that
        // was active without actionModeShown.
        if (!this.isActionModeActive()) {
            return;
        }
        this.applySortToPages(false, true, null);
        // b records whether the mode was offline selection, before viewMode is reset.
        final boolean b = this.viewMode != 2;
        this.viewMode = 0;
        synchronized (this.syncTimes) {
            this.syncTimes.clear();
        }
        this.initialSyncDone = false;
        this.reminderSubscriptionCount = 0;
        this.offlineNotebookCount = 0;
        this.offlineOn.clear();
        this.offlineOff.clear();
        this.offlineLinkedOn.clear();
        this.offlineLinkedOff.clear();
        this.subscriptionModes.clear();
        this.subscriptionNone.clear();
        SyncService.setSyncPaused(false);
        SyncService.requestSync(this.mActivity.getApplicationContext(), null, "dismissActionMode," + this.getClass().getName());
        this.refreshCurrentPage();
        this.updateToolbar();
        // An offline session ending while the activity is started shows the no-changes toast.
        // Otherwise a NotebookUpdated event is posted so listeners reload.
        if (this.mActivity.isActivityStarted() && b) {
            ToastUtils.show(R.string.no_changes_made, 0, 0);
        }
        else {
            final Account2 account = this.getAccount();
            SyncService.postEvent(new SyncEvent2.NotebookUpdated(account), true);
        }
        // The cached items belong to the closed action menu and are dropped.
        // setRefreshEnabled(false) makes the note-type controller visible again.
        this.offlineSortOffItem = null;
        this.offlineSortOnItem = null;
        this.deselectAllItem = null;
        this.selectAllItem = null;
        this.offlineSelectedOn.clear();
        this.offlineSelectedOff.clear();
        this.actionMenu = null;
        this.mActivity.setActionMode(null);
        this.updateToolbar();
        this.setRefreshEnabled(false);
        KeyboardUtils.hideKeyboard(this.mActivity);
    }

    /**
     * Acts only for the settings variant once the label view exists. The label reads unselect-all
     * when selectAllFlag is set or every notebook is chosen. For example, 4 names with 4 chosen
     * gives unselect-all, 4 with 3 gives select-all, and an empty name list with the flag off
     * gives select-all.
     */
    public void updateSelectAllText() {
        if (this.selectAllText != null && this.fromNrSettings) {
            final List<String> allNotebookNames = this.allNotebookNames;
            int size;
            if (allNotebookNames != null) {
                size = allNotebookNames.size();
            }
            else {
                size = 0;
            }
            final List<String> selectedNames = this.selectedNames;
            int size2;
            if (selectedNames != null) {
                size2 = selectedNames.size();
            }
            else {
                size2 = 0;
            }
            int select_all;
            if (!this.selectAllFlag && (size <= 0 || size != size2)) {
                select_all = R.string.select_all;
            }
            else {
                select_all = R.string.ocr_toolbar_btn_unselect_all;
            }
            this.selectAllText.setText(this.getString(select_all));
        }
    }

    public EditText getSearchEdit() {
        return this.searchEdit;
    }

    public ImageView getSearchCancelIcon() {
        return this.searchCancelIcon;
    }

    /**
     * When this fragment's controller is the host's current one, it is hidden while refresh is
     * enabled and shown again when refresh is disabled.
     */
    @Override
    public void setRefreshEnabled(final boolean b) {
        super.setRefreshEnabled(b);
        if (this.skittlesView != null) {
            final SkittlesController controller = this.skittlesHost.getSkittlesController(this);
            final SkittlesController skittlesView = this.skittlesView;
            if (controller == skittlesView) {
                skittlesView.setVisibility(b ? 8 : 0);
            }
        }
    }

    /**
     * Returns null outside search mode, even when a stack has been recorded.
     */
    public NotebookQueries.NotebookState getLastStack() {
        if (this.searchMode) {
            return this.lastStack;
        }
        return null;
    }

    /**
     * Ids 84 and 101 to 104 build the offline upsell with a source label chosen from the id. Id 98
     * builds the create-notebooks tutorial bubble pointing at the new-notebook item. Id 100 shows
     * nothing but redraws the current page's list. Every other id goes to the superclass.
     */
    @Override
    public Dialog buildDialog(final int n) {
        if (n != 84) {
            if (n == 98) {
                final HelpDialog helpDialog = new HelpDialog(this.mActivity, this, this.helpStateMap.get(Tutorial.TutorialStepId.CREATE_NOTEBOOKS));
                helpDialog.setHorizontalAlign(HelpDialog.Alignment.TARGET);
                helpDialog.setVerticalAlign(HelpDialog.Alignment.TARGET);
                helpDialog.setTarget(new RectSpotlightView.RectSpotlightTarget(this.mActivity, R.id.new_notebook));
                helpDialog.setListener(new HelpDialog.HelpDialogListener() {
                    // Both a click and a dismiss end the tutorial step and remove dialog 98. A
                    // click also records the milestone event.
                    private void dismissTutorial() {
                        final Tutorial.TutorialStep tutorialStep = NotebookFragment.this.helpStateMap.get(Tutorial.TutorialStepId.CREATE_NOTEBOOKS);
                        if (tutorialStep != null) {
                            tutorialStep.dismiss();
                        }
                        NotebookFragment.this.betterRemoveDialog(98);
                    }

                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                        Tracker.trackEvent("tour", "Milestone", "NewNotebookTapped", 0L);
                        this.dismissTutorial();
                    }

                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        this.dismissTutorial();
                    }
                });
                return helpDialog;
            }
            switch (n) {
                case 100: {
                    final int currentItem = this.viewPager.getCurrentItem();
                    NotebookListPageFragment fragmentAt;
                    if (currentItem >= 0) {
                        fragmentAt = this.pagerAdapter.getFragmentAt(currentItem);
                    }
                    else {
                        fragmentAt = null;
                    }
                    if (fragmentAt == null) {
                        return null;
                    }
                    fragmentAt.adapter.notifyDataSetChanged();
                    return null;
                }
                case 101:
                case 102:
                case 103:
                case 104:
                    break;
                default: {
                    return super.buildDialog(n);
                }
            }
        }
        String s;
        // Example: 103 gives perm_offline_longpress_notebook. Id 101 has no label of its own, so
        // it reports an exception and falls back to the default entry label.
        if (n == 103) {
            s = "perm_offline_longpress_notebook";
        }
        else if (n == 104) {
            s = "perm_offline_syncpref_notebook";
        }
        else if (n == 102) {
            s = "perm_offline_overflow_notebook";
        }
        else if (n == 84) {
            s = "ctxt_offline_dialog_3rdNotebook";
        }
        else {
            CrashReporter.reportException(new Throwable("Unexpected code pathway entered, logging."));
            s = "perm_offline_defaultentry_notebook";
        }
        return this.getAccount().getNoteStoreProvider().createOfflineUpsellDialog(this.mActivity, s, this.offlineUpsellTest, this.offlineUpsellConfig);
    }

    @Override
    public void setMaskVisibility(final boolean b) {
    }

    /**
     * Locks syncTimes because finishSelection clears it under the same lock. A result of -1 means
     * no value is stored for s.
     */
    long getSyncTime(final String s) {
        synchronized (this.syncTimes) {
            return this.syncTimes.getLong(s, -1L);
        }
    }

    /**
     * Gives a three-way answer for one notebook in offline selection: TRUE if pending on, FALSE if
     * pending off, and null if untouched. b selects the linked pair. The on Bundle is checked
     * first, so a key present in both reads as TRUE.
     */
    Boolean getPendingSelection(final String s, final boolean b) {
        if (b) {
            if (this.offlineLinkedOn.containsKey(s)) {
                return Boolean.TRUE;
            }
            if (this.offlineLinkedOff.containsKey(s)) {
                return Boolean.FALSE;
            }
        }
        else {
            if (this.offlineOn.containsKey(s)) {
                return Boolean.TRUE;
            }
            if (this.offlineOff.containsKey(s)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * Updates the toolbar menu each time it is prepared and caches newSearchItem and
     * multiselectItem. When page 0 has list type 3, the filtered list init builds for filterName,
     * the multiselect and reminder items are hidden and the method stops. Otherwise the reminder
     * item shows only if the pages hold at least one notebook, the offline sort pair follows
     * offlineSortOrder, and the select-all text view is wired up.
     */
    @Override
    @SuppressLint("AlwaysShowAction")
    public void onPrepareToolbarMenu(final Menu menu) {
        if (menu == null) {
            return;
        }
        this.newSearchItem = menu.findItem(R.id.new_search);
        // On tablets, search shows only for the fragment that has focus.
        if (TabletUtils.isTablet()) {
            final MenuItem item = menu.findItem(R.id.search);
            if (item != null) {
                item.setVisible(this.mActivity.getFocusedEvernoteFragment() == this);
            }
        }
        boolean b;
        NotebookListPageFragment fragmentAt;
        if (this.viewPager != null && this.pagerAdapter != null && this.pagerAdapter.getCount() > 0
                && (fragmentAt = this.pagerAdapter.getFragmentAt(0)) != null && fragmentAt.listType == 3) {
            b = true;
        }
        else {
            b = false;
        }
        this.multiselectItem = menu.findItem(R.id.nb_multiselect);
        if (this.multiselectItem != null) {
            this.multiselectItem.setVisible(!b);
            this.multiselectItem.setEnabled(this.viewMode != 1);
        }
        final MenuItem item2 = menu.findItem(R.id.nb_reminder_notifications);
        if (item2 != null) {
            item2.setVisible(!b);
        }
        if (b) {
            return;
        }
        // Sums the query-result counts of every page. Pages the adapter returns as null, or pages
        // without a result yet, add nothing.
        int notebookCount = 0;
        if (this.pagerAdapter != null && this.viewPager != null) {
            final int count = this.pagerAdapter.getCount();
            for (int i = 0; i < count; ++i) {
                final NotebookListPageFragment fragmentAt2 = this.pagerAdapter.getFragmentAt(i);
                if (fragmentAt2 != null) {
                    final NotebookQueries.NotebookQueryResult counts = fragmentAt2.cursorResult;
                    if (counts != null) {
                        notebookCount = notebookCount + counts.getCount();
                    }
                }
            }
        }
        final boolean b2 = notebookCount <= 0;
        if (item2 != null) {
            item2.setVisible(!b2);
        }
        for (int j = 0; j < menu.size(); ++j) {
            final MenuItem item3 = menu.getItem(j);
            switch (item3.getItemId()) {
                case R.id.offline_sort_off:
                    item3.setVisible(this.viewMode == 1 && this.offlineSortOrder == 5);
                    break;
                case R.id.offline_sort_on:
                    item3.setVisible(this.viewMode == 1 && this.offlineSortOrder != 5);
                    break;
                default:
                    break;
            }
        }
        // The select-all item uses a custom action view. updateSelectAllText sets its label, and
        // its click goes to NavigationClickListener with code 3.
        final MenuItem item4 = menu.findItem(R.id.action_select_all);
        if (item4 != null) {
            final View actionView = item4.getActionView();
            if (actionView != null) {
                this.selectAllText = (TextView) actionView.findViewById(R.id.custom_menu_item_select_all);
                this.selectAllText.setTextColor(this.getResources().getColor(R.color.yxcommon_day_00bf66));
                this.updateSelectAllText();
                if (this.selectAllText != null) {
                    this.selectAllText.setOnClickListener(new NavigationClickListener(this, 3));
                }
            }
        }
    }

    static {
        LOG = Logger2.forTag("NotebookFragment");
    }

    /**
     * Starts the activity that SkittlesManager builds for the chosen note type, animating from
     * view when one is given. A pending business setup is retried first: the flag is cleared so
     * showBusinessSetupIfNeeded can run, and no note starts when that screen opens. A null
     * activity does nothing.
     */
    public void startNewNote(final Activity activity, final View view, final boolean b, @NonNull final Skittle skittle) {
        NotebookFragment.LOG.info("handleNewNoteClick() - " + skittle, null);
        if (activity == null) {
            return;
        }
        if (this.businessSetupPending) {
            Tracker.trackEvent("internal_android_click", "NotebookFragment", "addBusinessNoteDefaultNoteSetup", 0L);
            this.businessSetupPending = false;
            if (this.showBusinessSetupIfNeeded()) {
                return;
            }
        }
        final Intent intent = new Intent();
        final Intent noteIntent = SkittlesManager.createIntent(this.mActivity, intent, skittle, b, this.isCustomBackHandled());
        AccountUtils.accountManager().attachAccount(noteIntent, this.getAccount());
        if (noteIntent == null) {
            return;
        }
        ActivityUtils.startActivityWithAnimation(activity, noteIntent, view);
    }

    public boolean isSearchActive() {
        return this.searchMode;
    }

    /**
     * Joins a shared notebook on a background task. Progress dialog 91 shows first, the link call
     * and the sync run in doInBackground, and onPostExecute removes 91 and shows a success toast
     * or error dialog 92. A null info skips the task and shows 92 at once.
     */
    @SuppressLint("StaticFieldLeak")
    protected void linkSharedNotebook(final LinkedNotebookInfo linkedNotebookInfo, final NotebookPrivilegeLevel notebookAccessLevel) {
        if (linkedNotebookInfo == null) {
            this.linkErrorMessage = this.mActivity.getString(R.string.linking_notebook_error);
            this.showDialogSafely(92);
            return;
        }
        new AsyncTask<LinkedNotebookInfo, Void, app.image.LinkedNotebook>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Dialog 91 is requested only while the fragment has not exited.
                if (!NotebookFragment.this.mbIsExited) {
                    NotebookFragment.this.showDialogSafely(91);
                }
            }

            @Override
            protected app.image.LinkedNotebook doInBackground(final LinkedNotebookInfo... array) {
                app.image.LinkedNotebook linkedNotebook = null;
                // Returns null when there is no info or linked notebook, when the link call
                // returns null, or when a service or transport exception is thrown. Each of these
                // cases ends in error dialog 92.
                if (array != null && array.length >= 1) {
                    final LinkedNotebookInfo info = array[0];
                    if (info == null) {
                        return null;
                    }
                    app.image.LinkedNotebook linkedNotebook2 = info.linkedNotebook;
                    if (linkedNotebook2 == null) {
                        return null;
                    }
                    try {
                        final EvernoteSession session2 = EvernoteService.getSession(NotebookFragment.this.mActivity, NotebookFragment.this.getAccount().getAccountInfo());
                        linkedNotebook2 = session2.linkSharedNotebook(linkedNotebook2);
                        if (linkedNotebook2 != null) {
                            // A notebook in the account's own business is linked through the
                            // business-link sync. Others go through the linked-notebook sync with
                            // the given access level. The notebook is then placed in the notebook
                            // order with the current time and a sync is requested.
                            if (linkedNotebook2.getBusinessId() == NotebookFragment.this.getAccount().getAccountInfo().getBusinessId()) {
                                SyncService.syncBusinessNotebookLink(NotebookFragment.this.getAccount(), info.sharedNotebookUser, session2, true);
                            }
                            else {
                                SyncService.syncLinkedNotebook(NotebookFragment.this.getAccount(), linkedNotebook2, session2, notebookAccessLevel);
                            }
                            NotebookFragment.this.getAccount().getNoteStoreProvider().setNotebookOrder(linkedNotebook2.getGuid(), true, System.currentTimeMillis());
                            SyncService.requestSync(NotebookFragment.this.mActivity.getApplicationContext(), null, "linkNotebook(1)," + this.getClass().getName());
                        }
                    }
                    catch (edam.EDAMUserException | edam.EDAMSystemException | com.evernote.thrift.TException | edam.EDAMNotFoundException ex) {
                        NotebookFragment.LOG.error("Can't Link Notebook", ex);
                        return linkedNotebook;
                    }
                    catch (Exception ex3) {
                        // Any other exception requests a sync and leaves linkedNotebook2 as it
                        // stood. That value is then returned, and when it is non-null the success
                        // toast shows.
                        NotebookFragment.LOG.error("Couldn't add Linked Notebook to DB", ex3);
                        SyncService.requestSync(NotebookFragment.this.mActivity.getApplicationContext(), null, "linkNotebook(2)," + this.getClass().getName());
                    }
                    linkedNotebook = linkedNotebook2;
                }
                return linkedNotebook;
            }

            @Override
            protected void onPostExecute(final app.image.LinkedNotebook linkedNotebook) {
                // Nothing is done once detached, and dialog 91 is then not removed from here.
                if (!NotebookFragment.this.isAttachedToActivity()) {
                    return;
                }
                NotebookFragment.this.betterRemoveDialog(91);
                if (linkedNotebook != null) {
                    ToastUtils.show(R.string.linking_notebook_success, 1, 0);
                }
                else {
                    // Error text depends on whether the network is reachable at that moment.
                    if (DisplayUtils.isNetworkUnreachable(NotebookFragment.this.mActivity)) {
                        NotebookFragment.this.linkErrorMessage = NotebookFragment.this.mActivity.getString(R.string.linking_notebook_error_no_network);
                    }
                    else {
                        NotebookFragment.this.linkErrorMessage = NotebookFragment.this.mActivity.getString(R.string.linking_notebook_error);
                    }
                    NotebookFragment.this.showDialogSafely(92);
                }
            }
        }.execute(new LinkedNotebookInfo[] { linkedNotebookInfo });
    }

    /**
     * Builds a new pager adapter and sets it on the view pager. It uses list type 3 for a
     * filterName, type 1 with the business tab label when isCustomBackHandled is true, and type 2
     * otherwise. Only the unfiltered cases track a page view and update the controller. viewPager
     * must already exist, which is why setPendingIntent returns early without it.
     */
    protected void init() {
        if (this.mActivity == null) {
            NotebookFragment.LOG.warn("init - mActivity or mAccountInfo is null; aborting", null);
            return;
        }
        final boolean customBackHandled = this.isCustomBackHandled();
        if (this.filterName != null) {
            this.pagerAdapter = new NotebookPagerAdapter(this.getChildFragmentManager(), this, 3, this.filterName, this.sortOrder, this.isStandalone, this.fromNrSettings);
        }
        else {
            if (customBackHandled) {
                final String string = this.mActivity.getString(R.string.business_tab);
                this.pagerAdapter = new NotebookPagerAdapter(this.getChildFragmentManager(), this, 1, string, this.sortOrder, this.isStandalone, this.fromNrSettings);
            }
            else {
                this.pagerAdapter = new NotebookPagerAdapter(this.getChildFragmentManager(), this, 2, null, this.sortOrder, this.isStandalone, this.fromNrSettings);
            }
            if (customBackHandled) {
                Tracker.trackPageView("/businessNotebooks");
            }
            else {
                Tracker.trackPageView("/notebooks");
            }
            this.updateSkittlesVisibility();
        }
        this.viewPager.setAdapter(this.pagerAdapter);
    }

    /**
     * Re-reads the email digest setting, then refreshes page 0 only. Nothing happens without an
     * activity.
     */
    protected void refreshFragments() {
        NotebookFragment.LOG.debug("refreshFragments()", null);
        if (this.mActivity == null) {
            return;
        }
        this.emailDigestEnabled = this.getAccount().getAccountInfo().isReminderEmailDigests();
        if (this.viewPager != null && this.pagerAdapter != null && this.pagerAdapter.getCount() > 0) {
            final NotebookListPageFragment fragmentAt = this.pagerAdapter.getFragmentAt(0);
            if (fragmentAt != null) {
                fragmentAt.refresh();
            }
        }
    }

    /**
     * Keeps the controller the host opened and applies the visibility rules to it straight away.
     */
    @Override
    public void onSkittleOpened(@NonNull final SkittlesController skittlesView) {
        this.skittlesView = skittlesView;
        this.updateSkittlesVisibility();
    }

    /**
     * The provider reads skittlesView each time it is asked, so it returns whatever controller is
     * stored when the delayed open runs.
     */
    public void setupSkittles() {
        this.autoOpenSkittleDelayed(new EvernoteFragment.SkittleProvider() {
            @Override
            public SkittlesController getSkittle() {
                return NotebookFragment.this.skittlesView;
            }
        });
    }

    /**
     * Ignores an unchanged value. Otherwise it tracks a label (1 title, 2 count, 3 user, and empty
     * for anything else, such as the -1 from dialog 77), persists NB_SORT_BY, and sets the filter
     * on the shown page before the remaining pages.
     */
    protected void setSortOrder(final int sortOrder) {
        if (sortOrder == this.sortOrder) {
            return;
        }
        String s;
        if (sortOrder == 1) {
            s = "sort_title";
        }
        else if (sortOrder == 2) {
            s = "sort_count";
        }
        else if (sortOrder == 3) {
            s = "sort_user";
        }
        else {
            s = "";
        }
        Tracker.trackEvent("notebook", "sort_notebook", s, 0L);
        this.sortOrder = sortOrder;
        this.appContext.getSharedPreferences("nb_pref", 0).edit().putInt("NB_SORT_BY", this.sortOrder).apply();
        final int count = this.pagerAdapter.getCount();
        final int currentItem = this.viewPager.getCurrentItem();
        if (currentItem >= 0) {
            final NotebookListPageFragment fragmentAt = this.pagerAdapter.getFragmentAt(currentItem);
            if (fragmentAt != null) {
                fragmentAt.setFilterType(this.sortOrder);
            }
        }
        for (int i = 0; i < count; ++i) {
            if (i != currentItem) {
                final NotebookListPageFragment fragmentAt2 = this.pagerAdapter.getFragmentAt(i);
                if (fragmentAt2 != null) {
                    fragmentAt2.setFilterType(this.sortOrder);
                }
            }
        }
    }

    @Override
    public boolean isActionModeActive() {
        return this.viewMode != 0;
    }

    /**
     * Redraws page 0 with refreshList, whichever page the pager shows.
     */
    protected void refreshCurrentPage() {
        if (this.viewPager != null && this.pagerAdapter != null && this.pagerAdapter.getCount() > 0) {
            final NotebookListPageFragment fragmentAt = this.pagerAdapter.getFragmentAt(0);
            if (fragmentAt != null) {
                fragmentAt.refreshList();
            }
        }
    }

    /**
     * Only re-reads whether notebook sharing is enabled; no page is reloaded.
     */
    public void refresh() {
        NotebookFragment.LOG.debug("refresh()", null);
        if (this.mActivity != null) {
            this.nbSharingEnabled = this.getAccount().getAccountInfo().isNotebookSharingEnabled();
            NotebookFragment.LOG.debug("refresh()mIsNBSharingEnabled=" + this.nbSharingEnabled, null);
        }
    }

    /**
     * Records a clone of the state as lastStack, with two exceptions. It skips a state that has no
     * guid and is not personal. It also skips a non-personal business or linked notebook whose
     * access level is REVOKED, NONE or NEVER. In search mode every page's list is then redrawn.
     */
    protected void updateStackSelection(final NotebookQueries.NotebookState notebookState) {
        if (notebookState.guid == null && !notebookState.isPersonal) {
            return;
        }
        if ((notebookState.isBusiness || notebookState.isLinked) && !notebookState.isPersonal) {
            final NotebookPrivilegeLevel accessLevel = notebookState.accessLevel;
            if (accessLevel == NotebookPrivilegeLevel.REVOKED || accessLevel == NotebookPrivilegeLevel.NONE || accessLevel == NotebookPrivilegeLevel.NEVER) {
                return;
            }
        }
        this.lastStack = notebookState.clone();
        if (this.searchMode) {
            for (int count = this.pagerAdapter.getCount(), i = 0; i < count; ++i) {
                final NotebookListPageFragment fragmentAt = this.pagerAdapter.getFragmentAt(i);
                if (fragmentAt != null) {
                    fragmentAt.refreshList();
                }
            }
        }
    }

    /**
     * Acts only in search mode. It records the notebook as lastStack, then switches to the first
     * page that can scroll to it. notebookNotFound tells callers whether no page could.
     */
    public void selectNotebookByGuid(final String guid) {
        if (this.searchMode) {
            final NotebookQueries.NotebookState notebookState = new NotebookQueries.NotebookState();
            notebookState.guid = guid;
            notebookState.isSelected = false;
            this.updateStackSelection(notebookState);
            for (int count = this.pagerAdapter.getCount(), i = 0; i < count; ++i) {
                final NotebookListPageFragment fragmentAt = this.pagerAdapter.getFragmentAt(i);
                if (fragmentAt != null && fragmentAt.scrollToNotebook(guid)) {
                    this.viewPager.setCurrentItem(i);
                    this.notebookNotFound = false;
                    return;
                }
            }
            this.notebookNotFound = true;
        }
    }

    /**
     * Tries to open the named notebook on page 0 and retries every 500 ms while n is below 3.
     * Starting at 0 this gives four attempts, at n = 0, 1, 2 and 3, before the warning. runnable
     * runs exactly once, either on success or after the last failure.
     */
    public void autoOpenNotebook(final String s, final int n, @Nullable final Runnable runnable) {
        if (this.pagerAdapter != null) {
            final NotebookListPageFragment fragmentAt = this.pagerAdapter.getFragmentAt(0);
            if (fragmentAt != null) {
                final NotebookQueries.NotebookState notebookState = new NotebookQueries.NotebookState();
                notebookState.name = s;
                if (fragmentAt.populateNotebookFromCursor(notebookState, true)) {
                    NotebookFragment.LOG.debug("autoOpenNotebookWithName - success auto-opening notebook", null);
                    if (runnable != null) {
                        runnable.run();
                    }
                    return;
                }
            }
        }
        if (n < 3) {
            final int n2 = n + 1;
            HandlerUtil.postDelayed(500L, true, new Runnable() {
                @Override
                public void run() {
                    NotebookFragment.this.autoOpenNotebook(s, n2, runnable);
                }
            });
            return;
        }
        NotebookFragment.LOG.warn("autoOpenNotebookWithName - failed to open notebook after multiple attempts", null);
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Returns true when it handled the broadcast. Nothing is handled after exit, before the first
     * init, or during a selection mode.
     */
    @Override
    public boolean handleSyncEvent(final Context context, final Intent intent) {
        if (this.mbIsExited || this.pagerAdapter == null) {
            return false;
        }
        if (this.isActionModeActive()) {
            return false;
        }
        final String action = intent.getAction();
        // A local new-notebook broadcast fills in the guid of the notebook waiting to open. This
        // happens only when no guid is set yet, a name is waiting, and the broadcast's name
        // matches, which setPendingGuid checks. The check and the set take the opener's lock
        // separately.
        if ("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED".equals(action) && intent.getBooleanExtra("EXTRA_IS_NEW_NOTEBOOK", false)) {
            final PendingNotebookOpener opener = this.pendingOpener;
            boolean b;
            synchronized (opener) {
                b = !opener.hasPending() && opener.pendingStack.name != null;
            }
            if (b) {
                final String stringExtra = intent.getStringExtra("name");
                final String stringExtra2 = intent.getStringExtra("guid");
                if (stringExtra != null && stringExtra2 != null) {
                    this.pendingOpener.setPendingGuid(stringExtra, stringExtra2);
                }
            }
        }
        // Data-change broadcasts refresh after 250 ms when lifecycleState is at least 2 and the
        // fragment is visible. Otherwise pendingRefresh defers the refresh to onResume. Either way
        // the broadcast counts as handled.
        if ("com.obnevio.action.CHUNK_DONE".equals(action) || "com.obnevio.action.NOTE_DELETED".equals(action) || "com.obnevio.action.NOTE_UPLOADED".equals(action) || "com.obnevio.action.NOTEBOOK_LOCAL_UPDATED".equals(action) || "com.obnevio.action.NOTEBOOK_LOCAL_DELETED".equals(action) || "com.obnevio.action.NOTEBOOK_UPDATED".equals(action) || "com.obnevio.action.NOTEBOOK_UPLOADED".equals(action)) {
            if (this.lifecycleState >= 2 && this.isVisible()) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotebookFragment.this.showBusinessSetupIfNeeded();
                        NotebookFragment.this.refreshFragments();
                    }
                }, 250L);
            }
            else {
                this.pendingRefresh = true;
            }
            return true;
        }
        if (this.isSyncCompletionIntent(intent)) {
            this.onSyncFinished(intent.getStringExtra("message"));
            return true;
        }
        return false;
    }

    /**
     * Every action handled in handleSyncEvent must be registered here, or its broadcast never
     * arrives.
     */
    @Override
    public void configureSyncIntentFilter(@NonNull final IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.action.CHUNK_DONE");
        intentFilter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED");
        intentFilter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
        intentFilter.addAction("com.obnevio.action.NOTEBOOK_UPDATED");
        intentFilter.addAction("com.obnevio.action.NOTEBOOK_UPLOADED");
        intentFilter.addAction("com.obnevio.action.LOGOUT_DONE.V2");
        intentFilter.addAction("com.obnevio.action.NOTE_DELETED");
        intentFilter.addAction("com.obnevio.action.NOTE_UPLOADED");
        intentFilter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE");
        intentFilter.addAction("com.obnevio.action.THREAD_STATE_UPDATED");
        this.addSyncActions(intentFilter);
        // The same filter is also given to the activity when one is attached.
        if (this.isAttachedToActivity()) {
            this.mActivity.setSyncIntentFilter(intentFilter);
        }
    }

    /**
     * Marks one notebook as subscribed at the given level. The count rises only for a notebook not
     * already in subscriptionModes. Setting a to NOTIFICATION and then to EMAIL_AND_NOTIFICATION
     * raises the count by 1, not 2. The menu items and title follow, so an attached activity is
     * required.
     */
    void setSubscriptionMode(final String s, @NonNull final NotificationLevel reminderMode) {
        final boolean containsKey = this.subscriptionModes.containsKey(s);
        this.subscriptionModes.putInt(s, reminderMode.getValue());
        this.subscriptionNone.remove(s);
        if (!containsKey) {
            ++this.reminderSubscriptionCount;
        }
        if (this.selectAllItem != null) {
            this.selectAllItem.setEnabled(!this.subscriptionNone.isEmpty());
        }
        if (this.deselectAllItem != null) {
            this.deselectAllItem.setEnabled(true);
        }
        this.mActivity.setActionModeTitle(this.getToolbarTitle());
    }

    /**
     * Returns null for an untouched notebook or for a stored value with no matching level. Returns
     * NONE for any key in subscriptionNone, whatever value is stored there.
     */
    @Nullable
    NotificationLevel getSubscriptionMode(final String s) {
        if (this.subscriptionModes.containsKey(s)) {
            return NotificationLevel.Companion.fromValue(this.subscriptionModes.getInt(s));
        }
        if (this.subscriptionNone.containsKey(s)) {
            return NotificationLevel.NONE;
        }
        return null;
    }

    /**
     * Opens DefaultBusinessNotebookActivity only while the flag is clear. It also requires
     * isCustomBackHandled to be true, the account not to be a public share account, no default
     * business notebook to be set, the test preference not to suppress it, and the user to be a
     * business user. Returns true only when it opened the screen.
     */
    protected boolean showBusinessSetupIfNeeded() {
        if (!this.businessSetupPending && this.isAttachedToActivity()) {
            if (!this.isCustomBackHandled()) {
                return false;
            }
            if (this.getAccount().isPublicShareAccount()) {
                return false;
            }
            if (this.getAccount().getAccountInfo().getDefaultBusinessNotebookGuid() == null && !AppPrefs.TestPrefs.neverShowDefaultBusinessNotebookDialog.getValue() && this.getAccount().getAccountInfo().isBusinessUser()) {
                this.startIntentForResult(new Intent(this.mActivity, DefaultBusinessNotebookActivity.class), -1);
                this.businessSetupPending = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Does not assign selectedStack. It passes a copy to updateStackSelection, which copies it
     * again into lastStack.
     */
    public void setSelectedStack(final NotebookQueries.NotebookState notebookState) {
        this.updateStackSelection(notebookState.clone());
    }

    public boolean isNotebookNotFound() {
        return this.notebookNotFound;
    }

    /**
     * The note-type controller gets the key first. Otherwise the back key (code 4) is consumed
     * when collapseSearch on page 0's search bar reports true.
     */
    @Override
    public boolean handleKeyDown(final int n, final KeyEvent keyEvent) {
        if (this.skittlesView != null && this.skittlesView.onKeyDown(n, keyEvent)) {
            return true;
        }
        if (this.pagerAdapter != null) {
            final NotebookListPageFragment fragmentAt = this.pagerAdapter.getFragmentAt(0);
            if (fragmentAt != null && n == 4) {
                final ToolbarSearchController searchBar = fragmentAt.searchBar;
                if (searchBar != null && searchBar.collapseSearch()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns whether the account is expired. Several choices here follow it, including the
     * business tab in init and the controller's business mode.
     */
    public boolean isCustomBackHandled() {
        return this.getAccount().isExpired();
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    /**
     * The header view is created the first time it is needed in a selection mode and reused
     * afterwards.
     */
    @Override
    @Deprecated
    public View getSecondaryToolbarView() {
        if (this.isActionModeActive()) {
            if (this.headerTextView == null) {
                (this.headerTextView = new TextView(this.mActivity)).setId(R.id.hdr_text);
                this.headerTextView.setBackgroundResource(0);
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                this.headerTextView.setLayoutParams(params);
            }
            return this.headerTextView;
        }
        return null;
    }

    /**
     * search mode controls getLastStack, updateStackSelection and selectNotebookByGuid. The
     * sharing setting is re-read at the same time.
     */
    public void onFocusChanged(final boolean searchMode) {
        this.searchMode = searchMode;
        this.refresh();
    }

    @Override
    public boolean isMessageThreadList() {
        return true;
    }

    @Override
    public void onScrollStateChanged(final AbsListView absListView, final int n) {
    }

    /**
     * Every list scroll recomputes the spinner target, since getProgressEndOffset depends on the
     * page height.
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        this.updateRefreshOffset();
    }

    public void updateRefreshOffset() {
        final SwipeRefreshLayout layout = this.swipeRefreshLayout;
        if (layout != null) {
            layout.setProgressViewEndTarget(true, this.getProgressEndOffset());
        }
    }

    public int getTabIndex() {
        return 0;
    }

    /**
     * Shows the dialog only when lifecycleState is exactly 2 and reports whether it did. At any
     * other state the request is dropped, not queued.
     */
    protected boolean showDialogSafely(final int id) {
        if (this.lifecycleState == 2) {
            this.betterShowDialog(id);
            return true;
        }
        return false;
    }

    /**
     * Steps are cached in helpStateMap. Only CREATE_NOTEBOOKS builds a step, and that step removes
     * itself from the map on dismiss so a later call builds a fresh one. Any other id stores null
     * in the map and returns null.
     */
    @Override
    public Tutorial.TutorialStep loadTutorialStep(final Tutorial.TutorialStepId stepId, final Bundle bundle) {
        final Activity activity = this.mActivity;
        if (activity == null) {
            NotebookFragment.LOG.warn("loadTutorialStep mActivity is null!", null);
            return null;
        }
        Tutorial.TutorialStep step = this.helpStateMap.get(stepId);
        if (step != null) {
            return step;
        }
        switch (stepId) {
            case CREATE_NOTEBOOKS:
                step = new Tutorial.TutorialStep(stepId, activity.getString(R.string.tutorial_create_notebooks_title), activity.getString(R.string.tutorial_create_notebooks_msg)) {
                    @Override
                    public void dismiss() {
                        super.dismiss();
                        NotebookFragment.this.helpStateMap.remove(stepId);
                    }

                    @Override
                    public void onVisibilityChanged(final boolean visible) {
                    }

                    @Override
                    public void onAdvance() {
                    }
                };
                break;
            default:
                break;
        }
        this.helpStateMap.put(stepId, step);
        return step;
    }

    /**
     * Reads the stored string once per fragment instance. onDestroy writes each name followed by
     * the separator, and String.split drops the trailing empty piece, so A and B stored as
     * "A,;,B,;," split back to [A, B].
     */
    void loadExpandedStacks() {
        if (this.expandedStacksLoaded) {
            return;
        }
        final String stored = this.getAccount().getAccountInfo().getExpandedStacks();
        if (!TextUtils.isEmpty(stored)) {
            // stacks are stored joined with ",;,"
            final String[] stacks = stored.split(",;,");
            Collections.addAll(this.expandedStacks, stacks);
        }
        this.expandedStacksLoaded = true;
    }

    /**
     * Moves a notebook from subscriptionModes to subscriptionNone, keeping its old level value, or
     * NONE's value if it had none. Every call lowers the count by one. Select-all is re-enabled,
     * and deselect-all stays enabled only while subscriptions remain.
     */
    void unsubscribeNotebook(final String guid) {
        final int mode = this.subscriptionModes.getInt(guid, NotificationLevel.NONE.getValue());
        this.subscriptionModes.remove(guid);
        this.subscriptionNone.putInt(guid, mode);
        --this.reminderSubscriptionCount;
        if (this.selectAllItem != null) {
            this.selectAllItem.setEnabled(true);
        }
        if (this.deselectAllItem != null) {
            this.deselectAllItem.setEnabled(!this.subscriptionModes.isEmpty());
        }
        this.mActivity.setActionModeTitle(this.getToolbarTitle());
    }

    /**
     * An exception from init, such as a view pager that does not yet exist, is logged rather than
     * thrown.
     */
    @Override
    public void onActiveAccountChanged(@NonNull final Account2 account) {
        try {
            this.init();
        }
        catch (Exception ex) {
            NotebookFragment.LOG.error("onViewCreated/call - exception thrown calling init: ", ex);
        }
    }

    /**
     * Restarts a selection mode restored from saved state. Offline mode reuses the saved upsell
     * request code, and reminder mode passes 0.
     */
    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        final int mode = this.viewMode;
        if (mode != 0) {
            if (mode == 1) {
                this.startSelectionMode(true, this.defaultRequestCode);
            }
            else {
                this.startSelectionMode(false, 0);
            }
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Also forwards the change to the controller and redraws page 0.
     */
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        final SkittlesController skittlesView = this.skittlesView;
        if (skittlesView != null) {
            skittlesView.onConfigurationChanged(configuration);
        }
        this.refreshCurrentPage();
    }

    /**
     * Runs the fragment's resolved visitor before super.onCreate, then reads the selection
     * arguments (getArguments must be non-null) and builds the submit helper. With saved state it
     * restores each field that onSaveInstanceState wrote. Bundles that were not saved because they
     * were empty come back as new empty Bundles, and missing ints come back as 0.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        ComponentResolver.INSTANCE.getFromFragment(this, NotebookFragmentVisitor.class).visit(this);
        this.appContext = Evernote.getAppContext();
        super.onCreate(bundle);
        final ArrayList<String> stringArrayList = this.getArguments().getStringArrayList("extra_select_item");
        this.selectAllFlag = this.getArguments().getBoolean("extra_select_item_all");
        this.selectedNames = stringArrayList;
        if (stringArrayList == null) {
            this.selectedNames = new ArrayList<>();
        }
        final BetterFragmentActivity activity = this.mActivity;
        if (activity instanceof SkittlesHost) {
            this.skittlesHost = (SkittlesHost) activity;
        }
        this.dialogHelper = new NotebookSubmitHelper(this, this.getAccount());
        if (bundle != null) {
            final Bundle lastStackBundle = bundle.getBundle("s23");
            if (lastStackBundle != null) {
                this.lastStack = NotebookQueries.NotebookState.fromBundle(lastStackBundle);
            }
            this.pendingRefresh = bundle.getBoolean("s21", false);
            this.viewMode = bundle.getInt("s9", 0);
            this.filterName = bundle.getString("s6");
            final Intent savedIntent = (Intent) bundle.getParcelable("s5");
            this.pendingIntent2 = savedIntent;
            // A saved link intent with data restarts the NotebookFragment$45 task, which
            // setPendingIntent first started.
            if (savedIntent != null && savedIntent.getData() != null) {
                final Uri data = this.pendingIntent2.getData();
                new NotebookFragment$45(this).execute(new Uri[] { data });
            }
            final Bundle stackBundle = bundle.getBundle("s3");
            if (stackBundle != null) {
                this.selectedStack = NotebookQueries.NotebookState.fromBundle(stackBundle);
            }
            bundle.getString("s4");
            final Bundle bundle3 = bundle.getBundle("s8");
            this.offlineOn = bundle3 == null ? new Bundle() : bundle3;
            final Bundle bundle4 = bundle.getBundle("s7");
            this.offlineLinkedOn = bundle4 == null ? new Bundle() : bundle4;
            final Bundle bundle5 = bundle.getBundle("s12");
            this.offlineOff = bundle5 == null ? new Bundle() : bundle5;
            final Bundle bundle6 = bundle.getBundle("s11");
            this.offlineLinkedOff = bundle6 == null ? new Bundle() : bundle6;
            final Bundle bundle7 = bundle.getBundle("s10");
            this.subscriptionModes = bundle7 == null ? new Bundle() : bundle7;
            final Bundle bundle8 = bundle.getBundle("s13");
            this.subscriptionNone = bundle8 == null ? new Bundle() : bundle8;
            final Bundle bundle9 = bundle.getBundle("s18");
            this.offlineSelectedOn = bundle9 == null ? new Bundle() : bundle9;
            final Bundle bundle10 = bundle.getBundle("s19");
            this.offlineSelectedOff = bundle10 == null ? new Bundle() : bundle10;
            final Bundle bundle11 = bundle.getBundle("s20");
            this.pendingMisc = bundle11 == null ? new Bundle() : bundle11;
            final Bundle bundle12 = bundle.getBundle("s17");
            this.syncTimes = bundle12 == null ? new Bundle() : bundle12;
            this.offlineNotebookCount = bundle.getInt("s14");
            this.reminderSubscriptionCount = bundle.getInt("s15");
            this.initialSyncDone = bundle.getBoolean("s16");
            this.searchMode = bundle.getBoolean("s24", false);
            this.businessSetupPending = bundle.getBoolean("s25", false);
            this.isFirstLoad = bundle.getBoolean("s26");
            this.defaultRequestCode = bundle.getInt("s27");
        }
    }

    /**
     * Builds the numbered dialogs, several of which read selectedStack when they are built. Some
     * return null when their condition is missing, such as 89 without a link in progress, 90
     * without an invitation and 92 without a message. Ids not handled here, and 99 without a
     * selection, go to the superclass.
     */
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(final int id) {
        int checkedItem = 2;
        Dialog dialog = null;
        switch (id) {
            // Maps sortOrder to the checked row: 1 gives 0, 2 gives 1, 3 keeps the starting 2, and
            // anything else gives 0. A click maps back: row 0 gives 1, 1 gives 2, 2 gives 3, and
            // any other row gives -1.
            case 77: {
                final int currentSort = this.sortOrder;
                if (currentSort != 1) {
                    if (currentSort == 2) {
                        checkedItem = 1;
                    }
                    else if (currentSort != 3) {
                        checkedItem = 0;
                    }
                }
                else {
                    checkedItem = 0;
                }
                return DialogFactory.createPaddedEnAlertDialogBuilder(this.mActivity).setTitle(R.string.sort_notebooks_by)
                        .setSingleChoiceItems(R.array.linked_notebooks_sort_by, checkedItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                int order = 2;
                                if (which != 0) {
                                    if (which != 1) {
                                        order = which != 2 ? -1 : 3;
                                    }
                                }
                                else {
                                    order = 1;
                                }
                                NotebookFragment.this.setSortOrder(order);
                                NotebookFragment.this.betterRemoveDialog(77);
                            }
                        }).create();
            }
            case 78:
                return this.dialogHelper.createNotebookDialog(false, this.selectedStack, null);
            case 79:
                return this.buildStackDialog(false);
            // Merge confirmation, shown when the new name already belongs to a stack. OK enqueues
            // SAVE_STACK from the stack captured at build time to newStackName.
            case 80: {
                final NotebookQueries.NotebookState stack = this.selectedStack;
                return DialogFactory.createPaddedEnAlertDialogBuilder(this.mActivity).setMessage(R.string.merge_stack_msg)
                        .setTitle(R.string.merge_stack_title)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                dialogInterface.dismiss();
                                final Intent intent = new Intent("com.obnevio.action.SAVE_STACK");
                                AccountUtils.accountManager().attachAccount(intent, NotebookFragment.this.getAccount());
                                intent.putExtra("old_stack", stack.stack);
                                intent.putExtra("new_stack", NotebookFragment.this.newStackName);
                                EvernoteService.enqueue(intent);
                                NotebookFragment.this.betterRemoveDialog(79);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                            }
                        }).create();
            }
            case 81:
                return this.dialogHelper.createNotebookDialog(true, this.selectedStack, new NewNotebookListener(this));
            case 82:
                return this.buildStackDialog(true);
            // Stack picker that lists business or personal stack names without the notebook's
            // current stack. It returns no dialog when there are no names. If loading throws, the
            // dialog is built with no items.
            case 83:
                if (this.selectedStack != null) {
                    final ENAlertDialogBuilder builder = DialogFactory.createPaddedEnAlertDialogBuilder(this.mActivity);
                    builder.setTitle(R.string.select_stack);
                    try {
                        List list;
                        if (this.selectedStack.isBusiness) {
                            list = this.getAccount().getNoteStoreProvider().getStackNamesForBusiness();
                        }
                        else {
                            list = NotebookStacksKtKt.loadStackNames();
                        }
                        if (list == null || list.isEmpty()) {
                            return dialog;
                        }
                        final NotebookQueries.NotebookState stack = this.selectedStack;
                        if (stack.stack != null) {
                            list.remove(stack.stack);
                        }
                        final String[] stacks = (String[]) list.toArray(new String[list.size()]);
                        // A tap goes to SaveNotebookStackListener with the same array the dialog
                        // lists.
                        builder.setItems(stacks, new SaveNotebookStackListener(this, stacks));
                    }
                    catch (Exception ex) {
                        // the dialog is still shown without stack items
                    }
                    dialog = builder.create();
                    // The choices are read when the dialog is built, so it is dropped on dismiss and
                    // built again, with the stacks of that time, on the next request.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialogInterface) {
                            NotebookFragment.this.betterRemoveDialog(83);
                        }
                    });
                }
                return dialog;
            case 85:
                return DialogFactory.createPaddedEnAlertDialogBuilder(this.mActivity).setTitle(R.string.max_notebooks_title)
                        .setMessage(R.string.max_notebooks_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                dialogInterface.dismiss();
                            }
                        }).create();
            // Sync settings for a linked notebook. The radio button starts from accessLevel: NONE
            // or NEVER, META, or ALL. OK acts only when the checked button differs from the
            // starting one, and every button closes the dialog.
            case 87: {
                if (this.selectedStack == null) {
                    return null;
                }
                final String title = this.mActivity.getString(R.string.sync_preference_title);
                final ENAlertDialogBuilder builder = DialogFactory.createPaddedEnAlertDialogBuilder(this.mActivity);
                final View view = this.mActivity.getLayoutInflater().inflate(R.layout.sync_preferences_dialog, null);
                final RadioButton offlineButton = (RadioButton) view.findViewById(R.id.offline);
                offlineButton.setVisibility(0);
                view.findViewById(R.id.dont_sync).setVisibility(8);
                switch (this.selectedStack.accessLevel) {
                    case NONE:
                    case NEVER:
                        ((RadioButton) view.findViewById(R.id.dont_sync)).setChecked(true);
                        break;
                    case META:
                        ((RadioButton) view.findViewById(R.id.sync)).setChecked(true);
                        break;
                    case ALL:
                        offlineButton.setChecked(true);
                        break;
                    default:
                        break;
                }
                final RadioGroup selectionGroup = (RadioGroup) view.findViewById(R.id.selection_group);
                final int initialChecked = selectionGroup.getCheckedRadioButtonId();
                builder.setTitle(String.format(title, this.selectedStack.name));
                builder.setView(view);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        final int checkedRadioButtonId = selectionGroup.getCheckedRadioButtonId();
                        // Choices map to levels: dont_sync gives NEVER, offline gives ALL and sync
                        // gives META. Offline without the feature closes the dialog and shows the
                        // upsell with code 104 instead.
                        if (initialChecked != checkedRadioButtonId) {
                            NotebookPrivilegeLevel level = NotebookPrivilegeLevel.NONE;
                            if (checkedRadioButtonId != R.id.dont_sync) {
                                if (checkedRadioButtonId != R.id.offline) {
                                    if (checkedRadioButtonId == R.id.sync) {
                                        NotebookFragment.LOG.info("Sync Chosen", null);
                                        level = NotebookPrivilegeLevel.META;
                                    }
                                }
                                else {
                                    NotebookFragment.LOG.info("Offline Chosen", null);
                                    if (!AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OFFLINE_NOTEBOOK, NotebookFragment.this.getAccount())) {
                                        NotebookFragment.this.betterRemoveDialog(87);
                                        final NotebookUtil provider = NotebookFragment.this.getAccount().getNoteStoreProvider();
                                        final NotebookFragment fragment = NotebookFragment.this;
                                        provider.showOfflineUpsell(fragment.mActivity, fragment, 104, NotebookFragment.LOG, fragment.selectedStack.guid);
                                        return;
                                    }
                                    Tracker.trackEvent("notebook", "set_offline", "notebook_option_business", null);
                                    level = NotebookPrivilegeLevel.ALL;
                                }
                            }
                            else {
                                NotebookFragment.LOG.info("Don't Sync Chosen", null);
                                level = NotebookPrivilegeLevel.NEVER;
                            }
                            // accessLevel changes before the provider calls and is set back to its
                            // old value if they throw, so a failure leaves the old level in
                            // memory.
                            final NotebookQueries.NotebookState stack = NotebookFragment.this.selectedStack;
                            final NotebookPrivilegeLevel previous = stack.accessLevel;
                            stack.accessLevel = level;
                            Tracker.trackEvent("internal_android_context", "NotebookFragment", "setSyncMode", level.getValue());
                            try {
                                final boolean offline = level == NotebookPrivilegeLevel.ALL;
                                NotebookFragment.this.getAccount().getNoteStoreProvider().setNotebookOffline(NotebookFragment.this.selectedStack.guid, true, offline);
                                final ContentValues values = new ContentValues();
                                values.put("sync_mode", Integer.valueOf(level.getValue()));
                                NotebookFragment.this.getAccount().getTimeProvider()
                                        .update(ProviderContract.LinkedNotebooks.CONTENT_URI, values, "guid=?", new String[] { NotebookFragment.this.selectedStack.guid });
                                NotebookFragment.this.refreshFragments();
                            }
                            catch (Exception ex) {
                                NotebookFragment.this.selectedStack.accessLevel = previous;
                                NotebookFragment.LOG.error("error when updating linked notebook: " + ex, null);
                            }
                        }
                        NotebookFragment.this.betterRemoveDialog(87);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        NotebookFragment.this.betterRemoveDialog(87);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        NotebookFragment.this.betterRemoveDialog(87);
                    }
                });
                return builder.create();
            }
            case 88:
                return DialogFactory.createPaddedEnAlertDialogBuilder(this.mActivity).setTitle(R.string.access_revoked_title)
                        .setMessage(R.string.access_revoked_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                NotebookFragment.this.betterRemoveDialog(88);
                            }
                        }).create();
            case 89: {
                if (!this.linkingNotebook) {
                    return null;
                }
                final ProgressDialog progress = new ProgressDialog(this.mActivity);
                progress.setMessage(this.mActivity.getString(R.string.linking_notebook_get_info_progress));
                progress.setIndeterminate(true);
                return progress;
            }
            // Built empty here. onPrepareDialog fills in the text and buttons each time it shows.
            case 90: {
                if (this.pendingInvitation == null) {
                    return null;
                }
                final View view = this.mActivity.getLayoutInflater().inflate(R.layout.join_notebook_dialog, null);
                SvgImageCache.setImage((ImageView) view.findViewById(R.id.join_nb_icon), R.raw.nb_invitation, this.mActivity);
                final Dialog joinDialog = new Dialog(this.mActivity);
                joinDialog.requestWindowFeature(1);
                joinDialog.setContentView(view);
                return joinDialog;
            }
            case 91: {
                final ProgressDialog progress = new ProgressDialog(this.mActivity);
                progress.setMessage(this.mActivity.getString(R.string.linking_notebook_progress));
                progress.setIndeterminate(true);
                return progress;
            }
            // pendingIntent2 is cleared whenever the error dialog is built or prepared, which ends
            // the link attempt. An empty message yields no dialog.
            case 92:
                this.pendingIntent2 = null;
                if (TextUtils.isEmpty(this.linkErrorMessage)) {
                    return null;
                }
                return DialogFactory.createPaddedEnAlertDialogBuilder(this.mActivity).setTitle(R.string.error).setMessage(this.linkErrorMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                NotebookFragment.this.betterRemoveDialog(92);
                            }
                        }).create();
            // Unlink confirmation, only for linked or business notebooks. The click re-reads
            // selectedStack and checks it again. An empty guid shows error 92 instead of starting
            // NotebookFragment$47.
            case 93: {
                final NotebookQueries.NotebookState stack = this.selectedStack;
                if (stack != null && (stack.isLinked || stack.isBusiness)) {
                    return DialogFactory.createPaddedEnAlertDialogBuilder(this.mActivity).setTitle(R.string.unlink_notebook_title)
                            .setMessage(String.format(this.mActivity.getString(R.string.unlink_notebook_confirmation), this.selectedStack.name))
                            .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int which) {
                                    final NotebookFragment fragment = NotebookFragment.this;
                                    final NotebookQueries.NotebookState selected = fragment.selectedStack;
                                    if (selected != null && (selected.isLinked || selected.isBusiness)) {
                                        final String guid = selected.guid;
                                        NotebookFragment.LOG.debug("unlinkNotebook linkedNotebook=" + guid + " from NotebookFragment " + fragment.hashCode(), null);
                                        if (TextUtils.isEmpty(guid)) {
                                            fragment.linkErrorMessage = fragment.mActivity.getString(R.string.unlinking_notebook_error);
                                            fragment.showDialogSafely(92);
                                        }
                                        else {
                                            new NotebookFragment$47(fragment).execute(new String[] { guid });
                                        }
                                    }
                                    NotebookFragment.this.betterRemoveDialog(93);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int which) {
                                    NotebookFragment.this.betterRemoveDialog(93);
                                }
                            }).create();
                }
                return null;
            }
            case 95:
                return DialogFactory.createPaddedEnAlertDialogBuilder(this.mActivity).setTitle(R.string.shortcuts_too_many_title)
                        .setMessage(R.string.shortcuts_too_many_description)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                NotebookFragment.this.betterRemoveDialog(95);
                            }
                        }).create();
            // Opened by select-all in reminder mode when only shared or business notebooks exist.
            // Yes runs the ShareRecipientsCallback task behind the shared progress dialog.
            case 96:
                return DialogFactory.createPaddedEnAlertDialogBuilder(this.mActivity).setTitle(R.string.business_reminders)
                        .setMessage(R.string.business_reminders_desc)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                final NotebookFragment fragment = NotebookFragment.this;
                                final GenericAsyncTask task = new GenericAsyncTask<>(new ShareRecipientsCallback(fragment));
                                if (fragment.progressDialog == null) {
                                    fragment.progressDialog = new ProgressDialog(fragment.mActivity);
                                }
                                fragment.progressDialog.setMessage(fragment.mActivity.getResources().getString(R.string.please_wait));
                                fragment.progressDialog.show();
                                task.execute(null);
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                dialogInterface.dismiss();
                            }
                        }).create();
            // Delete confirmation for the selected notebook, built by the note store provider.
            case 99:
                if (this.selectedStack != null) {
                    final NotebookUtil provider = this.getAccount().getNoteStoreProvider();
                    final NotebookQueries.NotebookState stack = this.selectedStack;
                    return provider.createDeleteNotebookDialog(stack.guid, stack.name, this, this.mActivity);
                }
                break;
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Reads both sort orders from nb_pref before building pages: title by default, with the
     * offline order defaulting to that. With saved state, init runs directly. On a first launch
     * the stored intent is replayed through setPendingIntent, which calls init now that the pager
     * exists. Without an activity, only the toolbar and swipe layout are set up.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup group, final Bundle bundle) {
        super.onCreateView(inflater, group, bundle);
        final ViewGroup root = (ViewGroup) LayoutInflater.from(this.mActivity).inflate(R.layout.notebook_list_layout_v6, group, false);
        this.notebookToolbar = (Toolbar) root.findViewById(R.id.toolbar_notebook);
        this.setupSwipeRefresh((SwipeRefreshLayout) root.findViewById(R.id.pull_to_refresh_container), this);
        if (this.mActivity == null) {
            return root;
        }
        this.viewPager = (CustomViewPager) root.findViewById(R.id.notebook_view_pager);
        final int sort = this.sortOrder = this.appContext.getSharedPreferences("nb_pref", 0).getInt("NB_SORT_BY", 1);
        this.offlineSortOrder = this.appContext.getSharedPreferences("nb_pref", 0).getInt("PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY", sort);
        final SkittlesHost skittlesHost = this.skittlesHost;
        // The controller restores its own state from the same bundle.
        if (skittlesHost != null && skittlesHost.getSkittlesController(this) != null) {
            (this.skittlesView = this.skittlesHost.getSkittlesController(this)).restoreState(bundle);
        }
        if (bundle != null) {
            this.init();
        }
        else {
            final Intent pendingIntent = this.pendingIntent;
            if (pendingIntent != null) {
                this.setPendingIntent(pendingIntent);
            }
        }
        this.showBusinessSetupIfNeeded();
        this.searchEdit = (EditText) root.findViewById(R.id.notebook_list_search);
        this.searchCancelIcon = (ImageView) root.findViewById(R.id.notebook_list_search_cancel);
        this.searchContainer = root.findViewById(R.id.notebook_ll_search);
        (this.cancelView = root.findViewById(R.id.notebook_cancel)).setOnClickListener(new RefreshClickListener(this));
        ((EditText) root.findViewById(R.id.notebook_list_search_fix)).requestFocus();
        return root;
    }

    /**
     * Resumes sync and saves expanded stacks only while logged in. The progress dialog is
     * dismissed in every case.
     */
    @Override
    public void onDestroy() {
        NotebookFragment.LOG.debug("onDestroy() - start : " + this.hashCode(), null);
        if (AccountUtils.accountManager().isLoggedIn()) {
            SyncService.setSyncPaused(false);
            final Iterator<String> iterator = this.expandedStacks.iterator();
            final StringBuilder builder = new StringBuilder();
            while (iterator.hasNext()) {
                builder.append(iterator.next());
                builder.append(",;,");
            }
            this.getAccount().getAccountInfo().setExpandedStacks(builder.toString().trim());
        }
        final ProgressDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * actionModeShown is cleared before the action mode is dismissed. If that dismissal reaches
     * finishSelection, the flush block is skipped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.actionModeShown = false;
        this.mActivity.dismissActionMode();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Handles both the toolbar menu and the action menu, since both action-mode callbacks forward
     * their clicks here.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.deselect_all: {
                final MenuItem selectAll = this.selectAllItem;
                if (selectAll != null) {
                    selectAll.setEnabled(true);
                }
                final MenuItem deselectAll = this.deselectAllItem;
                if (deselectAll != null) {
                    deselectAll.setEnabled(false);
                }
                this.selectAllItems(false);
                return true;
            }
            // Offline selection from the menu uses upsell request code 102.
            case R.id.nb_multiselect:
                this.startSelectionMode(true, 102);
                return true;
            case R.id.nb_reminder_notifications:
                Tracker.trackEvent("internal_android_option", "NotebookFragment", "reminderSubscriptions", 0L);
                this.startSelectionMode(false, 0);
                return true;
            case R.id.new_notebook:
                Tracker.trackEvent("internal_android_option", "NotebookFragment", "newNotebook", 0L);
                // Dialog 81 opens only when there is no adapter or canSubmit(true, true) returns
                // false.
                if (this.pagerAdapter == null || !this.dialogHelper.canSubmit(true, true)) {
                    this.betterShowDialog(81);
                }
                return true;
            case R.id.new_search:
                this.showSearch(true);
                return true;
            case R.id.offline_sort_off:
            // Turning the offline sort on sets order 5, and turning it off copies sortOrder.
            // Either way the pages reload without children.
            case R.id.offline_sort_on: {
                final boolean sortOn = item.getItemId() == R.id.offline_sort_on;
                this.offlineSortOrder = sortOn ? 5 : this.sortOrder;
                this.applySortToPages(sortOn, false, null);
                return true;
            }
            case R.id.search:
                this.openSearch();
                return true;
            case R.id.select_all: {
                // In reminder mode with isCustomBackHandled true, select-all asks first through
                // dialog 96 when pages hold shared or business notebooks but no personal ones.
                // Example: shared 2, business 1 and personal 0 give 3 and 0, so the dialog opens
                // and nothing is selected yet.
                if (this.viewMode == 2) {
                    boolean onlyLinked = false;
                    if (this.pagerAdapter != null && this.viewPager != null && this.isCustomBackHandled()) {
                        final int count = this.pagerAdapter.getCount();
                        int linkedCount = 0;
                        int ownedCount = 0;
                        for (int i = 0; i < count; ++i) {
                            final NotebookListPageFragment fragment = this.pagerAdapter.getFragmentAt(i);
                            if (fragment != null) {
                                final NotebookQueries.NotebookQueryResult counts = fragment.cursorResult;
                                if (counts != null) {
                                    linkedCount += counts.sharedCount + counts.businessCount;
                                    ownedCount += counts.personalCount;
                                }
                            }
                        }
                        onlyLinked = linkedCount > 0 && ownedCount == 0;
                    }
                    if (onlyLinked) {
                        this.betterShowDialog(96);
                        return true;
                    }
                }
                item.setEnabled(false);
                this.selectAllItems(true);
                final MenuItem selectAll = this.selectAllItem;
                if (selectAll != null) {
                    selectAll.setEnabled(false);
                }
                final MenuItem deselectAll = this.deselectAllItem;
                if (deselectAll != null) {
                    deselectAll.setEnabled(true);
                }
                return true;
            }
            case R.id.settings:
                this.startActivity(new Intent(this.mActivity, EvernotePreferenceActivity.class));
                return true;
            case R.id.sort_options:
                Tracker.trackEvent("internal_android_option", "NotebookFragment", "sort", 0L);
                this.betterShowDialog(77);
                return true;
            case R.id.sync:
                this.startManualSync();
                Tracker.trackEvent("internal_android_click", "NotebookFragment", "sync", 0L);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Refreshes dialogs 90, 92 and 93 from current state each time they show, and passes others to
     * the superclass. A null dialog is ignored.
     */
    @Override
    public void onPrepareDialog(final int id, final Dialog dialog) {
        if (dialog == null) {
            return;
        }
        if (id != 90) {
            if (id != 92) {
                if (id != 93) {
                    super.onPrepareDialog(id, dialog);
                }
                else {
                    final NotebookQueries.NotebookState stack = this.selectedStack;
                    if (stack != null && (stack.isLinked || stack.isBusiness)) {
                        ((TextView) dialog.findViewById(android.R.id.message))
                                .setText(String.format(this.mActivity.getString(R.string.unlink_notebook_confirmation), this.selectedStack.name));
                    }
                }
            }
            else {
                this.pendingIntent2 = null;
                final TextView view = (TextView) dialog.findViewById(android.R.id.message);
                if (view != null) {
                    view.setText(this.linkErrorMessage);
                }
            }
        }
        else {
            // onCreateDialog builds dialog 90 only when pendingInvitation is set. The inviter name
            // falls back to a generic user label when empty, and both the name and the share name
            // are HTML-escaped before going into the markup.
            Tracker.trackPageView("/joinSharedNotebook");
            final LinkedNotebookInfo invitation = this.pendingInvitation;
            final app.image.LinkedNotebook linkedNotebook = invitation.linkedNotebook;
            if (linkedNotebook != null) {
                final TextView view = (TextView) dialog.findViewById(R.id.desc);
                String username = this.joinUsername;
                if (username == null) {
                    username = linkedNotebook.getUsername();
                }
                final String displayName = TextUtils.isEmpty(username) ? this.mActivity.getResources().getString(R.string.evernote_user) : username;
                view.setText(Html.fromHtml("<font color=#898e90>"
                        + String.format(this.mActivity.getResources().getString(R.string.join_notebook_body), TextUtils.htmlEncode(displayName),
                        "</font><font color=#656565><b>" + TextUtils.htmlEncode(String.valueOf(linkedNotebook.getShareName())) + "</b></font><font color=#898e90>")
                        + "</font>"));
            }
            dialog.findViewById(R.id.ok).setOnClickListener(new NotebookFragment$AddToListClickListener(this, invitation));
            // Cancel clears the link action from the stored intent and the pending link, keeping
            // the activity open. Backing out instead finishes the activity.
            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    NotebookFragment.this.clearPendingAction("ACTION_LINK_NOTEBOOK");
                    Tracker.trackEvent("shared_notebook", "recipient", "cancel_adding", 0L);
                    final NotebookFragment fragment = NotebookFragment.this;
                    fragment.pendingIntent2 = null;
                    fragment.betterRemoveDialog(90);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialogInterface) {
                    Tracker.trackEvent("shared_notebook", "recipient", "cancel_adding", 0L);
                    final NotebookFragment fragment = NotebookFragment.this;
                    fragment.pendingIntent2 = null;
                    fragment.finishActivity();
                }
            });
        }
    }

    /**
     * Applies work deferred while paused: the sharing setting, a pending refresh from
     * handleSyncEvent, and the third-notebook upsell, dialog 84. The upsell is shown once and then
     * switched off and marked as seen. If the new-notebook dialog is open and the account is now
     * premium, its upgrade notice is hidden.
     */
    @Override
    public void onResume() {
        NotebookFragment.LOG.debug("onResume() " + this.hashCode(), null);
        super.onResume();
        this.nbSharingEnabled = this.getAccount().getAccountInfo().isNotebookSharingEnabled();
        NotebookFragment.LOG.debug("onResume()mIsNBSharingEnabled=" + this.nbSharingEnabled, null);
        this.updateToolbar();
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            this.refreshFragments();
        }
        final AppPrefs.BooleanPref showUpsell = AppPrefs.offlineNotebooksUpsellActivatedFor3rdNb;
        if (showUpsell.getValue()) {
            NotebookFragment.LOG.debug("onResume(): launching offline notebooks upsell, since the user has created his 3rd or more notebook", null);
            this.betterShowDialog(84);
            showUpsell.setValue(Boolean.FALSE);
            AppPrefs.offlineNotebooksUpsellSeen.setValue(Boolean.TRUE);
        }
        if (this.mActivity.isDialogShowing(81)) {
            try {
                final Dialog dialogById = this.mActivity.getDialogById(81);
                if (this.getAccount().getAccountInfo().isPremium()) {
                    dialogById.findViewById(R.id.upgrade_required_view).setVisibility(8);
                }
            }
            catch (Exception ex) {
                NotebookFragment.LOG.error("onResume - exception thrown when updating notebook dialog views: ", ex);
            }
        }
    }

    /**
     * Writes state under the keys onCreate reads. Empty Bundles, zero counts, a false
     * initialSyncDone and viewMode 0 are left out, because onCreate's defaults restore the same
     * values. Search, business setup, first-load and request code are always written.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        if (this.lastStack != null) {
            final Bundle stackBundle = new Bundle();
            this.lastStack.writeTo(stackBundle);
            bundle.putBundle("s23", stackBundle);
        }
        final String filterName = this.filterName;
        if (filterName != null) {
            bundle.putString("s6", filterName);
        }
        final Intent pendingIntent2 = this.pendingIntent2;
        if (pendingIntent2 != null) {
            bundle.putParcelable("s5", pendingIntent2);
        }
        bundle.putBoolean("s21", this.pendingRefresh);
        if (this.selectedStack != null) {
            final Bundle stackBundle = new Bundle();
            this.selectedStack.writeTo(stackBundle);
            bundle.putBundle("s3", stackBundle);
        }
        if (this.offlineOn.size() > 0) {
            bundle.putBundle("s8", this.offlineOn);
        }
        if (this.offlineLinkedOn.size() > 0) {
            bundle.putBundle("s7", this.offlineLinkedOn);
        }
        if (this.offlineOff.size() > 0) {
            bundle.putBundle("s12", this.offlineOff);
        }
        if (this.offlineLinkedOff.size() > 0) {
            bundle.putBundle("s11", this.offlineLinkedOff);
        }
        if (this.offlineSelectedOn.size() > 0) {
            bundle.putBundle("s18", this.offlineSelectedOn);
        }
        if (this.offlineSelectedOff.size() > 0) {
            bundle.putBundle("s19", this.offlineSelectedOff);
        }
        if (this.pendingMisc.size() > 0) {
            bundle.putBundle("s20", this.pendingMisc);
        }
        final int mode = this.viewMode;
        if (mode != 0) {
            bundle.putInt("s9", mode);
        }
        if (this.subscriptionModes.size() > 0) {
            bundle.putBundle("s10", this.subscriptionModes);
        }
        if (this.subscriptionNone.size() > 0) {
            bundle.putBundle("s13", this.subscriptionNone);
        }
        final int offlineCount = this.offlineNotebookCount;
        if (offlineCount > 0) {
            bundle.putInt("s14", offlineCount);
        }
        final int reminderCount = this.reminderSubscriptionCount;
        if (reminderCount > 0) {
            bundle.putInt("s15", reminderCount);
        }
        final boolean syncDone = this.initialSyncDone;
        if (syncDone) {
            bundle.putBoolean("s16", syncDone);
        }
        if (this.syncTimes.size() > 0) {
            bundle.putBundle("s17", this.syncTimes);
        }
        bundle.putBoolean("s24", this.searchMode);
        bundle.putBoolean("s25", this.businessSetupPending);
        bundle.putBoolean("s26", this.isFirstLoad);
        bundle.putInt("s27", this.defaultRequestCode);
        super.onSaveInstanceState(bundle);
    }

    /**
     * On tablets, the controller slides out while the keyboard is up and slides back in when it
     * hides.
     */
    @Override
    public boolean onSoftKeyboardStateChanged(final boolean shown) {
        super.onSoftKeyboardStateChanged(shown);
        if (TabletUtils.isTablet()) {
            final SkittlesController skittlesView = this.skittlesView;
            if (skittlesView != null) {
                if (shown) {
                    skittlesView.slideOut();
                }
                else {
                    skittlesView.slideIn();
                }
            }
        }
        return false;
    }

    /**
     * Paired with onStop, so preference changes are seen only while started.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.getAccount().getAccountInfo().addPrefListener(this.prefListener);
    }

    @Override
    public void onStop() {
        NotebookFragment.LOG.debug("onStop() : " + this.hashCode(), null);
        this.getAccount().getAccountInfo().removePrefListener(this.prefListener);
        super.onStop();
    }

    /**
     * Validates the name on the calling thread, then runs applyStackRename in the background with
     * the progress indicator on. Validation errors go to showErrorDialog: (1,0) for empty, (1,1)
     * for over 100 characters, (1,2) for bad characters. An exception in the background comes back
     * as text shown in a toast.
     */
    protected void renameStack(final NotebookQueries.NotebookState notebookState, final String newName) {
        final AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {
            @Override
            protected void onCancelled() {
                NotebookFragment.this.setProgressWhenFocused(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                NotebookFragment.this.setProgressWhenFocused(true);
            }

            @Override
            protected String doInBackground(final Object... params) {
                try {
                    final NotebookQueries.NotebookState state = (NotebookQueries.NotebookState) params[0];
                    final String name = (String) params[1];
                    NotebookFragment.this.applyStackRename(state, name);
                    return null;
                }
                catch (Exception ex) {
                    NotebookFragment.LOG.error(ex.toString(), ex);
                    return NotebookFragment.this.mActivity.getResources().getString(R.string.error) + ", " + ex.toString();
                }
            }

            @Override
            protected void onPostExecute(final String error) {
                if (!NotebookFragment.this.isAttachedToActivity()) {
                    return;
                }
                NotebookFragment.this.setProgressWhenFocused(false);
                if (error != null) {
                    ToastUtils.show(error, 0);
                }
            }
        };
        if (TextUtils.isEmpty(newName)) {
            this.dialogHelper.showErrorDialog(1, 0);
            return;
        }
        if (newName.length() > 100) {
            this.dialogHelper.showErrorDialog(1, 1);
            return;
        }
        // no control characters, no leading or trailing whitespace
        if (!Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", newName)) {
            this.dialogHelper.showErrorDialog(1, 2);
            return;
        }
        task.execute(notebookState, newName);
    }

    /**
     * Moves one notebook into the named stack by enqueueing SAVE_NOTEBOOK with the notebook's
     * guid, name, flags and workspace. It does nothing without a notebook, and it closes dialog 82
     * after enqueueing or when nothing changes.
     */
    protected void saveNotebookStack(final NotebookQueries.NotebookState notebookState, final String stack) {
        if (notebookState == null) {
            return;
        }
        final String oldStack = notebookState.stack;
        if (TextUtils.isEmpty(stack)) {
            this.dialogHelper.showErrorDialog(1, 0);
            return;
        }
        if (stack.length() > 100) {
            this.dialogHelper.showErrorDialog(1, 1);
            return;
        }
        // Same rule as renameStack: 1 to 100 characters, with the first and last not control or
        // space characters, and inner spaces allowed but no control, line or paragraph separators.
        // "A" and "My Stack" pass; " Work" and "Work " fail.
        if (!Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", stack)) {
            this.dialogHelper.showErrorDialog(1, 2);
            return;
        }
        // Empty names were rejected above, so this returns early only for a name equal to the
        // current stack.
        if (TextUtils.isEmpty(oldStack) && TextUtils.isEmpty(stack) || stack.equals(oldStack)) {
            this.betterRemoveDialog(82);
            return;
        }
        final Intent intent = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
        intent.putExtra("is_business", notebookState.isBusiness);
        intent.putExtra("guid", notebookState.guid);
        intent.putExtra("name", notebookState.name);
        intent.putExtra("stack", TextUtils.isEmpty(stack) ? null : stack);
        intent.putExtra("is_linked", notebookState.isLinked);
        intent.putExtra("workspace", notebookState.workspace);
        AccountUtils.accountManager().attachAccount(intent, this.getAccount());
        EvernoteService.enqueue(intent);
        this.betterRemoveDialog(82);
    }

    /**
     * Runs on renameStack's background thread, so every dialog change is posted to the UI thread.
     * An unchanged name only closes dialog 79. A name already used by notebooks stores
     * newStackName and opens merge confirmation 80. Otherwise SAVE_STACK is enqueued with the old
     * and new names.
     */
    protected void applyStackRename(final NotebookQueries.NotebookState notebookState, final String newName) {
        final String oldStack = notebookState.stack;
        if (TextUtils.isEmpty(oldStack) && TextUtils.isEmpty(newName) || newName.equals(oldStack)) {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NotebookFragment.this.betterRemoveDialog(79);
                }
            });
        }
        else if (this.getAccount().getNoteStoreProvider().hasStackNotebooks(newName, this.isCustomBackHandled())) {
            this.newStackName = newName;
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NotebookFragment.this.betterShowDialog(80);
                }
            });
        }
        else {
            final Intent intent = new Intent("com.obnevio.action.SAVE_STACK");
            AccountUtils.accountManager().attachAccount(intent, this.getAccount());
            intent.putExtra("old_stack", oldStack);
            intent.putExtra("new_stack", TextUtils.isEmpty(newName) ? null : newName);
            EvernoteService.enqueue(intent);
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NotebookFragment.this.betterRemoveDialog(79);
                }
            });
        }
    }

    /**
     * On success, toggles the selected notebook's email digest: EMAIL_AND_NOTIFICATION becomes
     * unsubscribed, and any other mode becomes EMAIL_AND_NOTIFICATION. On failure a toast shows.
     * Unless the fragment is detached, selectedStack, the progress indicator and emailDigestTask
     * are then cleared.
     */
    @SuppressLint("StaticFieldLeak")
    class EmailDigestAsyncTask extends EmailDigestTask
    {
        public EmailDigestAsyncTask(final Context context, final AccountInfo2 accountInfo2) {
            super(context, accountInfo2);
        }

        @Override
        protected void onPostExecute(final Boolean b) {
            if (!NotebookFragment.this.isAttachedToActivity()) {
                return;
            }
            if (b != null && b) {
                if (NotebookFragment.this.selectedStack != null) {
                    if (NotebookFragment.this.selectedStack.reminderMode == NotificationLevel.EMAIL_AND_NOTIFICATION) {
                        NotebookFragment.this.unsubscribeNotebook(NotebookFragment.this.selectedStack.guid);
                    }
                    else {
                        NotebookFragment.this.setSubscriptionMode(NotebookFragment.this.selectedStack.guid, NotificationLevel.EMAIL_AND_NOTIFICATION);
                    }
                    NotebookFragment.this.refreshCurrentPage();
                }
            }
            else {
                ToastUtils.show(R.string.enable_email_digest_failed, 0, 0);
            }
            NotebookFragment.this.selectedStack = null;
            NotebookFragment.this.setProgressWhenFocused(false);
            NotebookFragment.this.emailDigestTask = null;
        }
    }

    /**
     * Given to the name dialog when a new notebook is created: NotebookSubmitHelper reaches the
     * fragment's pendingOpener through it, so the new notebook opens once it shows in the list.
     */
    static class NewNotebookListener implements NotebookSubmitHelper.NotebookSubmitListener
    {
        final NotebookFragment fragment;

        NewNotebookListener(NotebookFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Holds a notebook waiting to be opened once it appears. pendingStack carries its name and
     * later its guid, and attempts decides whether openPendingNotebook acts.
     */
    class PendingNotebookOpener
    {
        int attempts;
        NotebookQueries.NotebookState pendingStack;

        PendingNotebookOpener() {
            this.pendingStack = new NotebookQueries.NotebookState();
        }

        /**
         * Acts only when a guid is pending and attempts is exactly 1. It picks the first page
         * whose cursor yields the notebook, shows that page, records the selection and resets the
         * pending state. If no page matches and lookUpByName is set, it asks the service for the
         * current guid on an io thread and hands the answer to NameChangeConsumer on the main
         * thread.
         */
        final boolean openPendingNotebook(final boolean lookUpByName) {
            // This synchronizes on the same monitor as the synchronized methods below and the
            // block in handleSyncEvent.
            synchronized (this) {
                // Java monitors are reentrant, so calling the synchronized hasPending while
                // holding this lock does not block.
                if (this.hasPending() && this.attempts == 1) {
                    final int count = NotebookFragment.this.pagerAdapter.getCount();
                    for (int i = 0; i < count; ++i) {
                        final NotebookListPageFragment fragmentAt = NotebookFragment.this.pagerAdapter.getFragmentAt(i);
                        if (fragmentAt != null && fragmentAt.populateNotebookFromCursor(this.pendingStack, true)) {
                            NotebookFragment.this.viewPager.setCurrentItem(i);
                            NotebookFragment.this.updateStackSelection(this.pendingStack.clone());
                            this.pendingStack.reset();
                            return true;
                        }
                    }
                    if (lookUpByName) {
                        final NotebookQueries.NotebookState pendingStack = this.pendingStack;
                        final String name = pendingStack.name;
                        final String guid = pendingStack.guid;
                        io.reactivex.Single.fromCallable(() -> EvernoteService.getUpdatedGuid(NotebookFragment.this.getAccount(), guid, 0)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new NameChangeConsumer(this, guid, name), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
                    }
                }
                return false;
            }
        }

        /**
         * Looks up by name only when isCustomBackHandled is false.
         */
        public synchronized void retryOpen() {
            this.openPendingNotebook(!NotebookFragment.this.isCustomBackHandled());
        }

        public synchronized boolean hasPending() {
            return this.pendingStack.guid != null;
        }

        /**
         * Accepts the guid only for the name already waiting. With pending name Work,
         * setPendingGuid("Work", g) stores g and returns true, while any other name leaves the
         * state unchanged and returns false.
         */
        public synchronized boolean setPendingGuid(final String s, final String s2) {
            final String name = this.pendingStack.name;
            if (name != null && name.equals(s)) {
                this.pendingStack.guid = s2;
                return true;
            }
            return false;
        }
    }
}
