/*
 * Keeps one open TileCache per user id in a static SparseArray, opening it lazily and closing and
 * removing it on close, compaction or deletion. The store lives in a mapthumbdb directory under
 * either the app's internal files directory or the account's user directory. The
 * THUMBNAIL_ON_INTERNAL_STORAGE preference picks that directory and also sets the storage type and
 * the compaction threshold. Every method that touches the map holds the ThumbnailStore class lock,
 * through a synchronized block or a static synchronized method. Close, compact and delete log
 * failures and return instead of throwing.
 */
package app.provider;

import android.content.Context;
import android.util.SparseArray;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.provider.ResourceProvider;
import com.evernote.util.AccountUtils;
import com.evernote.util.CrashReporter;

import logging2.Logger2;

import tilecache.StoreIterator;
import tilecache.TileCache;
import tilecache.TileCacheStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * TileCache wrapper for thumbnails
 */
public class ThumbnailStore {
  protected static final Logger2 log = Logger2.forClass(ThumbnailStore.class);
  /**
   * Keyed by user id; read and changed only while holding the class lock.
   */
  private static SparseArray<TileCache> dataStores = new SparseArray();

  /**
   * The entry is removed even when close throws, so the next getOrOpenDataStore opens a fresh
   * store.
   */
  public static void closeDataStore(Account2 accountInfo) {
    synchronized (ThumbnailStore.class) {
      TileCache dataStore = dataStores.get(accountInfo.getUserId());
      if (dataStore != null) {
        try {
          dataStore.close();
        } catch (Throwable t) {
          log.error("calling closeDataStores", t);
          CrashReporter.reportException(t);
        }
        dataStores.remove(accountInfo.getUserId());
      }
    }
  }

  /**
   * Works only on a store that is already open; when none is open, nothing is compacted and
   * nothing is closed.
   */
  public static synchronized void compactDataStore(Account2 accountInfo) {
    TileCache dataStore = dataStores.get(accountInfo.getUserId());
    boolean isCompacted = false;

    try {
      log.debug("compactDataStore", null);
      if (dataStore != null) {
        boolean saveOnInternalStorage =
            AppPreferences.getAppPreferences(Evernote.getAppContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE",
                false);
        StoreIterator iter = dataStore.openIterator();
        int nKeysAlive = iter.keysAliveCount();
        int nKeysDelete = iter.keysDeletedCount();
        int nTotalMaps = iter.totalMapsCount();
        float ratio = 0f;

        if (nKeysAlive > 0) {
          // With no live keys the ratio stays 0, which avoids dividing by zero; for example, 40
          // deleted over 100 alive gives 0.4.
          ratio = (nKeysDelete + 0.0f) / nKeysAlive;
        }

        // The map-count threshold is 1 on internal storage and 10 otherwise; for example, 12 maps
        // on external storage take this branch whatever the ratio is.
        if (nTotalMaps > (saveOnInternalStorage ? 1 : 10)) {
          // too many maps: compact with the lru option
          log.debug("compactDataStore-lru case: compacting threshold met nKeysAlive = " +
              nKeysAlive +
              " nKeysDelete = " + nKeysDelete +
              " nTotalMaps = " + nTotalMaps +
              " ratio = " + ratio, null);
          long startTime = System.nanoTime();
          isCompacted = dataStore.supportsScale(1, 1.5f);
          long endTime = System.nanoTime();
          log.debug("compactDataStore: compact lru time = " + (endTime - startTime) / (1000 * 1000)
              + " compacted = " + isCompacted, null);
        }
        // if delete ratio is >= 0.4 and number of maps > 1 then compact with the delete option
        else if (ratio >= 0.40f && nTotalMaps > 1) {
          log.debug("compactDataStore-delete case:compacting threshold met nKeysAlive = " +
              nKeysAlive +
              " nKeysDelete = " + nKeysDelete +
              " nTotalMaps = " + nTotalMaps +
              " ratio = " + ratio, null);
          long startTime = System.nanoTime();
          isCompacted = dataStore.supportsScale(2, 0.0f);
          long endTime = System.nanoTime();
          log.debug("compactDataStore: compact delete time = " + (endTime - startTime) / (1000 * 1000)
              + " compacted = " + isCompacted, null);
        } else {
          log.debug("compactDataStore:Not compacting threshold not met nKeysAlive = " +
              nKeysAlive +
              " nKeysDelete = " + nKeysDelete +
              " nTotalMaps = " + nTotalMaps +
              " ratio = " + ratio, null);
        }
      }
    } catch (Throwable t) {
      log.error("compactDataStore:" + "compact", t);
      CrashReporter.reportException(t);
    }

    // A compacted store is closed and dropped from the map, so the next getOrOpenDataStore reopens
    // it; isCompacted stays false whenever dataStore is null.
    if (isCompacted) {
      try {
        dataStore.close();
      } catch (Throwable t) {
        log.error("compactDataStore:" + "close", t);
        CrashReporter.reportException(t);
      }
      dataStores.remove(accountInfo.getUserId());
    } else {
      log.debug("compactDataStore: not closing since not compacted", null);
    }
  }

