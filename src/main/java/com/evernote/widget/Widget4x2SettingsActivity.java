/*
 * Runs the settings screen for one 4x2 widget: it builds a BridgeNotification for the widget id,
 * fills the views from it, edits it in place through spinners, pickers and dialogs, and saves it
 * and pushes a widget update only when the user taps save. Notebook names are resolved off the
 * click path by notebookNameQueue, where TRUE requests the filter-by notebook and FALSE the
 * save-in notebook. Tag and saved-search lists are loaded by an AsyncTask into a cursor-backed
 * spinner adapter that then owns the cursor. Other screens are started for results with request
 * codes 1000 to 1003, and dialog ids 0 and 1 share backupViewOption to undo a cancelled choice.
 */
package com.evernote.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.evernote.AppPrefs;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.ThrottledTaskQueue;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.WidgetViewOptionsHelper;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.ViewOptionsDialogs;
import com.evernote.ui.widget.HorizontalIconRadioGroup;
import com.evernote.util.AccountUtils;
import com.evernote.client.EvernoteService;
import com.evernote.util.StatusBarUtils;
import com.evernote.util.ViewUtil2;
import com.evernote.util.WidgetTracker;
import com.obnevio.R;
import lifecycle.LifecycleBinder;
import logging2.Logger2;
import query.QueryBuilder;
import query.QueryResult;

import java.util.ArrayList;
import java.util.List;

public class Widget4x2SettingsActivity extends WidgetBaseActivity implements ViewOptionsDialogs.OptionsSource {

    /**
     * Shared logger; the nested NoteListSpinnerAdapter also writes to it.
     */
    protected static final Logger2 LOG = Logger2.forClass(Widget4x2SettingsActivity.class);
    /**
     * Projection for personal tags, with name at index 0 and guid at index 1.
     * NoteListSpinnerAdapter is built with label column 0 and value column 1, and doInBackground
     * matches keys against column 1, so this order must be kept.
     */
    private static final String[] PERSONAL_TAG_COLUMNS = new String[] {
            "name", "guid"
    };
    /**
     * Projection for business tags, with the same name-then-guid order that the spinner adapter
     * and the key search depend on.
     */
    private static final String[] BUSINESS_TAG_COLUMNS = new String[] {
            "name", "guid"
    };
    /**
     * Projection for saved searches, also name then guid, so a saved search's guid ends up in the
     * Pair's second slot.
     */
    private static final String[] SAVED_SEARCH_COLUMNS = new String[] {
            "name", "guid"
    };

    // UI

    protected NoteListSpinnerAdapter filterAdapter = null;
    /**
     * Clickable text that shows the save-in notebook name and opens the notebook picker with
     * request code 1002.
     */
    protected TextView saveInNotebookText;
    /**
     * Clickable text that shows the filter-by notebook name; it is only visible when the list type
     * is NOTEBOOK, and it opens the picker with request code 1001.
     */
    protected TextView notebookText;
    protected Spinner accountSpinner;
    protected View accountDivider;
    protected View accountHeader;
    protected Spinner filterBySpinner;
    protected View emptyNoteListLayout;
    protected TextView emptyNoteListKey;
    /**
     * Copy of settings.actionIcons taken just before the action editor opens; it stays all zero
     * until then, and saveAndFinish only reports icon changes when some entry is nonzero.
     */
    protected int[] savedIconValues;
    /**
     * Set once a missing notebook has been swapped for a default and saved, so that leaving
     * without saving still sends a widget update.
     */
    protected boolean shouldRefreshWidget;
    // event listeners
    protected View.OnClickListener viewOptionsClickListener;
    /**
     * Opens dialog 0 (reminder sort); viewOptionsClickListener opens dialog 1 (view options). Each
     * clears backupViewOption first so that onCreateDialog takes a new backup.
     */
    protected View.OnClickListener reminderSortClickListener;
    protected Spinner noteListTypesSpinner;
    /**
     * Value the open dialog restores on cancel; -1 means no dialog backup is held. It is kept in
     * the saved instance state so that it survives recreation.
     */
    protected int backupViewOption;
    protected TextView viewOptionsTitle;
    protected View listViewShowsLayout;

    /**
     * At most one list load runs at a time; loadListItems cancels the previous task and
     * onPostExecute sets this back to null.
     */
    protected AsyncTask<Integer, Void, Boolean> loadTask;

    /**
     * Coalescing queue of notebook-name refreshes, created in onCreate and shut down and nulled in
     * onDestroy, which is why callers check for null.
     */
    protected ThrottledTaskQueue<Boolean> notebookNameQueue;

    private AccountListAdapter accountListAdapter;
    private Toolbar toolbar;
    private View customizeActionBar;
    private ImageView[] actionBarIcons = new ImageView[BridgeNotification.ACTION_ICON_COUNT];
    private HorizontalIconRadioGroup barStyleRadioGroup;
    private TextView listOptionsText;
    /**
     * Theme at the last updateSettingsViews call; saveAndFinish compares it with settings.theme to
     * decide whether a theme change is tracked.
     */
    private int initialTheme;
    private ViewOptionsDialogs.ViewOptionAdapter viewOptionsAdapter;
    /**
     * List types offered in the note list spinner; it backs noteListAdapter, which adds or removes
     * SAVED_SEARCH depending on whether the account has saved searches.
     */
    private List<NoteListType> noteListTypes;
    private ArrayAdapter<NoteListType> noteListAdapter;
    /**
     * Registered in onStart and unregistered in onStop; each broadcast requests a refresh of both
     * notebook names.
     */
    private BroadcastReceiver chunkDoneReceiver;

