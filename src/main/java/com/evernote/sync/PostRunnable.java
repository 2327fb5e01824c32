/*
 * Keeps a process-wide set of pending SyncTask objects mirrored in SyncTaskStore preferences, so
 * queued work survives restarts. The set is built lazily by loadTasks from the stored entries, and
 * both public methods call it first, so the set is never read while null. enqueue adds a task and
 * persists it. runTasks executes every pending task and either drops it from both memory and
 * storage when it succeeds or hits the retry cap, or persists it again for a later run.
 */
package com.evernote.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.SyncTaskStore;
import com.evernote.util.CrashReporter;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import logging2.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRunnable
{
    protected static final Logger2 log = Logger2.forTag(
            PostRunnable.class.getSimpleName());

    /**
     * Stays null until the first loadTasks call. After that it is backed by ConcurrentHashMap, so
     * tasks can be removed during iteration.
     */
    private static Set<SyncTask> pendingTasks = null;

    // Adds the task to the pending set and persists it.
    public static void enqueue(final SyncTask task) {
        loadTasks();
        final Set<SyncTask> tasks = pendingTasks;
        tasks.add(task);
        final Context context = Evernote.getAppContext();
        SyncTaskStore.saveSyncTask(context,task);
    }

    // Restores persisted tasks once; the key's part before '_' is the task class name,
    // the value is its JSON. Entries that cannot be restored are dropped.
    private static void loadTasks() {
        if (pendingTasks != null) {
            return;
        }

        final Set<SyncTask> tasks =
                Collections.newSetFromMap(new ConcurrentHashMap<SyncTask, Boolean>());
        // The set is published before the restore loop runs, so later calls to loadTasks return at
        // the null check.
        pendingTasks = tasks;

        final SharedPreferences prefs = SyncTaskStore.getSyncTaskPreferences(Evernote.getAppContext());
        final Map<String, ?> taskPrefsMap = prefs.getAll();
        final Set<String> taskIds = taskPrefsMap.keySet();
        final Iterator<String> iterator = taskIds.iterator();
        log.debug("initSyncTasks(): Starting... ",null);

        while (iterator.hasNext()) {
            final String stringIdNumber = iterator.next();
            final Object something = taskPrefsMap.get(stringIdNumber);
            // Entries whose value is not a String are skipped and left in the preferences.
            if (!(something instanceof String)) continue;
            final String stringJson = (String) something;
            // For example, key "pkg.MyTask_5" gives class name "pkg.MyTask", and a key with no
            // underscore is used whole as the class name.
            final int index = stringIdNumber.indexOf('_');
            final String className;
            if (index == -1) {
                className = stringIdNumber;
            } else {
                className = stringIdNumber.substring(0, index);
            }
            try {
                @SuppressWarnings("unchecked")
                final Class<SyncTask> taskClass = (Class<SyncTask>) Class.forName(className);
                // Every restorable task class needs a public (JSONObject, String) constructor. The
                // full preference key is passed as the String argument.
                final SyncTask newTask = taskClass.getConstructor(new Class[]{JSONObject.class, String.class})
                        .newInstance(new JSONObject(stringJson), stringIdNumber);

                tasks.add(newTask);
                log.debug("initSyncTasks(): Initialized SyncTask " + newTask.getStringId(),null);
            } catch (ClassNotFoundException e) {
                log.error("initSyncTasks(): Class likely removed - Failed to find class: " + className, e);
                prefs.edit().remove(stringIdNumber).apply();
            } catch (NoSuchMethodException e) {
                log.error("initSyncTasks(): Failed to find the constructor for class: " + className, e);
                prefs.edit().remove(stringIdNumber).apply();
            } catch (JSONException e) {
                log.error("initSyncTasks(): Failed to parse the JSON for class: " + className, e);
                prefs.edit().remove(stringIdNumber).apply();
            } catch (Exception e) {
                log.error("initSyncTasks(): Other exception for class: " + className, e);
                prefs.edit().remove(stringIdNumber).apply();
            }
        }
    }

    // Runs all pending tasks; removes those that succeeded or exceeded the retry limit,
    // and keeps and persists the others for a retry.
    public static void runTasks()
    {
        loadTasks();
        // The iterator over the ConcurrentHashMap-backed set is weakly consistent, so the removals
        // below do not throw ConcurrentModificationException.
        for (SyncTask task : pendingTasks)
        {
            boolean succeeded;
            // Any Throwable, including Errors, is caught and counted as an ordinary failure so
            // that one task cannot stop the rest.
            try {
                succeeded = task.runTask();
            }catch (Throwable t)
            {
                log.error("runSyncTaskInternal(): SyncTask has failed. " + task.getStringId(),t);
                succeeded=false;
            }

            if (succeeded) {
                log.debug("runSyncTasks(): SyncTask " + task.getStringId()+" has succeeded.", null);
                loadTasks();
                pendingTasks.remove(task);
                final Context context = Evernote.getAppContext();
                SyncTaskStore.removeSyncTask(context,task);
                continue;
            }

            // The cap is inclusive: a count of 23 keeps the task for a retry, while 24 or more
            // removes it and reports it to CrashReporter.
            if (task.getTimesTried() >= 24) {
                final String msg = "runSyncTasks(): SyncTask " + task.getStringId() + " has exceeded max tries. Destroying...";
                log.debug(msg, null);
                CrashReporter.reportException(new Exception(msg));
                loadTasks();
                pendingTasks.remove(task);
                final Context context = Evernote.getAppContext();
                SyncTaskStore.removeSyncTask(context,task);
            }
            else
            {
                log.debug("runSyncTasks(): SyncTask "+ task.getStringId() +" has failed. Scheduling retry.", null);
                loadTasks();
                // The failed task stays in memory and is written to storage again for the next
                // runTasks call.
                pendingTasks.add(task);
                final Context context = Evernote.getAppContext();
                SyncTaskStore.saveSyncTask(context,task);
            }
        }
    }
}
