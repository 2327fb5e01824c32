package com.evernote.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;

/**
 * The settings of one list widget (the 4x2 widget and its setup dialog), kept in the preference file
 * pref_widget_file_&lt;widgetId&gt; (WidgetSettingsManager finds the widgets by these files): the account it shows, the
 * note list (listType, a NoteListType id, with the notebook, tag or saved search it is filtered by), the notebook new
 * notes are saved in, the view option flags (WidgetViewOptionsHelper), the reminder sort, the bar style (theme 1 is
 * dark) and the icons of its action bar (ids of WidgetActionsSettingsActivity.ActionBarIconType, 0 for none).
 * The same keys name the values in toBundle(), which the settings screen saves with its state and passes to the
 * action bar editor; the account goes under WIDGET_USER_ID as its sort key, as AccountManager2 reads it back.
 */
public class BridgeNotification {

    /** The number of icons on the widget's action bar. */
    public static final int ACTION_ICON_COUNT = 5;

    /** The key under which the settings screen keeps the settings in its saved state. */
    static final String STATE_BUNDLE = "WIDGET_SETTINGS_VALUE_BUNDLE";

    private static final String FILE_PREFIX = "pref_widget_file_";
    private static final String KEY_WIDGET_ID = "WIDGET_ID";
    private static final String KEY_WIDGET_TYPE = "WIDGET_TYPE";
    private static final String KEY_USER_ID = "WIDGET_USER_ID";
    private static final String KEY_LIST_TYPE = "WIDGET_NOTE_LIST_TYPE";
    private static final String KEY_LIST_KEY = "WIDGET_NOTE_LIST_KEY";
    private static final String KEY_LIST_NAME = "WIDGET_NOTE_LIST_NAME";
    private static final String KEY_LIST_LINKED = "WIDGET_NOTE_LIST_LINKED";
    private static final String KEY_SAVE_IN_KEY = "WIDGET_SAVE_IN_KEY";
    private static final String KEY_SAVE_IN_NAME = "WIDGET_SAVE_IN_NAME";
    private static final String KEY_SAVE_IN_LINKED = "WIDGET_SAVE_IN_LINKED";
    private static final String KEY_VIEW_OPTION = "WIDGET_VIEW_OPTION";
    private static final String KEY_REMINDER_SORT = "WIDGET_REMINDER_SORT";
    private static final String KEY_THEME = "WIDGET_THEME";
    private static final String KEY_ACTION_ICON = "WIDGET_ACTION_ICON_";

    public int widgetId;
    public int widgetType;
    public Account2 account;
    public int listType;
    /** The guid of the notebook, tag or saved search the list shows (mWidgetFilterByKey). */
    public String filterByGuid;
    public String filterByName;
    public boolean filterByLinked;
    /** The notebook new notes from the widget go in (mWidgetSaveInNotebook). */
    public String saveInGuid;
    public String saveInName;
    public boolean saveInLinked;
    public int viewOption;
    public int reminderSort;
    public int theme;
    public int[] actionIcons = new int[ACTION_ICON_COUNT];

    /**
     * Reads the widget's stored settings; a value never stored takes its default: the given widget type and view
     * option flags, the active account, the recently viewed list, the light bar, no action icons.
     */
    public BridgeNotification(Context context, int widgetId, int widgetType, int defaultViewOption) {
        this.widgetId = widgetId;
        SharedPreferences prefs = prefs(context, widgetId);
        this.widgetType = prefs.getInt(KEY_WIDGET_TYPE, widgetType);
        this.account = prefs.contains(KEY_USER_ID) ? accountBySortKey(prefs.getInt(KEY_USER_ID, 0))
                : com.evernote.util.AccountUtils.accountManager().getAccount();
        this.listType = prefs.getInt(KEY_LIST_TYPE, NoteListType.LAST_VIEWED.getId());
        this.filterByGuid = prefs.getString(KEY_LIST_KEY, null);
        this.filterByName = prefs.getString(KEY_LIST_NAME, null);
        this.filterByLinked = prefs.getBoolean(KEY_LIST_LINKED, false);
        this.saveInGuid = prefs.getString(KEY_SAVE_IN_KEY, null);
        this.saveInName = prefs.getString(KEY_SAVE_IN_NAME, null);
        this.saveInLinked = prefs.getBoolean(KEY_SAVE_IN_LINKED, false);
        this.viewOption = prefs.getInt(KEY_VIEW_OPTION, defaultViewOption);
        this.reminderSort = prefs.getInt(KEY_REMINDER_SORT, 0);
        this.theme = prefs.getInt(KEY_THEME, 0);
        for (int i = 0; i < ACTION_ICON_COUNT; i++) {
            actionIcons[i] = prefs.getInt(KEY_ACTION_ICON + i, 0);
        }
    }

    private static SharedPreferences prefs(Context context, int widgetId) {
        return context.getSharedPreferences(FILE_PREFIX + widgetId, Context.MODE_PRIVATE);
    }

