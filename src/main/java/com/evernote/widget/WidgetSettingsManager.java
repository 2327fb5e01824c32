/*
 * Keeps per-widget settings in a static map that is filled lazily from shared-preference files
 * named pref_widget_file_<id>.xml, one per widget id. Every public method is synchronized on the
 * class, so loads and cache changes never interleave. The getters go through ensureLoaded, which
 * loads the map once. On every call it then swaps an inactive account for the logged-in active one
 * and persists the new user key. saveSettings writes through BridgeNotification.save before
 * caching, and deleteSettings drops the cache entry and deletes the file.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.util.AccountUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import logging2.Logger2;

public class WidgetSettingsManager {
    /**
     * Null means not loaded yet, or that the last load found nothing. An empty load resets this to
     * null so the next call reads the disk again.
     */
    private static HashMap<Integer, BridgeNotification> settingsCache;

    protected static final Logger2 LOG = Logger2.forClass(WidgetSettingsManager.class);

    public static synchronized boolean deleteSettings(Context context, int widgetId) {
        try {
            if (settingsCache != null) {
                settingsCache.remove(widgetId);
            }
            // The file sits in the shared_prefs directory next to the files directory. Returns
            // true only when the file existed and was deleted, and false when it was missing or an
            // error occurred.
            String prefsPath = context.getFilesDir() + "/../shared_prefs/pref_widget_file_" + widgetId + ".xml";
            File f = new File(prefsPath);
            if (f.exists()) {
                return f.delete();
            }
        } catch (Exception e) {
            LOG.error("error while deleting settings for widget id=" + widgetId, e);
        }
        return false;
    }

    private static boolean ensureLoaded(Context context) {
        if (settingsCache == null) {
            settingsCache = new HashMap<>();
            loadSettingsFromDisk(context, settingsCache);
            // Nothing on disk gives false. getAllSettings then returns a new empty map and
            // getSettings returns null.
            if (settingsCache.size() == 0) {
                settingsCache = null;
                return false;
            }
        }

        // Every cached entry has its account refreshed on every lookup, not only the one
        // requested.
        for (BridgeNotification widgetSettings : settingsCache.values())  {
            updateAccountIfNeeded(context, widgetSettings);
        }
        return true;
    }

    private static void updateAccountIfNeeded(Context context, BridgeNotification widgetSettings) {
        if (widgetSettings == null) {
            return;
        }
        if (!widgetSettings.account.isActive() && AccountUtils.accountManager().isLoggedIn()) {
            LOG.warn("ensureWidgetSettingValues()::id:" + widgetSettings.widgetId +
                    ", updating from NoOpAccount to current active account", null);
            widgetSettings.account = AccountUtils.accountManager().getActiveAccount();
            // The preferences name matches the settings file name, so the new user key is written
            // into that widget's own file.
            SharedPreferences prefs = context.getSharedPreferences("pref_widget_file_" + widgetSettings.widgetId, Context.MODE_PRIVATE);
            prefs.edit().putInt("WIDGET_USER_ID", com.evernote.client.AccountUtils.getAccountSortKey(widgetSettings.account)).apply();
        }
    }

    public static synchronized Map<Integer, BridgeNotification> getAllSettings(Context context) {

        if (!ensureLoaded(context)) {
            return new HashMap<>();
        }
        // Returns the cache map itself. Changes made by callers therefore alter the shared state.
        return settingsCache;
    }

    public static synchronized BridgeNotification getSettings(Context context, int widgetId) {
        if (!ensureLoaded(context)) {
            return null;
        }
        BridgeNotification bridgeNotification= settingsCache.get(widgetId);
        // Returns null for an unknown id; updateAccountIfNeeded ignores null.
        updateAccountIfNeeded(context, bridgeNotification);
        return bridgeNotification;
    }

    private static void loadSettingsFromDisk(Context context, HashMap<Integer, BridgeNotification> results){
        try {
            String prefsPath = context.getFilesDir() + "/../shared_prefs";
            File dir = new File(prefsPath);
            if ((dir.exists()) && (dir.isDirectory())) {
                File[] files = dir.listFiles();
                for (File file : files) {
                    if (file.isFile()) {
                        try {
                            String filename = file.getName();
                            if (filename.contains("pref_widget_file_"))
                            {
                                // The id is the text between the last underscore and ".xml". For
                                // example, pref_widget_file_42.xml gives "42.xml", then 42. A
                                // non-numeric part throws, and that file is logged and skipped.
                                String widgetIdPart = filename.substring(filename.lastIndexOf("_") + 1);
                                int xmlIndex = widgetIdPart.indexOf(".xml");
                                if (xmlIndex != -1) {
                                    Integer wid = Integer.parseInt(widgetIdPart.substring(0, xmlIndex));
                                    BridgeNotification widgetSettings = null;
                                    try {
                                        // A settings object that fails to build is logged and left
                                        // out of the results, so one bad file does not stop the
                                        // scan.
                                        widgetSettings = new BridgeNotification(context, wid, 0, 0);
                                    } catch (Exception e) {
                                        LOG.error("error while querying for widget settings for widget id=" + wid, e);
                                    }
                                    if (widgetSettings != null) {
                                        results.put(wid, widgetSettings);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LOG.error("exception while processing file:" + file.getAbsolutePath(), null);
                        }
                    }
                }
                LOG.info("total widget converted = " + results.size(), null);
            }
        }
        catch (Exception e) {
            LOG.error("error while querying for widget settings for all widgets", e);
        }
    }

    public static synchronized void saveSettings(Context context, BridgeNotification widgetSettings) {
        try {
            widgetSettings.save(context);
            if (settingsCache == null) {
                settingsCache = new HashMap<>();
            }
            // Cached only after save returns without throwing, because both steps share one try
            // block.
            settingsCache.put(widgetSettings.widgetId, widgetSettings);
        } catch (Exception e) {
            LOG.error("error while querying for widget settings for widget id=" + widgetSettings.widgetId, e);

        }
    }

    /**
     * Loads without the empty-to-null reset or the account refresh done by ensureLoaded. Every
     * widget whose list type is neither LAST_UPDATED nor LAST_VIEWED is switched to LAST_UPDATED.
     * Every widget, changed or not, is then saved; the nested synchronized saveSettings call
     * reenters the same class lock.
     */
    public static synchronized void markUpdated(Context context) {
        if (settingsCache == null) {
            settingsCache = new HashMap<>();
            loadSettingsFromDisk(context, settingsCache);
        }
        for (BridgeNotification widgetSettings : settingsCache.values())  {
            if (widgetSettings.listType!= NoteListType.LAST_UPDATED.getId() && widgetSettings.listType!= NoteListType.LAST_VIEWED.getId()) {
                widgetSettings.listType = NoteListType.LAST_UPDATED.getId() ;
            }
            saveSettings(context, widgetSettings);
        }
    }
}
