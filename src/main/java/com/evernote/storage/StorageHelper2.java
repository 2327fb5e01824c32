package com.evernote.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evernote.AppPrefs;
import com.evernote.client.Account2;
import com.evernote.util.AccountArray;

import java.io.File;

/**
 * Where the app's files lie: on external storage, on a removable card, or in internal memory; and
 * the card preference of the active account's database.
 */
public class StorageHelper2 {

    private final Context context;

    public StorageHelper2(Context context) {
        this.context = context;
    }

    /** Whether the path lies on a shared or removable storage volume rather than internal memory. */
    public static boolean isExternalPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return !Environment.MEDIA_UNKNOWN.equals(Environment.getExternalStorageState(new File(path)));
    }

    /** Whether the path lies on a removable storage volume (an SD card). */
    public static boolean isOnSdCard(Context context, String path) {
        if (!isExternalPath(context, path)) {
            return false;
        }
        try {
            return Environment.isExternalStorageRemovable(new File(path));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Records, when an account becomes the active one, whether its database lies on the SD card,
     * so the card preference follows the account in use.
     */
    public void saveActiveAccount(Account2 account, AccountArray<Account2> accounts) {
        String dbPath = account.getAccountInfo().getDbPath();
        AppPrefs.dbOnSdCard.setValue(!TextUtils.isEmpty(dbPath) && new File(dbPath).exists() && isOnSdCard(context, dbPath));
    }
}