  /**
   * Create thumbnail directory if needed
   */
  private static boolean createThumbnailDir(int user_id) {
    // Returns false only when a Throwable is thrown, for example by getThumbnailDir; the result of
    // mkdirs is not examined.
    File dir = null;

    try {

      dir = getThumbnailDir(user_id);

      if (!dir.isDirectory()) {
        log.info("Making thumbnail directory " + dir, null);
        dir.mkdirs();
      }

      return true;
    } catch (Throwable t) {
      log.error("Exception wile creating dir=" + dir, t);
      return false;
    }
  }

  /**
   * Both paths end in a mapthumbdb folder: internal storage uses files-dir/user-<id>, external
   * uses the account's user directory.
   */
  public static File getThumbnailDir(int user_id) throws FileNotFoundException {
    Context context = com.evernote.Evernote.getAppContext();

    boolean saveOnInternalStorage =
        AppPreferences.getAppPreferences(context).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE",
            false);

    if (saveOnInternalStorage) {
      String dir = context.getFilesDir() + "/user-" + String.valueOf(user_id) + "/mapthumbdb";

      return new File(dir);
    } else {
      return new File(AccountUtils.file().getUserDirectory(user_id, false) + "/mapthumbdb");
    }
  }

  /**
   * Opens at most one store per user under the lock; if the directory step fails, nothing is
   * stored and null is returned.
   */
  public static TileCache getOrOpenDataStore(int user_id) throws Exception {
    synchronized (ThumbnailStore.class) {
      if (dataStores.get(user_id) == null) {

        if (createThumbnailDir(user_id)) {

          TileCacheStore.StoreSpec storeSpec = new TileCacheStore.StoreSpec();

          // Storage type 3 is the default and switches to 2 when the internal-storage preference
          // is on.
          storeSpec.storageType = 3;
          storeSpec.directory = getThumbnailDir(user_id).getAbsolutePath();
          // Data files start at 1 MB and are capped at 20 MB each.
          storeSpec.dataFileSize = 1024 * 1024; // 1 MB
          storeSpec.maxDataFileSize = 20 * 1024 * 1024; // 20 MB
          storeSpec.filePrefix = "thumbnails";

          boolean saveOnInternalStorage =
              AppPreferences.getAppPreferences(com.evernote.Evernote.getAppContext()).getBoolean
                  ("THUMBNAIL_ON_INTERNAL_STORAGE",
                      false);

          if (saveOnInternalStorage) {
            storeSpec.storageType = 2;
          }

          long startTime = System.nanoTime();
          log.debug("opening thumbstore", null);
          TileCache dataStore = new TileCacheStore(storeSpec);
          long endTime = System.nanoTime();
          log.debug("opened thumbstore time = " + (endTime - startTime) / (1000 * 1000), null);

          dataStores.put(user_id, dataStore);
        }
      }

      return dataStores.get(user_id);
    }
  }

  /**
   * The open store is closed and removed first, with the finally making sure removal happens even
   * if close throws. The directory is then moved to trash along with lockedFiles. Returns false
   * when the directory does not exist or any step throws.
   */
  public static boolean deleteDataStore(int user_id, List<File> lockedFiles) {
    synchronized (ThumbnailStore.class) {
      try {
        TileCache dataStore = dataStores.get(user_id);

        if (dataStore != null) {
          try {
            dataStore.close();
          } finally {
            dataStores.remove(user_id);
          }
        }

        final File dir = getThumbnailDir(user_id);

        if (dir.exists()) {
          log.debug("directory=" + dir + " exists", null);
          boolean success = ResourceProvider.moveFileToTrash(dir, lockedFiles);
          log.debug("Rename thumbs dir: " + success, null);
          return success;
        }
        return false;
      } catch (Throwable t) {
        log.debug("calling deleteDataStore", t);
        CrashReporter.reportException(t);
        return false;
      }
    }
  }
}
