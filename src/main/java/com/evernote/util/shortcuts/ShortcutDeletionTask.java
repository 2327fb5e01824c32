package com.evernote.util.shortcuts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.ShortcutUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import logging2.Logger2;

/**
 * Deletes one shortcut row for an account. It can first re-resolve identifiers, then reads the
 * shortcut's stored order, deletes the matching rows, asks the provider to update the orders of
 * later shortcuts, stamps the local update time and optionally refreshes settings.
 * `doInBackground` runs this with a settings refresh, and callers may also call `doBackgroundWork`
 * directly off the main thread. `onPostExecute` always notifies, shows a toast and calls the
 * listener; `succeeded` is the only record of whether a row was actually removed.
 */
public class ShortcutDeletionTask extends AsyncTask<Void, Void, Void> {

    protected static final Logger2 LOG = Logger2.forClass(ShortcutDeletionTask.class);

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private Account2 account;

    @Nullable
    private ItemType shortcutType;
    private String identifier;
    private String linkedIdentifier;

    private ShortcutUtil.ShortcutsListener listener;
    private boolean verifyExists;
    private boolean succeeded;

    public ShortcutDeletionTask(Context context, Account2 account, @Nullable ItemType shortcutType, String identifier, String linkedIdentifier, boolean verifyExists, ShortcutUtil.ShortcutsListener listener) {
        this.context = context;
        this.shortcutType = shortcutType;
        this.identifier = identifier;
        this.account = account;
        this.listener = listener;
        this.verifyExists = verifyExists;
        // For notebook shortcuts the linked identifier is never stored and stays null.
        if (shortcutType != ItemType.NOTEBOOK) {
            this.linkedIdentifier = linkedIdentifier;
        }
    }

    /***
     * Returns true if background processing completed successfully.
     */
    public boolean backgroundWorkCompletedSuccessfully() {
        return succeeded;
    }

    /**
     * Can be called on a background thread.
     */
    public Void doBackgroundWork(boolean dispatchSettingsUpdate) {
        if (context == null || account == null) {
            // Returns early without setting `succeeded`, so `backgroundWorkCompletedSuccessfully`
            // reports false.
            return null;
        }

        if (verifyExists) {
            if (shortcutType == ItemType.NOTEBOOK) {
                // With `verifyExists`, a notebook identifier is replaced by the GUID returned for
                // it before lookup.
                identifier = account.getNoteStoreProvider().getLinkedNotebookGuid(identifier);
            } else if (shortcutType == ItemType.TAG) {
                TagUtil.NotebookInfo info = account.getDataProvider().getNotebookInfo(identifier);
                // The linked identifier is cleared for a business user whose business id equals
                // `info.count`; otherwise it becomes the notebook GUID from `getNotebookInfo`.
                if (account.getAccountInfo().isBusinessUser() && account.getAccountInfo().getBusinessId() == info.count) {
                    linkedIdentifier = null;
                } else {
                    linkedIdentifier = info.notebookGuid;
                }
            } else if (shortcutType == ItemType.NOTE) {
                if (!TextUtils.isEmpty(linkedIdentifier)) {
                    linkedIdentifier = account.getNoteStoreProvider().getLinkedNotebookGuid(linkedIdentifier);
                }
            }
        }

        // A shortcut with no identifier is looked up by its type value instead; for example, a
        // type-only shortcut uses `shortcutType.getValue()` as its identifier.
        String shortcutId = identifier;
        if (shortcutId == null) {
            shortcutId = shortcutType.getValue();
        }

        // get order from account shortcut table
        Integer shortcutOrder = null;
        Cursor c = null;
        String selection = null;
        String[] selectionArgs = null;
        try {
            // The same selection and arguments are kept for the delete below, so it removes
            // exactly the rows this query matched.
            selectionArgs = new String[]{shortcutType.getValue(), shortcutId};
            selection = "shortcut_type=? AND identifier=?";
            c = account.getNotesProvider().query(ProviderContract.Shortcuts.CONTENT_URI,
                    new String[]{"shortcut_order"},
                    "shortcut_type=? AND identifier=?",
                    selectionArgs,
                    null);

            // Only the first matching row's order is read. If no row matches, `shortcutOrder`
            // stays null and nothing is deleted.
            if (c != null && c.moveToFirst()) {
                shortcutOrder = c.getInt(0);
            }
        } catch (Exception e) {
            LOG.error("error checking if shortcut exists before removal", e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        try {
            // delete shortcuts with matching guid and type
            if (shortcutOrder != null) {
                // Removes every row with this type and identifier, not only the first.
                account.getSyncStatus().delete(ProviderContract.Shortcuts.CONTENT_URI, selection, selectionArgs);

                // shift other shortcuts' orders
                account.getTimeProvider().update(ProviderContract.Shortcuts.ORDER_URI, null,
                        "shortcut_order>" + shortcutOrder, null);

                account.getAccountInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());

                if (dispatchSettingsUpdate) {
                    account.getSettingsProvider().refresh(true);
                }
                // Set only after the delete, the order update and the timestamp all succeed. Any
                // exception leaves it false.
                succeeded = true;
            }
        } catch (Exception e) {
            LOG.error("error removing shortcut", e);
        }

        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The `AsyncTask` path always asks for a settings refresh after a successful delete.
        return doBackgroundWork(true);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs whether or not the deletion succeeded, so the toast and listener fire even when no
        // row was removed.
        ShortcutUtil.notifyShortcutsUpdated(context, "Shortcuts deletion task");
        ToastUtils.show(R.string.shortcut_removed, 1, 0);
        if (listener != null) {
            listener.onShortcutsChanged();
        }
    }
}