    /** The account whose sort key (AccountUtils.getAccountSortKey) is the given one, else the active account. */
    private static Account2 accountBySortKey(int sortKey) {
        for (Account2 candidate : com.evernote.util.AccountUtils.accountManager().getAccounts()) {
            if (AccountUtils.getAccountSortKey(candidate) == sortKey) {
                return candidate;
            }
        }
        return com.evernote.util.AccountUtils.accountManager().getAccount();
    }

    /** Writes all the settings to the widget's preference file. */
    public void save(Context context) {
        SharedPreferences.Editor editor = prefs(context, widgetId).edit();
        editor.putInt(KEY_WIDGET_TYPE, widgetType)
                .putInt(KEY_USER_ID, AccountUtils.getAccountSortKey(account))
                .putInt(KEY_LIST_TYPE, listType)
                .putString(KEY_LIST_KEY, filterByGuid)
                .putString(KEY_LIST_NAME, filterByName)
                .putBoolean(KEY_LIST_LINKED, filterByLinked)
                .putInt(KEY_VIEW_OPTION, viewOption)
                .putInt(KEY_REMINDER_SORT, reminderSort)
                .putInt(KEY_THEME, theme);
        for (int i = 0; i < ACTION_ICON_COUNT; i++) {
            editor.putInt(KEY_ACTION_ICON + i, actionIcons[i]);
        }
        putSaveIn(editor).apply();
    }

    /** Writes only the notebook new notes are saved in. */
    public void saveSaveIn(Context context) {
        putSaveIn(prefs(context, widgetId).edit()).apply();
    }

    private SharedPreferences.Editor putSaveIn(SharedPreferences.Editor editor) {
        return editor.putString(KEY_SAVE_IN_KEY, saveInGuid)
                .putString(KEY_SAVE_IN_NAME, saveInName)
                .putBoolean(KEY_SAVE_IN_LINKED, saveInLinked);
    }

    /** The settings as a bundle, under the keys of the preference file and the widget id under WIDGET_ID. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_WIDGET_ID, widgetId);
        bundle.putInt(KEY_WIDGET_TYPE, widgetType);
        bundle.putInt(KEY_USER_ID, AccountUtils.getAccountSortKey(account));
        bundle.putInt(KEY_LIST_TYPE, listType);
        bundle.putString(KEY_LIST_KEY, filterByGuid);
        bundle.putString(KEY_LIST_NAME, filterByName);
        bundle.putBoolean(KEY_LIST_LINKED, filterByLinked);
        bundle.putString(KEY_SAVE_IN_KEY, saveInGuid);
        bundle.putString(KEY_SAVE_IN_NAME, saveInName);
        bundle.putBoolean(KEY_SAVE_IN_LINKED, saveInLinked);
        bundle.putInt(KEY_VIEW_OPTION, viewOption);
        bundle.putInt(KEY_REMINDER_SORT, reminderSort);
        bundle.putInt(KEY_THEME, theme);
        bundle.putIntArray(KEY_ACTION_ICON, actionIcons.clone());
        return bundle;
    }

    /**
     * Takes back the values the settings screen kept in its saved state (toBundle() under
     * WIDGET_SETTINGS_VALUE_BUNDLE); a state without them changes nothing.
     */
    public void restoreFrom(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_BUNDLE);
        if (bundle == null) {
            return;
        }
        widgetType = bundle.getInt(KEY_WIDGET_TYPE, widgetType);
        if (bundle.containsKey(KEY_USER_ID)) {
            account = accountBySortKey(bundle.getInt(KEY_USER_ID, 0));
        }
        listType = bundle.getInt(KEY_LIST_TYPE, listType);
        filterByGuid = bundle.containsKey(KEY_LIST_KEY) ? bundle.getString(KEY_LIST_KEY) : filterByGuid;
        filterByName = bundle.containsKey(KEY_LIST_NAME) ? bundle.getString(KEY_LIST_NAME) : filterByName;
        filterByLinked = bundle.getBoolean(KEY_LIST_LINKED, filterByLinked);
        saveInGuid = bundle.containsKey(KEY_SAVE_IN_KEY) ? bundle.getString(KEY_SAVE_IN_KEY) : saveInGuid;
        saveInName = bundle.containsKey(KEY_SAVE_IN_NAME) ? bundle.getString(KEY_SAVE_IN_NAME) : saveInName;
        saveInLinked = bundle.getBoolean(KEY_SAVE_IN_LINKED, saveInLinked);
        viewOption = bundle.getInt(KEY_VIEW_OPTION, viewOption);
        reminderSort = bundle.getInt(KEY_REMINDER_SORT, reminderSort);
        theme = bundle.getInt(KEY_THEME, theme);
        int[] icons = bundle.getIntArray(KEY_ACTION_ICON);
        if (icons != null) {
            System.arraycopy(icons, 0, actionIcons, 0, Math.min(icons.length, ACTION_ICON_COUNT));
        }
    }
}
