/*
 * Frees disk space by clearing cached content of older notes when free storage runs low, at most
 * once per day. Three static values, the last cleanup time, the storage after the last cleanup and
 * the day offset last used, are guarded by one lock. They are loaded lazily from app preferences
 * and written back after a cleanup. The check works out how many days back notes can be treated as
 * already cleaned. It then clears cache older than 60, 30 and 15 days in turn, and stops once more
 * than 204,800,000 bytes are free.
 */
package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.provider.ResourceProvider;
import com.evernote.util.AccountUtils;
import com.evernote.util.FileSizeFormatter;

import logging2.Logger2;

import java.io.File;

@SuppressLint({"CommitPrefEdits"})
public class CacheCleanup {

    protected static final Logger2 LOG = Logger2.forTag(CacheCleanup.class.getSimpleName());
    // Kept in descending order, so the last element is the smallest offset and each pass clears a
    // wider range than the one before.
    private static final int cleanupDayOffsets[];
    // Held for a whole check; load and save take it again, which Java allows because monitors are
    // reentrant.
    protected static final Object lock = new Object();
    private static int sLastCleanupDayOffset;

    private static void loadCleanupPersistences(boolean force) {
        synchronized (lock) {
            // Reloads only when forced or when nothing has been loaded yet; a failed load leaves
            // 1, so it is not retried until forceReloadPersistences is called.
            if (force || sLastCleanupTime == 0L) {
                try {
                    SharedPreferences sp = AppPreferences.getAppPreferences(Evernote.getAppContext());
                    // A missing key yields 1, so the first ever check measures days since the
                    // epoch and is never held back by the once-a-day rule.
                    sLastCleanupTime = sp.getLong("CLEANUP_LAST_TIME_PREFKEY", 1L);
                    sLastCleanupStorageOccupied = sp.getLong("CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY", 0);
                    sLastCleanupDayOffset = sp.getInt("CLEANUP_LAST_DAYOFFSET_PREFKEY", 0);

                } catch (Throwable e) {
                    LOG.error("loadCleanupPersistencesIfNeeded(): error: ", e);
                    sLastCleanupTime = 1L;
                }
            }
        }
    }