    /**
     * Sets the defaults and builds the listeners before onCreate runs; widget-specific state is
     * only set up in onCreate.
     */
    public Widget4x2SettingsActivity() {
        new Handler(Looper.getMainLooper());
        shouldRefreshWidget = false;
        // Starts with six types; SAVED_SEARCH is not among them and is only appended later from
        // observeHasSavedSearches.
        noteListTypes = new ArrayList<NoteListType>() {{
            add(NoteListType.LAST_VIEWED);
            add(NoteListType.LAST_UPDATED);
            add(NoteListType.NOTEBOOK);
            add(NoteListType.REMINDERS);
            add(NoteListType.SHORTCUTS);
            add(NoteListType.TAG);
        }};
        // Five slots, matching the five action bar icon views looked up in onCreate and the length
        // used for the copy in the customize click handler.
        savedIconValues = new int[5];
        // A chunk-done broadcast can change which notebooks exist, so both notebook names are
        // looked up again.
        chunkDoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requestRefresh(Widget4x2SettingsActivity.this);
            }
        };
        viewOptionsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the backup here lets onCreateDialog record the current view option as
                // the value to restore on cancel.
                backupViewOption = -1;
                showDialog(1);
            }
        };
        reminderSortClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backupViewOption = -1;
                showDialog(0);
            }
        };
        backupViewOption = -1;
    }

    /**
     * Submits FALSE and TRUE, so that the next process run refreshes the save-in name and, for
     * NOTEBOOK lists, the filter-by name. It does nothing once the queue has been shut down.
     */
    static void requestRefresh(Widget4x2SettingsActivity widgetSettings) {
        if (widgetSettings.notebookNameQueue != null) {
            widgetSettings.notebookNameQueue.submitAll(new Boolean[] {Boolean.FALSE, Boolean.TRUE});
        }
    }

    /**
     * Launches the activity to prompt the user for their default business notebook
     */
    static void launchBusinessNotebookPicker(Widget4x2SettingsActivity widgetSettings, Account2 account) {
        // Builds the intent for DefaultBusinessNotebookActivity with the account attached so that
        // the picker works on that account.
        Intent businessSettings = new Intent(widgetSettings, DefaultBusinessNotebookActivity.class);
        AccountUtils.accountManager().putAccountInIntent(businessSettings, account);

        // The result comes back to onActivityResult as request 1003: a cancel finishes this
        // screen, and OK re-enables the name queue and selects the business account.
        widgetSettings.startActivityForResult(businessSettings, 1003);
        // Moves the account spinner to the index that indexOfPersonalAccount returns, but only
        // when that index lies within the adapter's range.
        int businessIndex = widgetSettings.accountListAdapter.indexOfPersonalAccount();
        if (businessIndex >= 0 && businessIndex < widgetSettings.accountListAdapter.getCount()) {
            widgetSettings.accountSpinner.setSelection(businessIndex);
        }
    }

    /**
     * Picks the fallback notebook guid: the business default for a business account, null for a
     * linked notebook on a non-business account, and the personal default otherwise.
     */
    static String pickDefaultNotebookGuid(Widget4x2SettingsActivity widgetSettings,
                                          boolean isBusiness,
                                          boolean linked,
                                          AccountInfo2 accountInfo) {
        return isBusiness ? accountInfo.getBusinessDefaultNotebookGuid()
                : (linked ? null : accountInfo.getDefaultNotebookGuid());
    }

    /**
     * Emits whether the current account has any saved searches.
     */
    private io.reactivex.Maybe<Boolean> observeHasSavedSearches() {
        // Limits the query to one row, so the count checked below is either 0 or 1 and only tells
        // whether any saved search exists.
        Uri uri = ProviderContract.SavedSearches.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", Integer.toString(1)).build();
        Account2 account = settings.account;
        QueryBuilder set = ProviderQueries.forUri(uri)
                .columns("guid");

        io.reactivex.Maybe<Cursor> table;

        // An absent or inactive account gives an empty Maybe, so subscribers get no value and only
        // the completion runs; callers' updateSettingsViews is then skipped.
        if (account != null && account.isActive()) {
            table = set.cursor(account.getNotesProvider());
        } else {
            table = io.reactivex.Maybe.empty();
        }

        // Maps the cursor to "has at least one row", ties the stream to this activity through
        // LifecycleBinder, runs the query on the io scheduler and delivers the result on the main
        // thread.
        return table.map(cursor -> QueryResult.of(cursor).count() != 0)
                .compose(LifecycleBinder.<Boolean>bind(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The key must be non-null, since equals is called on it. Only a changed guid is stored, and
     * only then, with refresh set, is a save-in name lookup (FALSE) queued.
     */
    private void setNotebookSelection(String key, boolean isLinked, boolean refresh) {
        if (!key.equals(settings.saveInGuid)) {
            settings.saveInGuid = key;
            settings.saveInLinked = isLinked;

            if (refresh && notebookNameQueue != null) {
                notebookNameQueue.submit(false);
            }
        }
    }

    /**
     * Builds the settings object in the same way as onCreate and lets the base class react through
     * onSettingsCreated.
     */
    @Override
    protected void createWidgetSettings(int widgetId) {
        settings = new BridgeNotification(this, widgetId, 3, 13);
        onSettingsCreated();
    }

    /**
     * Returns a cursor of items of the specified type
     *
     * @param listType the list to load - must be TAG, SAVED_SEARCH
     */
    protected Cursor queryNoteListCursor(final int listType) {
        // Only TAG and SAVED_SEARCH produce a query; an unknown id or any other type returns null
        // without touching the provider.
        NoteListType emailConfirmTask = NoteListType.getNoteListType(listType);
        if (emailConfirmTask != null) {
            Cursor cursor = null;
            String whereClause = null;
            Uri uri = null;
            String[] projections = null;
            // Each case picks the content URI, the projection and an optional filter. The query
            // below sorts the rows by upper-cased name with localized collation.
            switch (emailConfirmTask) {
                case TAG: {
                    if (isBusinessAccount()) {
                        uri = isBusinessAccount() ? ProviderContract.BusinessTags.CONTENT_URI
                                : ProviderContract.Tags.CONTENT_URI;
                        projections = BUSINESS_TAG_COLUMNS;
                    } else {
                        uri = ProviderContract.Tags.CONTENT_URI;
                        projections = PERSONAL_TAG_COLUMNS;
                    }
                    break;
                }
                // Business accounts see only business saved searches; other accounts see personal
                // linked-notebook searches or account-wide searches that are neither business nor
                // personal-linked.
                case SAVED_SEARCH: {
                    if (isBusinessAccount()) {
                        whereClause = "is_business=1";
                    } else {
                        whereClause = "is_personal_linked_notebooks=1  OR (is_include_account=1 AND is_business=0"
                                + " AND is_personal_linked_notebooks=0)";
                    }
                    uri = ProviderContract.SavedSearches.CONTENT_URI;
                    projections = SAVED_SEARCH_COLUMNS;
                    break;
                }
                // List types with no cursor-backed list, such as NOTEBOOK, are handled elsewhere,
                // so null is returned for them.
                default: {
                    return null;
                }
            }

            try {
                // Queries the current account's notes provider; settings.account must be set, and
                // any exception is caught here.
                cursor = settings.account.getNotesProvider().query(
                        uri,
                        projections,
                        whereClause,
                        null,
                        " UPPER (" + "name" + ") COLLATE LOCALIZED ASC");
            } catch (Exception e) {
                // A failed query is logged and yields a null cursor, which loadListItems shows as
                // an empty list.
                LOG.error("Error getting cursor of type: " + listType, e);
            }
            return cursor;
        } else {
            return null;
        }
    }

    /**
     * Builds a NotebookPickerActivity intent with the current guid preselected, account switching
     * turned off, joined notebooks excluded and the widget origin flagged; callers pick the
     * request code and may add extras.
     */
    protected Intent createNotebookPickerIntent(String notebookGuid) {
        Intent nbPickerIntent = new Intent(this, NotebookPickerActivity.class);
        nbPickerIntent.putExtra(
                "EXTRA_SELECTED_NB_GUID",
                notebookGuid);
        nbPickerIntent.putExtra(
                "EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        nbPickerIntent.putExtra("EXTRA_LAUNCHED_FROM_WIDGET",
                true);
        nbPickerIntent.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
        AccountUtils.accountManager().putAccountInIntent(nbPickerIntent, settings.account);
        return nbPickerIntent;
    }

    /**
     * Loads the TAG or SAVED_SEARCH list into filterBySpinner in the background and selects the
     * row whose guid equals initialKey, or the first row. Starting a new load cancels any load
     * still in flight.
     */
    protected void loadListItems(int listType, String initialKey) {
        // Cancelling the old task makes its onCancelled close any cursor it got and dismiss its
        // progress dialog, so stale results never reach the spinner.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // Per-load state: the key to match, the cursor produced, the text shown when the list is
        // empty, the matched row index and the progress dialog.
        loadTask = new AsyncTask<Integer, Void, Boolean>() {
            String key;
            Cursor cursor = null;
            String emptyMessage = null;
            // Zero-based index of the row whose guid equals key; it is reset to 0 when no row
            // matches.
            int matchPosition = 0;
            Dialog progressDialog = null;

            {
                // Copies the method argument so that the background and UI callbacks read the same
                // key.
                this.key = initialKey;
            }

            @Override
            protected void onCancelled() {
                LOG.debug("onCancelled", null);
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }

                LOG.debug("Trying to dismiss progress Dialog", null);
                if (progressDialog != null) {
                    LOG.debug("Dismissing progress Dialog", null);
                    progressDialog.dismiss();
                }

                progressDialog = null;
            }

            // Picks the loading and empty messages for the list type, then shows a modal
            // indeterminate progress dialog until the load ends.
            @Override
            protected void onPreExecute() {
                LOG.debug("loadListItems() - onPreExecute()", null);
                String dialogMessage = null;
                NoteListType type = NoteListType.getNoteListType(listType);

                if (type != null) {
                    switch (type) {
                        case TAG: {
                            dialogMessage = getString(R.string.loading_tags);
                            emptyMessage = getString(R.string.no_tags);
                            break;
                        }
                        case SAVED_SEARCH: {
                            dialogMessage = getString(R.string.loading_searches);
                            emptyMessage = getString(R.string.no_savedsearches);
                            break;
                        }
                        case NOTEBOOK: {
                            dialogMessage = getString(R.string.loading_notebooks);
                            emptyMessage = getString(R.string.no_notebooks);
                            break;
                        }
                        default: {
                            dialogMessage = getString(R.string.loading_settings);
                            emptyMessage = getString(R.string.none);
                            break;
                        }
                    }
                }

                ProgressDialog dialog = new ProgressDialog(Widget4x2SettingsActivity.this);
                dialog.setMessage(dialogMessage);
                dialog.setIndeterminate(true);
                // The dialog cannot be cancelled by the user, so the load only stops through
                // loadTask.cancel.
                dialog.setCancelable(false);
                dialog.setOnCancelListener(d -> { if (loadTask != null) loadTask.cancel(true); });
                progressDialog = dialog;
                progressDialog.show();
            }

            // params[0] is the list type passed to execute. The method returns true only when a
            // cursor was obtained; any exception is logged and yields false.
            @Override
            protected Boolean doInBackground(Integer... params) {
                int listTypeInt = params[0];
                LOG.debug("loadListItems() - doInBackground() listType=" + listTypeInt, null);

                try {

                    cursor = queryNoteListCursor(listTypeInt);

                    // A cancel during the query stops the work here; the cursor is still held in
                    // the field so that onCancelled can close it.
                    if (isCancelled()) {
                        return false;
                    }

                    if (cursor != null) {

                        // find and set the correct key given an existing filter key
                        if (key != null) {
                            // Walks the rows, counting mismatches until column 1 (guid) equals
                            // key. Example: in three rows with the key in the third, matchPosition
                            // ends at 2. If no row matches, it reaches 3, which equals getCount,
                            // and is reset to 0.
                            if (cursor.moveToFirst()) {
                                while (true) {
                                    if (key.equals(cursor.getString(1))) {
                                        LOG.debug("found matching key", null);
                                        break;
                                    } else {
                                        LOG.debug(key + " doesn't match " + cursor.getString(1), null);
                                        matchPosition++;

                                        if (!cursor.moveToNext()) {
                                            break;
                                        }
                                    }
                                }

                                // if we didn't find the key, select the first item
                                if (matchPosition == cursor.getCount()) {
                                    matchPosition = 0;
                                }
                            }
                        }

                        return true;
                    }
                } catch (Exception e) {
                    LOG.error("Caught exception while loading settings for widget id: "
                            + settings.widgetId, null);
                }

                return false;
            }

            // Dismisses the progress dialog, hands the cursor to the spinner adapter, fixes the
            // selection and switches between the spinner and the empty-list message.
            @Override
            protected void onPostExecute(Boolean result) {
                LOG.debug("loadListItems() - onPostExecute() got cursor? " + result, null);
                LOG.debug("Trying to dismiss progress Dialog", null);
                if (progressDialog != null) {
                    LOG.debug("Dismissing progress Dialog", null);
                    progressDialog.dismiss();
                }

                progressDialog = null;

                // When the activity is finishing or the task was cancelled, the cursor is closed
                // instead of being shown.
                if (isFinishing() || isCancelled()) {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }

                    return;
                }

                if (cursor != null) {
                    // The spinner adapter is created on the first successful load, with label
                    // column 0 and value column 1, and is then reused for later loads.
                    if (filterAdapter == null) {
                        filterAdapter = new NoteListSpinnerAdapter(
                                Widget4x2SettingsActivity.this, 0, 1);
                        filterBySpinner.setAdapter(filterAdapter);
                        ViewUtil2.setBackground(filterBySpinner,
                                getResources().getDrawable(R.drawable.widget_spinner_background));
                    }

                    // swapCursor closes the adapter's previous cursor and takes ownership of this
                    // one, which onDestroy later closes through filterAdapter.close.
                    filterAdapter.swapCursor(cursor);
                    // With a key, the matched row is selected. Without a key and the spinner
                    // already at row 0, the listener is called directly so that
                    // settings.filterByGuid takes row 0's guid; otherwise row 0 is selected.
                    if (key != null) {
                        filterBySpinner.setSelection(matchPosition);
                    } else if (filterBySpinner.getSelectedItemPosition() == 0) {
                        AdapterView.OnItemSelectedListener listener = filterBySpinner.getOnItemSelectedListener();
                        if (listener != null) {
                            listener.onItemSelected(filterBySpinner, null, 0, 0);
                        }
                    } else {
                        filterBySpinner.setSelection(0);
                    }
                }

                // A null or empty cursor shows the type's empty message and hides the spinner; an
                // empty cursor has still been handed to the adapter above.
                if (cursor == null || cursor.getCount() <= 0) {
                    emptyNoteListKey.setText(emptyMessage);
                    emptyNoteListLayout.setVisibility(View.VISIBLE);
                    filterBySpinner.setVisibility(View.GONE);
                } else {
                    filterBySpinner.setVisibility(View.VISIBLE);
                    emptyNoteListLayout.setVisibility(View.GONE);
                }

                // Clearing the field marks that no load is running, so the next loadListItems has
                // nothing to cancel.
                loadTask = null;
            }
        };
        // Runs the task with the list type as its single parameter, which doInBackground reads as
        // params[0].
        loadTask.execute(listType);
    }

    /**
     * Shows the reminder sort label for REMINDERS lists and a description of the view option
     * otherwise, preferring the backup value while a dialog is open.
     */
    protected void updateViewOptionsText() {
        if (settings.listType == NoteListType.REMINDERS.getId()) {
            String[] reminderSortOptions = getResources().getStringArray(R.array.list_reminder_sort_array);
            // Out-of-range sort values fall back to the first label; for example, with three
            // labels, a stored sort of 5 shows label 0.
            int option = backupViewOption >= 0 ? backupViewOption : settings.reminderSort;
            if (option >= reminderSortOptions.length) {
                option = 0;
            }
            listOptionsText.setText(reminderSortOptions[option]);
        } else {
            listOptionsText.setText(WidgetViewOptionsHelper.describeOptions(this,
                    (backupViewOption >= 0) ? backupViewOption : settings.viewOption));
        }
    }

    /**
     * Initializes (or reinitializes) the view contents from the current settings.
     */
    protected void updateSettingsViews() {
        // Records the theme as initially shown so that saveAndFinish can tell whether it changed.
        initialTheme = settings.theme;
        barStyleRadioGroup.setCheckedId(initialTheme);

        WidgetActionsSettingsActivity.ActionBarIconType iconType;
        // Each icon slot shows the configured icon with its description, or is hidden when the
        // stored value maps to no ActionBarIconType.
        for (int icon = 0; icon < actionBarIcons.length; icon++) {
            iconType = WidgetActionsSettingsActivity.ActionBarIconType.getActionBarIconType(settings.actionIcons[icon]);
            if (iconType != null) {
                actionBarIcons[icon].setImageResource(iconType.mDrawableId);
                actionBarIcons[icon].setContentDescription(getResources().getText(iconType.mNameResId));
                actionBarIcons[icon].setVisibility(View.VISIBLE);
            } else {
                actionBarIcons[icon].setVisibility(View.GONE);
            }
        }

        // Finds the spinner position of the stored list type; a type not offered (for example
        // SAVED_SEARCH after it was removed) falls back to position 0, LAST_VIEWED, and the
        // settings are updated to match.
        int pos = 0;
        for (int i = 0; i < noteListTypes.size(); i++) {
            if (noteListTypes.get(i).getId() == settings.listType) {
                pos = i;
                break;
            }
        }

        settings.listType = noteListTypes.get(pos).getId();
        noteListTypesSpinner.setSelection(pos);

        // Selects the spinner row of the settings account; that spinner's listener ignores a
        // selection that equals the current account.
        accountSpinner.setSelection(accountListAdapter.indexOfAccount(settings.account));

        StatusBarUtils.setStatusBarColor(
                Widget4x2SettingsActivity.this,
                getResources().getColor(R.color.black_33_alpha));

        // Set the text
        if (notebookNameQueue != null) {
            // Queues a save-in name lookup (FALSE); the filter-by name is refreshed by the note
            // list type listener when the type is NOTEBOOK.
            notebookNameQueue.submit(false);
        }

        updateViewOptionsText();
    }

    /**
     * Sends an update to the widget to refresh itself.
     */
    protected void sendWidgetUpdate() {
        try {
            // Update request flagged as caused by a settings change, carrying the widget id and
            // asking for both a data refresh and a button refresh.
            Intent buttonUpdate = new Intent(Intent.ACTION_RUN)
                    .putExtra("CAUSE_OF_UPDATE", "com.evernote.WIDGET_SETTINGS_CHANGED")
                    .putExtra("WIDGET_ID", settings.widgetId)
                    .putExtra("EXTRA_NOTIFY_DATA_CHANGED", true)
                    .putExtra("EXTRA_BUTTON_UPDATE", true);
            // Any failure in dispatching is caught and logged, so saving and leaving continue.
            EvernoteWidgetListService.dispatch(buttonUpdate);
        } catch(Exception e) {
            LOG.error("Error updating widgets", e);
        }
    }

    /**
     * Collects the current settings options and saves them as the new settings.
     */
    protected void saveAndFinish() {
        // Persists the settings before any tracking, the result or the widget update, so the
        // widget reads the saved values.
        WidgetSettingsManager.saveSettings(Widget4x2SettingsActivity.this, settings);

        // Log whether the action bar icons were customized
        boolean hasChanged = false;
        // savedIconValues is only filled when the action editor is opened, so an all-zero array
        // means the editor was never used and nothing is tracked.
        for (int value : savedIconValues) {
            if (value != 0) {
                hasChanged = true;
            }
        }

        if (hasChanged) {
            WidgetTracker.trackActionBarCustomized(true, savedIconValues, settings.actionIcons);
        }

        // Log the customizations to the analytics service
        if (settings.listType != NoteListType.LAST_VIEWED.getId()) {
            // Tracks any list type other than LAST_VIEWED; the event labels differ depending on
            // whether the screen was opened through the standard appwidget extra.
            String noteListType = String.valueOf(NoteListType.getNoteListType(settings.listType));
            LOG.debug("widget-analytics note list option was set to something other than the default: " + noteListType, null);
            String action_name = "change_list_option";
            String category_name = "customize_list";
            if (fromWidgetExtra) {
                action_name = "list_option_set";
                category_name = "view_note";
            }
            Tracker.trackEvent("widget", category_name, action_name + noteListType);
        }
        // A theme change is tracked only when it differs from the value that updateSettingsViews
        // last showed; theme 1 is logged as dark and any other value as light.
        if (initialTheme != settings.theme) {
            if (settings.theme == 1) {
                LOG.debug("widget-analytics widget theme changed to black", null);
                Tracker.trackEvent("widget", "customize_list", "change_to_dark_theme");
            } else {
                LOG.debug("widget-analytics widget theme changed to green", null);
                Tracker.trackEvent("widget", "customize_list", "change_to_light_theme");
            }
        }
        // A view option is tracked when it is not 6 and differs from backupViewOption.
        if (settings.viewOption != 6 &&
                settings.viewOption != backupViewOption) {
            WidgetTracker.trackViewOptionChanged(settings.viewOption);
        }

        // When the screen was opened through the standard appwidget extra, RESULT_OK with the
        // widget id is returned to the caller that placed the widget.
        if (fromWidgetExtra) {
            Intent data = new Intent();
            data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, settings.widgetId);
            setResult(RESULT_OK, data);
        }

        // Sends the update after saving so that the widget redraws with the new settings; the exit
        // intent is then handled and the task removed.
        sendWidgetUpdate();

        Intent intent = getIntent();
        handleExitIntent(intent);

        finishAndRemoveTask();
    }

    /**
     * ViewOptionsDialogs reads the current view option through this to mark the selected entry.
     */
    @Override
    public int getViewOptions() {
        return settings.viewOption;
    }

    /**
     * Applies results from the action editor (1000), the filter-by picker (1001), the save-in
     * picker (1002) and the business notebook prompt (1003); results not handled here go to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the business notebook prompt closes this screen; the OK-only switch below
        // then does not run, and the superclass still gets the result.
        if (requestCode == 1003 && resultCode == RESULT_CANCELED) {
            finish();
        }

        // Only focus on successful results
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // Each icon slot reads its value from the ICON_EXTRA_KEYS entry with default
                    // 0; an unknown value leaves both the icon view and the setting unchanged.
                    for (int i = 0; i < actionBarIcons.length; i++) {
                        WidgetActionsSettingsActivity.ActionBarIconType iconType = WidgetActionsSettingsActivity.ActionBarIconType
                                .getActionBarIconType(data.getIntExtra(WidgetActionsSettingsActivity.ICON_EXTRA_KEYS[i], 0));
                        if (iconType != null) {
                            actionBarIcons[i].setImageResource(iconType.mDrawableId);
                            settings.actionIcons[i] = iconType.getId();
                        }
                    }
                    return;
                case 1003:
                    // Re-enables the name queue, which updateNotebookName disabled before starting
                    // this prompt.
                    notebookNameQueue.setEnabled(true);
                    if (accountSpinner != null) {
                        // For NOTEBOOK lists, the filter becomes the account's business default
                        // notebook, flagged as linked.
                        if (settings.listType == NoteListType.NOTEBOOK.getId() && settings.account != null) {
                            settings.filterByGuid = settings.account.getAccountInfo().getBusinessDefaultNotebookGuid();
                            settings.filterByLinked = true;
                        }
                        //select the business account after defaulting the notebook they want
                        int businessIndex = accountListAdapter.indexOfBusinessAccount();
                        // The index is checked against the adapter size before the spinner
                        // selection is changed.
                        if (businessIndex >= 0 && businessIndex < accountListAdapter.getCount()) {
                            accountSpinner.setSelection(businessIndex);
                        }
                    }
                    break;
                case 1002: {
                    // A new save-in notebook from the picker; the change triggers a save-in name
                    // lookup.
                    String nbGuid = data.getStringExtra("EXTRA_NB_GUID");
                    setNotebookSelection(nbGuid, data.getBooleanExtra("EXTRA_IS_LINKED_NB", false), true);
                    return;
                }
                case 1001: {
                    String nbGuid = data.getStringExtra("EXTRA_NB_GUID");
                    // The picker must return a guid. A changed filter-by notebook is stored with
                    // its linked flag and a filter-by name lookup (TRUE) is queued.
                    if (!nbGuid.equals(settings.filterByGuid)) {
                        settings.filterByGuid = nbGuid;
                        settings.filterByLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);

                        if (notebookNameQueue != null) {
                            notebookNameQueue.submit(true);
                        }
                    }

                    return;
                }

            }
        }

        // Reached for results that are not OK, for request 1003 and for unknown request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Backing out saves nothing, but a default notebook already written to storage still needs a
     * widget update.
     */
    @Override
    public void onBackPressed() {
        if (shouldRefreshWidget) {
            LOG.debug("refreshing widget on back pressed", null);
            sendWidgetUpdate();
        }
        super.onBackPressed();
    }

    /**
     * Sets up the name queue, resolves the widget id, builds the settings, wires every view and
     * listener, restores saved state and then fills the views once the saved-search check has
     * completed. Many steps read settings, so it must be created before the views are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_settings);

        // Throttles name lookups; each process run handles all pending requests at once.
        notebookNameQueue = new ThrottledTaskQueue<Boolean>(200, false) {
            /**
             * Sets the notebook name to display for the desired notebook.
             */
            private void updateNotebookName(final Context context, final Account2 account, boolean isFilterBy) {
                // Works on either the filter-by or the save-in notebook, chosen by isFilterBy, and
                // updates the matching settings fields and text view.
                String notebookGuid = isFilterBy ? settings.filterByGuid : settings.saveInGuid;

                // handle no notebook selected
                if (TextUtils.isEmpty(notebookGuid)) {

                    // prompt for the default business notebook unless that prompt is turned off
                    if (settings.saveInLinked && !AppPrefs.TestPrefs.neverShowDefaultBusinessNotebookDialog.getValue()) {
                        // With no guid and a linked save-in notebook, the queue is paused and the
                        // business default prompt is posted; request 1003 later re-enables the
                        // queue.
                        setEnabled(false);
                        handler.post(new Runnable() {
                            public void run() {
                                Widget4x2SettingsActivity.launchBusinessNotebookPicker(Widget4x2SettingsActivity.this, account);
                            }
                        });
                        return;
                    }

                }

                // check to see if notebook is locked and, if so, change it to an unlocked notebook
                String unlockedGuid = EvernoteService.getUpdatedGuid(account, notebookGuid, 0);
                // getUpdatedGuid may return a different guid for the same slot. The new guid is
                // stored and saved at once, with save for filter-by and saveSaveIn for save-in.
                if (!TextUtils.equals(notebookGuid, unlockedGuid)) {
                    if (isFilterBy) {
                        settings.filterByGuid = unlockedGuid;
                        settings.save(context);
                    } else {
                        settings.saveInGuid = unlockedGuid;
                        settings.saveSaveIn(context);
                    }

                    ThrottledTaskQueue.LOG.debug("setNotebookName(): Updating notebookGuid to " + notebookGuid, null);
                    notebookGuid = unlockedGuid;
                }

                ThrottledTaskQueue.LOG.debug("setNotebookName(): notebookGuid: " + notebookGuid, null);
                String notebookName = null;
                boolean isDirty = false;

                // Linked state of the slot being resolved; it selects how the name is looked up
                // and which default is picked.
                boolean isLinked = isFilterBy ? settings.filterByLinked : settings.saveInLinked;
                try {
                    // replace notebook GUID constant with user's default notebook name
                    if ("DEFAULT_GUID".equals(notebookGuid)) {
                        // The DEFAULT_GUID constant is shown as the localized default notebook
                        // label, without a provider lookup.
                        notebookName = context.getString(R.string.default_notebook);
                    } else {
                        notebookName = account.getNoteStoreProvider().getNotebookNameOrShareName(notebookGuid, isLinked);

                        // An unknown guid is replaced by the account's default from
                        // pickDefaultNotebookGuid and looked up again. Only when that retry finds
                        // a name is the change marked dirty and shouldRefreshWidget set.
                        if (notebookName == null) {
                            boolean isBusiness = isBusinessAccount();
                            if (isFilterBy) {
                                settings.filterByGuid = pickDefaultNotebookGuid(Widget4x2SettingsActivity.this, isBusiness, isLinked, account.getAccountInfo());
                                settings.filterByLinked = isLinked;
                                ThrottledTaskQueue.LOG.debug("setting filter by key to default", null);
                            } else {
                                settings.saveInGuid = pickDefaultNotebookGuid(Widget4x2SettingsActivity.this, isBusiness, isLinked, account.getAccountInfo());
                                settings.saveInLinked = isLinked;
                                ThrottledTaskQueue.LOG.debug("setting save in key to default", null);
                            }
                            notebookName = account.getNoteStoreProvider().getNotebookNameOrShareName(isFilterBy ? settings.filterByGuid : settings.saveInGuid, isLinked);
                            if (notebookName != null) {
                                shouldRefreshWidget = true;
                                isDirty = true;
                            }
                        }
                    }
                    ThrottledTaskQueue.LOG.debug("setNotebookName(): notebookName is " + notebookName, null);
                } catch (Exception e) {
                    ThrottledTaskQueue.LOG.debug("setNotebookName()::" + e.toString(), null);
                    return;
                }

                // An empty or null name leaves the current text and stored name as they are; an
                // exception above returns before this point.
                if (!TextUtils.isEmpty(notebookName)) {
                    final TextView view = (isFilterBy) ? notebookText : saveInNotebookText;
                    if (isFilterBy) {
                        settings.filterByName = notebookName;
                        if (isDirty) {
                            settings.save(Widget4x2SettingsActivity.this);
                        }
                    } else {
                        settings.saveInName = notebookName;
                        if (isDirty) {
                            settings.saveSaveIn(Widget4x2SettingsActivity.this);
                        }
                    }

                    final String updateText = notebookName;
                    // The text view is updated through the queue's handler, not from this method
                    // directly.
                    handler.post(new Runnable() {
                        public void run() {
                            view.setText(updateText);
                        }
                    });
                }
            }

            // Drains every queued request, so any mix of submissions becomes at most one save-in
            // and one filter-by lookup. For example, FALSE, TRUE, FALSE sets both flags once.
            @Override
            public void process(Boolean workToDo) {
                boolean shouldDoFilterBy = false;
                boolean shouldDoSaveIn = false;
                while (workToDo != null) {
                    if (workToDo) {
                        ThrottledTaskQueue.LOG.debug("doWork(): should do filter by", null);
                        shouldDoFilterBy = true;
                    } else {
                        ThrottledTaskQueue.LOG.debug("doWork(): should do save in", null);
                        shouldDoSaveIn = true;
                    }

                    workToDo = this.pollNext();
                }

                // Reads the account once so that both lookups use the same one.
                Account2 account = settings.account;

                if (shouldDoSaveIn) {
                    updateNotebookName(Widget4x2SettingsActivity.this, account, false);
                }

                // The filter-by name only matters for NOTEBOOK lists, so filter-by requests are
                // dropped for other types.
                if (shouldDoFilterBy && settings.listType == NoteListType.NOTEBOOK.getId()) {
                    updateNotebookName(Widget4x2SettingsActivity.this, account, true);
                }
            }
        };

        // WidgetUtils.getAppWidgetId is tried first. Only when it returns -1 is the standard appwidget extra
        // read, and fromWidgetExtra records that path for saveAndFinish.
        int widgetId = WidgetUtils.getAppWidgetId(getIntent());
        // WidgetUtils.getAppWidgetId is tried first; only when it gives -1 is the standard
        // appwidget extra read, and fromWidgetExtra records which path was taken.
        if (widgetId == -1) {
            widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Still -1 means there is no widget to configure, so the screen is cancelled and
            // closed before any view is set up.
            if (widgetId == -1) {
                setResult(RESULT_CANCELED);
                finishAndRemoveTask();
                return;
            }
            fromWidgetExtra = true;
        } else {
            fromWidgetExtra = false;
        }

        // Restores the refresh flag and the dialog backup; the settings values themselves are
        // restored later, after the views are wired.
        if (savedInstanceState != null) {
            shouldRefreshWidget = savedInstanceState.getBoolean("SHOULD_REFRESH_WIDGET", false);
            backupViewOption = savedInstanceState.getInt("BACKUP_VALUE", -1);
        }
        settings = new BridgeNotification(this, widgetId, 3, 13);
        onSettingsCreated();

        // Grab the necessary views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listViewShowsLayout = findViewById(R.id.list_view_shows_layout);
        listOptionsText = (TextView) findViewById(R.id.list_options_text);
        viewOptionsTitle = (TextView) findViewById(R.id.view_options_title);
        customizeActionBar = findViewById(R.id.customize_action_bar);
        // The five icon views, in slot order, that updateSettingsViews and the action editor
        // result write to.
        int[] imageIds = new int[] {
                R.id.action_bar_icon_1, R.id.action_bar_icon_2, R.id.action_bar_icon_3, R.id.action_bar_icon_4,
                R.id.action_bar_icon_5
        };

        for (int index = 0, length = imageIds.length; index < length; index++) {
            actionBarIcons[index] = (ImageView) findViewById(imageIds[index]);
        }


        accountSpinner = (Spinner) findViewById(R.id.account_spinner);

        accountDivider = findViewById(R.id.account_divider);
        accountHeader = findViewById(R.id.account_header);


        // Set up the list of accounts
        accountListAdapter = new AccountListAdapter(this,
                AccountUtils.accountManager().getAccountList(false),
                R.layout.account_spinner_item_personal,
                R.layout.account_spinner_item_personal_dropdown,
                R.layout.account_spinner_item_business,
                R.layout.account_spinner_item_business_dropdown);

        accountSpinner.setAdapter(accountListAdapter);

        // Switching accounts resets the save-in notebook (and the filter for NOTEBOOK lists) to
        // the new account's default, refreshes both names and rebuilds the list types from its
        // saved searches.
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String notebookGuid;
                Account2 selectedAccount = accountListAdapter.accounts.get(position);
                // Reselecting the current account does nothing, so programmatic selection of the
                // same account does not reset the notebooks.
                if (selectedAccount.equals(settings.account)) {
                    LOG.error("onItemSelected(): selected info is the same as current", null);
                    return;
                }

                final boolean isDefaultNbLinked;

                // The account is switched before the default notebook is resolved, including when
                // the business prompt is launched.
                settings.account = selectedAccount;
                // isExpired chooses the business default notebook (linked); if it is missing and
                // the prompt is allowed, the prompt opens and the rest waits for request 1003.
                if (selectedAccount.isExpired()) {
                    isDefaultNbLinked = true;
                    notebookGuid = selectedAccount.getAccountInfo().getBusinessDefaultNotebookGuid();
                    if (notebookGuid == null && !AppPrefs.TestPrefs.neverShowDefaultBusinessNotebookDialog.getValue()) {
                        launchBusinessNotebookPicker(Widget4x2SettingsActivity.this, selectedAccount);
                        return;
                    }
                } else {
                    isDefaultNbLinked = false;
                    notebookGuid = selectedAccount.getAccountInfo().getDefaultNotebookGuid();
                }

                // refresh is false here because requestRefresh below queues both lookups anyway.
                setNotebookSelection(notebookGuid, isDefaultNbLinked, false);

                // notebookGuid must be non-null here; only NOTEBOOK lists move the filter to the
                // new default.
                if (settings.listType == NoteListType.NOTEBOOK.getId() && !notebookGuid.equals(settings.filterByGuid)) {
                    settings.filterByGuid = notebookGuid;
                    settings.filterByLinked = isDefaultNbLinked;
                }

                requestRefresh(Widget4x2SettingsActivity.this);

                // The list types are recomputed when the check completes; an inactive account
                // gives no value, so the block does not run.
                observeHasSavedSearches()
                        .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean hasSavedSearches) throws Exception {
                                // Removing first keeps SAVED_SEARCH in the list at most once
                                // before it is added back.
                                noteListAdapter.remove(NoteListType.SAVED_SEARCH);

                                if (hasSavedSearches) {
                                    noteListAdapter.add(NoteListType.SAVED_SEARCH);
                                } else if (settings.listType == NoteListType.SAVED_SEARCH.getId()) {
                                    // The account has no saved searches, so fall back to the default list
                                    settings.listType = NoteListType.LAST_VIEWED.getId();
                                }
                                // A TAG list is reloaded with no key, since tags belong to the
                                // account, so the first tag is selected.
                                if (settings.listType == NoteListType.TAG.getId()) {
                                    loadListItems(settings.listType, null);
                                    notebookText.setVisibility(View.GONE);
                                }

                                updateSettingsViews();
                            }
                        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (AccountUtils.accountManager().hasMultipleAccounts()) {
            accountDivider.setVisibility(View.VISIBLE);
            accountHeader.setVisibility(View.VISIBLE);
            accountSpinner.setVisibility(View.VISIBLE);
        } else {
            accountDivider.setVisibility(View.GONE);
            accountHeader.setVisibility(View.GONE);
            accountSpinner.setVisibility(View.GONE);
        }

        saveInNotebookText = (TextView) findViewById(R.id.select_save_in_notebook_text);
        notebookText = (TextView) findViewById(R.id.select_notebook_spinner);
        filterBySpinner = (Spinner) findViewById(R.id.select_filter_by_key_spinner);
        emptyNoteListLayout = findViewById(R.id.empty_note_list_layout);
        emptyNoteListKey = (TextView) findViewById(R.id.empty_note_list_key);
        // Stores the guid of the chosen tag or saved search; a null item, or one that is not a
        // Pair, throws, and the error is logged while filterByGuid stays unchanged.
        filterBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                try {
                    Pair<String, String> obj = (Pair<String, String>) parent.getItemAtPosition(position);
                    settings.filterByGuid = obj.second;
                } catch (Exception e) {
                    LOG.error("Error in onItemClick(): ", e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set up listeners / the rest of the views
        saveInNotebookText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the picker at the current save-in notebook; the choice returns as request
                // 1002.
                Intent nbPickerIntent = createNotebookPickerIntent(settings.saveInGuid);

                startActivityForResult(nbPickerIntent, 1002);
            }
        });

        notebookText.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent nbPickerIntent = createNotebookPickerIntent(settings.filterByGuid);
                // Only the filter-by picker allows read-only notebooks; its result returns as
                // request 1001.
                nbPickerIntent.putExtra("EXTRA_ALLOW_SELECT_OF_READ_ONLY", true);
                startActivityForResult(nbPickerIntent, 1001);
            }
        });

        //initializing note list spinner items
        noteListTypesSpinner = (Spinner) findViewById(R.id.note_list_types_spinner);
        // The adapter is built over noteListTypes, with separate layouts for the closed spinner
        // and the dropdown.
        noteListAdapter = new ArrayAdapter<>(this, R.layout.note_list_spinner_item, android.R.id.text1, noteListTypes);
        noteListAdapter.setDropDownViewResource(R.layout.note_list_spinner_dropdown_item);
        noteListTypesSpinner.setAdapter(noteListAdapter);

        // Applies a list type choice: it clears the old filter when the type changes, configures
        // the view options row, and shows the notebook text, the tag or search spinner, or
        // neither.
        noteListTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int item = ((NoteListType) parent.getItemAtPosition(position)).getId();
                // A new type makes the old filter guid meaningless, so it is cleared; selecting
                // the same type keeps it.
                if (settings.listType != item) {
                    settings.listType = item;
                    settings.filterByGuid = null;
                }
                // SHORTCUTS hides the view options row; REMINDERS makes it open the sort dialog,
                // and other types open the view options dialog.
                if (item == NoteListType.SHORTCUTS.getId()) {
                    listViewShowsLayout.setVisibility(View.GONE);
                } else {
                    listViewShowsLayout.setVisibility(View.VISIBLE);
                    if (item == NoteListType.REMINDERS.getId()) {
                        listViewShowsLayout.setOnClickListener(reminderSortClickListener);
                        viewOptionsTitle.setText(R.string.widget_reminders_sort_by);
                    } else {
                        listViewShowsLayout.setOnClickListener(viewOptionsClickListener);
                        viewOptionsTitle.setText(R.string.list_view_shows);
                    }
                    updateViewOptionsText();
                }
                // For NOTEBOOK lists, an empty filter is filled with a default before a filter-by
                // name lookup is queued.
                if (settings.listType == NoteListType.NOTEBOOK.getId()) {
                    notebookText.setVisibility(View.VISIBLE);
                    filterBySpinner.setVisibility(View.GONE);
                    emptyNoteListLayout.setVisibility(View.GONE);

                    // If there is no note list value, select the default notebook to display by default
                    if (settings.account != null &&
                            TextUtils.isEmpty(settings.filterByGuid)) {
                        AccountInfo2 info = settings.account.getAccountInfo();
                        boolean isBusiness = isBusinessAccount();
                        // Business accounts prefer the business default (linked) and fall back to
                        // the personal default (not linked); for example, a null business default
                        // gives the personal guid with filterByLinked false.
                        if (isBusiness) {
                            settings.filterByGuid = info.getBusinessDefaultNotebookGuid();
                            if (settings.filterByGuid == null) {
                                settings.filterByGuid = info.getDefaultNotebookGuid();
                                settings.filterByLinked = false;
                            } else {
                                settings.filterByLinked = true;
                            }
                        } else {
                            settings.filterByGuid = info.getDefaultNotebookGuid();
                            settings.filterByLinked = false;
                        }
                    }

                    if (notebookNameQueue != null) {
                        notebookNameQueue.submit(true);
                    }
                } else {
                    // Saved search and tag lists load their rows, keeping the current filter guid
                    // as the key to reselect.
                    if (settings.listType == NoteListType.SAVED_SEARCH.getId()) {
                        loadListItems(settings.listType, settings.filterByGuid);
                        notebookText.setVisibility(View.GONE);
                    } else if (settings.listType == NoteListType.TAG.getId()) {
                        loadListItems(settings.listType, settings.filterByGuid);
                        notebookText.setVisibility(View.GONE);
                    } else {
                        notebookText.setVisibility(View.GONE);
                        filterBySpinner.setVisibility(View.GONE);
                        emptyNoteListLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Style the note list type spinner
        ViewUtil2.setBackground(noteListTypesSpinner, getResources().getDrawable(R.drawable.widget_spinner_background));

        TextView abTitle = (TextView) View.inflate(this, R.layout.ab_title, null);
        abTitle.setTextColor(getResources().getColor(R.color.yxcommon_day_ffffff));
        abTitle.setText(R.string.customize_widget);
        toolbar.addView(abTitle);
        ViewUtil2.setRoundedBackground(toolbar, getResources().getColor(R.color.primary_accent_green), DisplayUtils.dpToPx(4));
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(),
                toolbar.getPaddingRight() + DisplayUtils.dpToPx(6), toolbar.getPaddingBottom());
        toolbar.setNavigationIcon(R.drawable.vd_close_white);

        // Applies the screen's style to the toolbar's context after the title and navigation icon
        // have been set.
        toolbar.getContext().setTheme(R.style.WidgetSettingsActivity);

        // Closing with the navigation icon does not save; the widget is only updated when a
        // default notebook was already written.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldRefreshWidget) {
                    LOG.debug("refreshing widget on navigation click", null);
                    sendWidgetUpdate();
                }

                finishAndRemoveTask();
            }
        });

        toolbar.inflateMenu(R.menu.widget_settings_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the save item is handled; it saves, updates the widget and finishes.
                if (item.getItemId() == R.id.action_save) {
                    saveAndFinish();
                    return true;
                }

                return false;
            }
        });
        View scrollView = findViewById(R.id.scroll_view);
        Drawable bgDrawable = scrollView.getBackground();
        // Rounds only the bottom corners, and only when the scroll view's background is a plain
        // color.
        if (bgDrawable instanceof ColorDrawable) {
            ViewUtil2.setRoundedCornersBackground(scrollView, ((ColorDrawable) bgDrawable).getColor(),
                    DisplayUtils.dpToPx(4), false, false, true, true);
        }
        //----------------------------------------------------
        // Customize Themes Selections
        //----------------------------------------------------
        ViewStub themesStub = (ViewStub) findViewById(R.id.theme_selector_stub);
        // The theme selector is inflated from a stub before its radio group is looked up.
        View themeSelector = themesStub.inflate();
        barStyleRadioGroup = (HorizontalIconRadioGroup) themeSelector.findViewById(R.id.bar_style_radio_group);
        // Each child's id is set to its index, so the checked id is the theme value: checking the
        // second child sets settings.theme to 1.
        for (int i = 0; i < barStyleRadioGroup.getChildCount(); i++) {
            View childView = barStyleRadioGroup.getChildAt(i);
            if (childView != null) {
                childView.setId(i);
            }
        }
        barStyleRadioGroup.setOnCheckedChangeListener(new HorizontalIconRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(HorizontalIconRadioGroup root, int newCheckedId) {
                settings.theme = newCheckedId;
            }
        });

        // The adapter writes each chosen view option straight into settings; cancelling dialog 1
        // restores the backup.
        if (viewOptionsAdapter == null) {
            viewOptionsAdapter = ViewOptionsDialogs.createOptionsAdapter(this, this, optionsValue -> settings.viewOption = optionsValue);
        }
        customizeActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snapshots the current icons before editing so that saveAndFinish can compare the
                // old and new values.
                System.arraycopy(settings.actionIcons, 0, savedIconValues, 0, savedIconValues.length);

                Intent editActionsIntent = new Intent(Widget4x2SettingsActivity.this, WidgetActionsSettingsActivity.class);
                // The editor receives all current settings as a bundle; its result comes back as
                // request 1000.
                editActionsIntent.putExtra("EXTRA_SETTINGS_VALUES", settings.toBundle());
                startActivityForResult(editActionsIntent, 1000);
            }
        });

        //Restore the widget customization choices
        if (savedInstanceState != null) {
            // Restores the user's unsaved choices after the listeners are wired and before the
            // views are filled from settings.
            settings.restoreFrom(savedInstanceState);
        }

        // Adds SAVED_SEARCH when the account has one, then fills every view from settings; with no
        // active account neither step runs.
        observeHasSavedSearches()
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean hasSavedSearch) {
                        if (hasSavedSearch) {
                            noteListAdapter.add(NoteListType.SAVED_SEARCH);
                        }
                        updateSettingsViews();
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION);

        Intent intent = getIntent();

        boolean forceNotebookSelect = false;
        if (intent != null) {
            forceNotebookSelect = intent.getBooleanExtra("FORCE_BUSINESS_NOTEBOOK_SELECT", false);
        }

        // A caller can require a save-in notebook choice straight away; the picker's result
        // returns as request 1002.
        if (forceNotebookSelect) {
            Intent nbPickerIntent = createNotebookPickerIntent(settings.saveInGuid);

            startActivityForResult(nbPickerIntent, 1002);
        }
    }

    /**
     * Creates the dialogs used in the settings activity.
     *
     * @param id the id of the dialog to be created
     * @return the created dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds dialog 0 (reminder sort) or dialog 1 (view options); other ids go to the
        // superclass.
        final Dialog dlg;

        switch (id) {
            case 0: {
                // The backup is taken only if none is held, so a dialog recreated after a restore
                // keeps the value from before it first opened.
                if (backupViewOption == -1) {
                    backupViewOption = settings.reminderSort;
                }
                // A single-choice list preselects the current reminder sort, and each tap writes
                // straight into settings.
                dlg = new ENAlertDialogBuilder(new ContextThemeWrapper(this, R.style.FitsSystemWindowsFalse))
                        .setSingleChoiceItems(R.array.list_reminder_sort_array,
                                settings.reminderSort, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int which) {
                                        LOG.debug("***selected " + which, null);
                                        settings.reminderSort = which;
                                    }
                                })
                        .setTitle(R.string.widget_reminders_sort_by)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                LOG.debug("***pressed ok, set to:" + settings.reminderSort, null);
                                // OK keeps the chosen sort, drops the backup, refreshes the label
                                // and removes the dialog so that it is rebuilt next time.
                                backupViewOption = -1;
                                updateViewOptionsText();
                                removeDialog(0);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel writes the backup back into reminderSort before clearing
                                // it.
                                settings.reminderSort = backupViewOption;
                                LOG.debug("***pressed cancel, restored to:" + settings.reminderSort, null);
                                backupViewOption = -1;
                                removeDialog(0);
                            }
                        }).create();

                break;
            }
            case 1: {
                // Backs up the view option with the same rule as dialog 0.
                if (backupViewOption == -1) {
                    backupViewOption = settings.viewOption;
                }
                // Only the positive button is handled; it keeps the choice already written by the
                // adapter.
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dlg, final int whichButton) {
                        //clicked OK, remove the backup then update
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                backupViewOption = -1;
                                updateViewOptionsText();
                                removeDialog(1);
                                break;
                            }
                            default: {
                            }
                        }
                    }
                };

                // Only the negative button is handled; it restores the backed-up view option.
                final DialogInterface.OnClickListener onAndroidCancelClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dlg, final int whichButton) {
                        //clicked cancel, revert to backup state and remove backup
                        switch (whichButton) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                settings.viewOption = backupViewOption;
                                backupViewOption = -1;
                                removeDialog(1);
                                break;
                            }
                            default: {
                            }
                        }
                    }
                };
                // Builds the adapter here as well, in case the dialog is created before the one in
                // onCreate exists.
                if (viewOptionsAdapter == null) {
                    LOG.debug("onCreateDialog - mViewOptionsAdapter is null; calling initViewOptionsAdapter", null);
                    if (viewOptionsAdapter == null) {
                        viewOptionsAdapter = ViewOptionsDialogs.createOptionsAdapter(this, this, optionsValue -> settings.viewOption = optionsValue);
                    }
                }

                dlg = ViewOptionsDialogs.createOptionsDialog(this, true, false, viewOptionsAdapter, onClickListener, onAndroidCancelClickListener);

                break;
            }
            default: {
                // Unknown ids fall back to the superclass's dialog creation.
                dlg = super.onCreateDialog(id);
            }
        }

        return dlg;
    }

    /**
     * Clean up the database cursor.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling triggers onCancelled, which closes any cursor the running load holds.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Closes the cursor currently owned by the spinner adapter.
        if (filterAdapter != null) {
            filterAdapter.close();
        }

        // After shutdown the field is nulled so that later calls such as requestRefresh skip the
        // queue.
        if (notebookNameQueue != null) {
            notebookNameQueue.shutdown();
            notebookNameQueue = null;
        }
    }

    /**
     * Saves the unsaved settings, the refresh flag and the dialog backup; onCreate reads the last
     * two back directly.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("WIDGET_SETTINGS_VALUE_BUNDLE", settings.toBundle());
        outState.putBoolean("SHOULD_REFRESH_WIDGET", shouldRefreshWidget);
        outState.putInt("BACKUP_VALUE", backupViewOption);
    }

    /**
     * Registers for chunk download completion broadcasts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Listens for chunk-done broadcasts only while started; onStop unregisters the same
        // receiver.
        final IntentFilter filter = new IntentFilter("com.obnevio.action.CHUNK_DONE");
        registerReceiver(chunkDoneReceiver, filter);
    }

    /**
     * Stops listening and drops queued name lookups that no visible screen needs.
     */
    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(chunkDoneReceiver);

        // avoid unnecessary work
        if (notebookNameQueue != null) {
            notebookNameQueue.clearPending();
        }
    }

    /**
     * Passes the call through to the superclass; dialogs with arguments have no special handling
     * here.
     */
    @Nullable
    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        return super.onCreateDialog(id, args);
    }

    /**
     * Adapter for a note list spinner.
     */
    private static class NoteListSpinnerAdapter extends BaseAdapter {
        /**
         * Spinner adapter over a cursor; each item is a Pair of the label column and the value
         * column read at the requested row.
         */
        private LayoutInflater inflater;
        private Cursor cursor = null;
        /**
         * Column indexes come from the constructor; this activity passes 0 for name and 1 for
         * guid.
         */
        private int labelColumn = 0;
        private int valueColumn = 1;

        public NoteListSpinnerAdapter(Context context, int label, int value) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            labelColumn = label;
            valueColumn = value;
        }

        /**
         * Closes the current cursor; called from onDestroy.
         */
        public void close() {
            if (cursor != null) {
                cursor.close();
            }
        }

        /**
         * Closes the cursor it replaces and takes ownership of the new one, which may be null, so
         * a cursor must not be closed elsewhere after it is passed here.
         */
        public synchronized void swapCursor(Cursor cursor) {
            LOG.debug("notifyDataSetChanged", null);
            if (this.cursor != null) {
                this.cursor.close();
            }

            this.cursor = cursor;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With no cursor the spinner is empty.
            return ((cursor == null) ? 0 : cursor.getCount());
        }

        /**
         * Returns null for a closed or missing cursor or an out-of-range position; the selection
         * listener catches the resulting failure.
         */
        @Override
        public Object getItem(int position) {
            if (cursor != null && !cursor.isClosed()) {
                if (position >= 0 && position < cursor.getCount()) {
                    cursor.moveToPosition(position);
                    return new Pair<>(
                            cursor.getString(labelColumn),
                            cursor.getString(valueColumn));
                }
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every item has id 0, so selection logic relies on positions, not ids.
            return 0;
        }

        /**
         * Caches the label view so that a reused view skips the findViewById call.
         */
        private static class ViewHolder {
            TextView label;
        }

        /**
         * Reuses the given view when there is one, moves the cursor to the position and shows the
         * label column; it returns null when the cursor is closed or the position is out of range.
         */
        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            View retval = null;
            if (cursor != null && !cursor.isClosed()) {
                if (position >= 0 && position < cursor.getCount()) {
                    if (view == null) {
                        retval = inflater.inflate(R.layout.note_list_spinner_dropdown_item, null);
                        ViewHolder holder = new ViewHolder();
                        holder.label = (TextView) retval.findViewById(android.R.id.text1);
                        retval.setTag(holder);
                    } else {
                        retval = view;
                    }
                    ViewHolder holder = (ViewHolder) retval.getTag();

                    cursor.moveToPosition(position);
                    holder.label.setText(cursor.getString(labelColumn));
                }
            }

            return retval;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Same as the dropdown view, but inflates the closed-spinner layout when no view is
            // given.
            View retval = null;

            if (cursor != null && !cursor.isClosed()) {
                if (position >= 0 && position < cursor.getCount()) {
                    if (view == null) {
                        retval = inflater.inflate(R.layout.note_list_spinner_item, null);
                        ViewHolder holder = new ViewHolder();
                        holder.label = (TextView) retval.findViewById(android.R.id.text1);
                        retval.setTag(holder);
                    } else {
                        retval = view;
                    }

                    ViewHolder holder = (ViewHolder) retval.getTag();

                    cursor.moveToPosition(position);
                    holder.label.setText(cursor.getString(labelColumn));
                }
            }

            return retval;
        }
    }
}
