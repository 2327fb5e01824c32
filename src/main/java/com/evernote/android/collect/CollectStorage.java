/*
 * Holds the collect feature's persistent state: a collect_storage folder under the app's files
 * directory, and a collect_prefs preference file. The preference file holds counters, flags, the
 * last attempted job ID and a blocked timestamp. Each getter supplies a default (counts 0, job ID
 * and blocked date -1, flags as coded). Each setter or increment writes with apply(), which
 * updates memory at once and writes to disk in the background. reset() wipes both the folder and
 * every preference.
 */
package com.evernote.android.collect;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.android.multishotcamera.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class CollectStorage {
    private final File storageDir;
    private final SharedPreferences preferences;

    CollectStorage(Context context) {
        storageDir = new File(context.getFilesDir(), "collect_storage");
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences("collect_prefs", 0);

        // When the notification FLE is turned off and was never counted, mark it as already shown.
        if (!preferences.getBoolean("PREF_SHOW_NOTIFICATION_FLE", true)
                && getNotificationFleCount() == 0) {
            // Writes only when the stored count is still 0, so an existing count is never
            // overwritten; PREF_SHOW_NOTIFICATION_FLE is only read in this class, never written.
            setNotificationFleCount(2);
        }
    }

    public void reset() {
        try {
            FileUtils.delete(storageDir);

            boolean mkdirsResult = storageDir.mkdirs();
            // A failed mkdirs is only logged; callers can use ensureStorageDirExists to try again.
            if (!mkdirsResult) {
                logging3.Timber.log(3, null, null, "Failed to create new empty storage directory: " + storageDir);
            }
        } catch (IOException e) {
            logging3.Timber.log(6, null, e, null);
        }
        // Sits outside the try, so preferences are cleared even when deleting the folder threw.
        // This resets every counter and flag to its default and removes the blocked date.
        preferences.edit().clear().apply();
    }

    public void decrementNewImagesToReviewCount() {
        int count = getNewImagesToReviewCount();
        // Floors at zero. For example, 1 is written as 0, and a later call finds 0 and writes
        // nothing.
        if (count > 0) {
            preferences.edit().putInt("PREF_NEW_IMAGES_TO_REVIEW_COUNT", --count).apply();
        }
    }

    public long getBlockedDate() {
        // -1 means never blocked; isBlocked counts only values above 0, so a stored 0 also reads
        // as not blocked.
        return preferences.getLong("PREF_COLLECT_BLOCKED_DATE", -1);
    }

    /**
     * Images collected over all runs, counted one per collected image (reset() clears it).
     */
    int getCollectedCount() {
        return preferences.getInt("PREF_COLLECTED_COUNT", 0);
    }

    void onImageCollected() {
        preferences.edit().putInt("PREF_COLLECTED_COUNT", getCollectedCount() + 1).apply();
    }

    public int getJobRunCount() {
        return preferences.getInt("PREF_COLLECT_JOB_RUN_COUNT", 0);
    }

    public int getLastAttemptedJobId() {
        return preferences.getInt("PREF_LAST_ATTEMPTED_JOB_ID", -1);
    }

    public int getNewImagesToReviewCount() {
        return preferences.getInt("PREF_NEW_IMAGES_TO_REVIEW_COUNT", 0);
    }

    public int getNotificationFleCount() {
        return preferences.getInt("PREF_NOTIFICATION_FLE_COUNT", 0);
    }

    public File getStorageDir() {
        return storageDir;
    }

    public void incrementJobRunCount() {
        preferences.edit().putInt("PREF_COLLECT_JOB_RUN_COUNT", getJobRunCount() + 1).apply();
    }

    public void incrementNewImagesToReviewCount() {
        int count = getNewImagesToReviewCount();
        // Unlike decrement, this always writes and has no upper bound.
        preferences.edit().putInt("PREF_NEW_IMAGES_TO_REVIEW_COUNT", ++count).apply();
    }

    public boolean isBlocked() {
        return getBlockedDate() > 0;
    }

    public boolean isScreenOpened() {
        return preferences.getBoolean("PREF_COLLECT_SCREEN_OPENED", false);
    }

    boolean isRecentImagesScanRequired() {
        // Defaults to true, so after a fresh install or a reset() a scan is required until it is
        // set to false.
        return preferences.getBoolean("PREF_RECENT_IMAGES_SCAN_REQUIRED", true);
    }

    public boolean ensureStorageDirExists() {
        // Short-circuits, so mkdirs is tried only when the folder is missing. It returns false
        // only if the folder was missing and could not be created.
        return this.storageDir.exists() || this.storageDir.mkdirs();
    }

    boolean isStoragePermissionTracked() {
        return preferences.getBoolean("PREF_STORAGE_PERMISSION_TRACKED", false);
    }

    public void clearBlockedDate() {
        // Removing the key makes getBlockedDate fall back to -1, so isBlocked turns false.
        preferences.edit().remove("PREF_COLLECT_BLOCKED_DATE").apply();
    }

    public void setBlockedDate(long blockedDate) {
        preferences.edit().putLong("PREF_COLLECT_BLOCKED_DATE", blockedDate).apply();
    }

    public void setScreenOpened(boolean isOpened) {
        preferences.edit().putBoolean("PREF_COLLECT_SCREEN_OPENED", isOpened).apply();
    }

    public void setLastAttemptedJobId(int jobId) {
        preferences.edit().putInt("PREF_LAST_ATTEMPTED_JOB_ID", jobId).apply();
    }

    public void setNewImagesToReviewCount(int newImagesToReviewCount) {
        preferences.edit().putInt("PREF_NEW_IMAGES_TO_REVIEW_COUNT", newImagesToReviewCount).apply();
    }

    public void setNotificationFleCount(int count) {
        preferences.edit().putInt("PREF_NOTIFICATION_FLE_COUNT", count).apply();
    }

    void setRecentImagesScanRequired(boolean recentImagesScanRequired) {
        preferences.edit().putBoolean("PREF_RECENT_IMAGES_SCAN_REQUIRED", recentImagesScanRequired).apply();
    }

    public void setShowFle(boolean showFle) {
        preferences.edit().putBoolean("PREF_SHOW_FLE", showFle).apply();
    }

    void setStoragePermissionTracked(boolean isStoragePermissionTracked) {
        preferences.edit().putBoolean("PREF_STORAGE_PERMISSION_TRACKED", isStoragePermissionTracked).apply();
    }

    public boolean isShowFle() {
        // Defaults to true, so the FLE shows until false is stored. This is a different key from
        // the PREF_SHOW_NOTIFICATION_FLE read in the constructor.
        return preferences.getBoolean("PREF_SHOW_FLE", true);
    }
}
