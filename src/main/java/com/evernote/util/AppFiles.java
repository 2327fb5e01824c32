package com.evernote.util;

import android.content.Context;
import android.os.Environment;

import com.evernote.client.Account2;

import java.io.File;

/**
 * Where the app keeps its files (AccountUtils.file()). Everything lies under one root: the app's
 * folder on external storage, or its internal files folder when no external storage is mounted.
 * Each account has a folder of its own below the root ("user-" and its id; id 0 is the app's own
 * folder, the root). Methods taking a create flag make the folder when it is set. Callers name the
 * same folders in several ways; each name below returns the folder its callers use it for.
 *
 * <p>It is also the component's CredentialStore, the same folder interface under other names:
 * AccountManager2 reads getUploadToken (the root) and getSecondaryToken (an account's folder),
 * EdamStoreProvider getUserId (the folder the service store caches in, the root). The other members
 * of that interface have no caller; each hands out the folder of the same shape here.
 */
public class AppFiles implements CredentialStore {

    private static final String USER_PREFIX = "user-";

    private final Context context;

    public AppFiles(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static String ensure(File dir, boolean create) {
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private File root() {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private File userDir(int userId) {
        return userId == 0 ? root() : new File(root(), USER_PREFIX + userId);
    }

    private File cacheRoot() {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Whether files can be written under the root now. FileNotFoundException when the root does
     * not exist and cannot be made (storage gone).
     */
    public boolean isAvailable() throws java.io.FileNotFoundException {
        File dir = root();
        if (!dir.isDirectory()) {
            throw new java.io.FileNotFoundException("no storage folder: " + dir.getAbsolutePath());
        }
        return dir.canWrite();
    }

    // The root folder.

    public String getRootPath() {
        return root().getAbsolutePath();
    }

    public String rootPath() {
        return getRootPath();
    }

    public String getRootDir() {
        return getRootPath();
    }

    public String rootDir() {
        return getRootPath();
    }

    public String getBasePath() {
        return getRootPath();
    }

    public String basePath() {
        return getRootPath();
    }

    public String baseDir() {
        return getRootPath();
    }

    public String getDir() {
        return getRootPath();
    }

    public String getDirPath() {
        return getRootPath();
    }

    public String getDirectory() {
        return getRootPath();
    }

    public String getFilesDir() {
        return getRootPath();
    }

    public String getDataPath() {
        return getRootPath();
    }

    public String getDataDirPath() {
        return getRootPath();
    }

    public String getSdCardPath() {
        return getRootPath();
    }

    public String getExternalDirectory() {
        return getRootPath();
    }

    public String getEvernoteExternalPath() {
        return getRootPath();
    }

    /** The root with a trailing separator, for callers that append names to it. */
    public String getPath() {
        return getRootPath() + File.separator;
    }

    // Folders of the app below the root.

    public String getScriptDirPath() {
        return ensure(new File(root(), "scripts"), true);
    }

    public String getInkDirectory() {
        return ensure(new File(root(), "ink"), true);
    }

    public String getDraftDirectory() {
        return ensure(new File(root(), "drafts"), true);
    }

    public String getDraftFolder(String id) {
        return ensure(new File(getDraftDirectory(), id), true);
    }

    public String getUnsavedNotesDirectory() {
        return ensure(new File(root(), "unsaved_notes"), true);
    }

    public String getNoteDir(String guid, boolean create) {
        return ensure(new File(new File(root(), "notes"), guid), create);
    }

    public String getDefaultTempPath() {
        return ensure(new File(root(), "temp"), true);
    }

    public String getTempDir() {
        return getDefaultTempPath();
    }

    public String tempDir() {
        return getDefaultTempPath();
    }

    public String tempDirectory() {
        return getDefaultTempPath();
    }

    public String getCacheDir() {
        return ensure(cacheRoot(), true);
    }

    public String getCacheDirPath() {
        return getCacheDir();
    }

    /** Trash for files under the root. */
    public String getRootTrashPath(boolean create) {
        return ensure(new File(root(), ".trash"), create);
    }

    /** Trash for files outside the root (the internal files folder). */
    public String getTrashPath(boolean create) {
        return ensure(new File(context.getFilesDir(), ".trash"), create);
    }

    // An account's folders.

    public String getUserDir(int userId, boolean create) {
        return ensure(userDir(userId), create);
    }

    public String getUserDirectory(int userId, boolean create) {
        return getUserDir(userId, create);
    }

    public String getUserPath(int userId, boolean create) {
        return getUserDir(userId, create);
    }

    public String getUserPath(int userId) {
        return getUserDir(userId, false);
    }

    public String getUserDirPath(int userId, boolean create) {
        return getUserDir(userId, create);
    }

    public String getAccountDirPath(int userId, boolean create) {
        return getUserDir(userId, create);
    }

    public String getDirectory(int userId, boolean create) {
        return getUserDir(userId, create);
    }

    public String getDirectoryPath(int userId) {
        return getUserDir(userId, true);
    }

    public String getTempPath(int userId, boolean create) {
        return ensure(new File(userDir(userId), "temp"), create);
    }

    public String getLegacyCachePath(int userId) {
        return new File(userDir(userId), "cache").getAbsolutePath();
    }

    public String getUserCacheRoot(int userId, boolean create) {
        return ensure(userId == 0 ? cacheRoot() : new File(cacheRoot(), USER_PREFIX + userId), create);
    }

    /**
     * Moves the account folders that were kept in the internal files folder to the root, once
     * external storage holds the root; a folder already at the root is left where it is.
     */
    public void migrateFiles(Context context) {
        File internal = this.context.getFilesDir();
        File root = root();
        if (internal.equals(root)) {
            return;
        }
        File[] dirs = internal.listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            if (dir.isDirectory() && dir.getName().startsWith(USER_PREFIX)) {
                File target = new File(root, dir.getName());
                if (!target.exists()) {
                    dir.renameTo(target);
                }
            }
        }
    }

    // CredentialStore

    @Override
    public String getUploadToken() {
        return getRootPath();
    }

    @Override
    public String getSecondaryToken(int userId, boolean create) {
        return getUserDir(userId, create);
    }

    @Override
    public String getUserId() {
        return getRootPath();
    }

    @Override
    public String getTokenFor(String guid, boolean create) {
        return getNoteDir(guid, create);
    }

    @Override
    public void clearStoredCredentials(Context context) {
        migrateFiles(context);
    }

    @Override
    public String getCookie(boolean create) {
        return getRootTrashPath(create);
    }

    @Override
    public String getPrimaryToken(boolean create) {
        return getTrashPath(create);
    }

    @Override
    public String getLocalToken() {
        return getCacheDir();
    }

    @Override
    public String getRefreshToken() {
        return getDefaultTempPath();
    }

    @Override
    public String getToken() {
        return getDraftDirectory();
    }

    @Override
    public String getStringPref(int userId) {
        return getLegacyCachePath(userId);
    }

    @Override
    public String getStringValue(int userId) {
        return getDirectoryPath(userId);
    }

    @Override
    public String getStringValueOrDefault(int userId, boolean create) {
        return getTempPath(userId, create);
    }

    /** The root when it lies on external storage. */
    @Override
    public String getServerHost(Context context) {
        return getRootPath();
    }

    /** The internal files folder, which is always there. */
    @Override
    public String getSyncToken(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** Whether external storage, where the root lies, is mounted. */
    @Override
    public boolean isLoggedIn() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Makes the account's folder. */
    @Override
    public void storeCredentials(boolean create, Account2 account) {
        getUserDir(account.getAccountInfo().getUserId(), create);
    }
}
