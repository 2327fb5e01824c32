package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.sync.SyncTask;

import logging2.Logger2;

import org.json.JSONObject;

public class SyncTaskStore {
    protected static final Logger2 logger = Logger2.forTag(SyncTaskStore.class.getSimpleName());

    /** Get the private preference file that holds persisted SyncTask information */
    private static final String PREF_SYNC_TASKS = "PREF_SYNC_TASKS";
    /**
     * One private file holds both the task JSON and the per-class counters.
     */
    public static SharedPreferences getSyncTaskPreferences(Context context) {
        return context.getSharedPreferences(PREF_SYNC_TASKS, Context.MODE_PRIVATE);
    }

    /**
     * Increment the counter kept in preferences for this SyncTask class.
     *
     * @param context  The context to get the preferences for.
     * @param syncTask The class whose stored counter will be incremented.
     * @return The current value of the counter before incrementing.
     */
    public static int incrementAndGetCount(Context context, SyncTask syncTask) {
        // Returns the count before incrementing: the first call for a class returns 0 and stores
        // 1. The key is the class name plus "_count", so all tasks of one class share one counter.
        SharedPreferences sharedPref = getSyncTaskPreferences(context);
        String countKey = syncTask.getClass().getName() + "_count";
        int count = sharedPref.getInt(countKey, 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        int newCount = count + 1;
        editor.putInt(countKey, newCount).apply();
        logger.debug("incrementAndGetCount(): Increment SyncTask " + syncTask.getClass().getName() + " count to " + newCount, null);
        return count;
    }

    /**
     * Removes the SyncTask from the storage for persisted SyncTasks.
     *
     * @param context  The context to get the preferences for.
     * @param syncTask The SyncTask to remove.
     */
    public static void removeSyncTask(Context context, SyncTask syncTask) {
        logger.debug("removeSyncTask(): Removing " + syncTask.getStringId(), null);
        // Removes only the task's JSON; the per-class counter under "<class>_count" stays.
        getSyncTaskPreferences(context).edit().remove(syncTask.getStringId()).apply();
    }

    /**
     * Stores the SyncTask's arguments as JSON under its id.
     *
     * @param context
     * @param syncTask
     */
    public static void saveSyncTask(Context context, SyncTask syncTask) {
        JSONObject json = syncTask.convertArgsToJSON();
        logger.debug("saveSyncTask(): Saving " + syncTask.getStringId() + " which we tried " + syncTask.getTimesTried(), null);
        // Stored under getStringId(), so a later save with the same id replaces the earlier JSON.
        // clearPreferences wipes this whole file.
        getSyncTaskPreferences(context).edit().putString(syncTask.getStringId(), json.toString()).apply();
    }
}