    public static void checkAndCleanupCacheForOlderNotes(Account2 account) {
        long availableSize;

        synchronized (lock) {

            loadCleanupPersistences(false);
            long daysToAlreadyCleanedNotes = 0L;

            try {
                availableSize = FileSizeFormatter.getAvailableStorage(false);
                if (availableSize > 512000000L) {    // abort if more than 500M is available
                    LOG.debug((new StringBuilder()).append("doCheckAndCleanupCacheForOlderNotes(): available").append(">COMFORT_FREE_STORAGE ").append("  available=").append(availableSize).toString(), null);
                    return;
                }

                long day_ms = 3600L * 24L * 1000L;
                // Integer division floors the result: 30 hours elapsed gives 1 day and 20 hours
                // gives 0. A clock set backwards gives a negative value, which also returns early.
                long daysToLastCleanup = (System.currentTimeMillis() - sLastCleanupTime) / day_ms;
                LOG.debug((new StringBuilder()).append("doCheckAndCleanupCacheForOlderNotes(): daysToLastCleanup=").append(daysToLastCleanup).append(" availableMem=").append(FileSizeFormatter.getAvailableStorage(true)).toString(), null);
                if (daysToLastCleanup < 1L)    // don't do more than once per day
                    return;

                // is it necessary to cleanup more progressively?
                String userPath = AccountUtils.file().getUserPath(account.getUserId(), false);
                long cachedFilesDiskStorage = FileSizeFormatter.getCachedFilesSize(new File(userPath, "notes"), new File(userPath, "linked/notes"));
                // Applies only when some notes are cached and cached plus free space is under
                // 204,800,000 bytes; with no cached files the progressive path is used.
                if (cachedFilesDiskStorage > 0L && cachedFilesDiskStorage + availableSize < 204800000L) {
                    // the cached files + remaining storage is less than 200M, go full cleanup
                    daysToAlreadyCleanedNotes = cleanupDayOffsets[-1 + cleanupDayOffsets.length] + 1;
                } else {
                    // Example: 3 days after a cleanup that used offset 30 gives 33, which exceeds
                    // 30 and 15 but not 60, so the 30-day and 15-day passes run.
                    daysToAlreadyCleanedNotes = daysToLastCleanup + (long) sLastCleanupDayOffset;
                }

                LOG.debug((new StringBuilder()).append("doCheckAndCleanupCacheForOlderNotes(): daysToAlreadyCleanedNotes=").append(daysToAlreadyCleanedNotes).toString(), null);

                // clean older notes cached content
                int dayOffsets[] = cleanupDayOffsets;
                int offsetsLength = dayOffsets.length;

                boolean cleaned = false;
                for (int i = 0; i < offsetsLength; i++) {
                    int dayOffset = dayOffsets[i];
                    // Offsets run largest first, so the oldest cache is cleared before the cutoff
                    // moves closer to now.
                    if (daysToAlreadyCleanedNotes > (long) dayOffset) {
                        long cleanupStartTime = System.currentTimeMillis();
                        long availableMem1 = FileSizeFormatter.getAvailableStorage(true);
                        if (dayOffset > 0) {
                            long now = System.currentTimeMillis();
                            // The long cast before multiplying avoids int overflow: 60 days is
                            // 5,184,000,000 ms, above Integer.MAX_VALUE. For 30 days the cutoff is
                            // now minus 2,592,000,000 ms.
                            long offsetMs = (long) dayOffset * 24L * 3600L * 1000L;
                            try {
                                // A failing pass is swallowed, so the state below is still updated
                                // and the loop moves on to the next offset.
                                ResourceProvider.clearOldCache(now - offsetMs, account, new ContentValues(), null);
                            } catch (Exception e) {
                                // a failed cleanup pass is ignored
                            }
                        }
                        long availableMem2 = FileSizeFormatter.getAvailableStorage(false);
                        // State is updated after every pass that runs, even when the pass freed
                        // nothing.
                        sLastCleanupTime = System.currentTimeMillis();
                        sLastCleanupStorageOccupied = availableMem2;
                        sLastCleanupDayOffset = dayOffset;
                        LOG.debug((new StringBuilder()).append("doCheckAndCleanupCacheForOlderNotes(): sLastCleanupDayOffsetUsed=").append(sLastCleanupDayOffset).append(" cleared=").append(FileSizeFormatter.getAvailableStorage(true) - availableMem1).append(" for: ").append(sLastCleanupTime - cleanupStartTime).append("ms").toString(), null);

                        // Saves and returns as soon as free space exceeds 204,800,000 bytes, so
                        // the remaining smaller offsets are skipped.
                        if (availableMem2 > 204800000L) {    // now have over 200 M free, break out
                            saveCleanupPersistences();
                            return;
                        }
                        cleaned = true;
                    }
                }

                // If no offset qualified, sLastCleanupTime stays unchanged, so the next call
                // computes the same day count again.
                if (cleaned)
                    saveCleanupPersistences();
            } catch (Exception e) {
                LOG.error("doCheckAndCleanupCacheForOlderNotes(): error", e);
            }
        }
    }


    // Overwrites the in-memory state with whatever is currently stored in app preferences.
    public static void forceReloadPersistences() {
        loadCleanupPersistences(true);
    }

    private static void saveCleanupPersistences() {

        synchronized (lock) {

            // The values 0 (never loaded) and 1 (load failed or no stored time) are never written
            // back.
            if (sLastCleanupTime == 0L || sLastCleanupTime == 1L)
                return;
            try {
                SharedPreferences sp = AppPreferences.getAppPreferences(Evernote.getAppContext());
                // commit writes synchronously and holds the lock while it does so.
                sp.edit()
                .putLong("CLEANUP_LAST_TIME_PREFKEY", sLastCleanupTime)
                .putLong("CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY", sLastCleanupStorageOccupied)
                .putInt("CLEANUP_LAST_DAYOFFSET_PREFKEY", sLastCleanupDayOffset)
                .commit();
            } catch (Throwable e) {
                LOG.error("saveCleanupPersistences(): error: ", e);
            }
        }
    }

    private static long sLastCleanupTime = 0L;    // if == 1, then error happened in loadCleanupPersistences()
    private static long sLastCleanupStorageOccupied = 0L;

    static {
        cleanupDayOffsets = (new int[]{
                60, 30, 15
        });
        sLastCleanupDayOffset = 0;
    }

}
