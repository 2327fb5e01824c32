package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.publicinterface.ProviderContract;
import com.obnevio.R;

import logging2.Logger2;

/**
 * Adds one shortcut row after the existing ones (the counterpart of shortcuts.ShortcutDeletionTask) and
 * stamps the shortcuts update time. A shortcut that already stands is left as it is.
 */
public class ShortcutAdditionTask extends AsyncTask<Void, Void, Void> {

    protected static final Logger2 LOG = Logger2.forClass(ShortcutAdditionTask.class);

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

    public ShortcutAdditionTask(Context context, Account2 account, @Nullable ItemType shortcutType, String identifier, String linkedIdentifier, boolean verifyExists, ShortcutUtil.ShortcutsListener listener) {
        this.context = context;
        this.account = account;
        this.shortcutType = shortcutType;
        this.identifier = identifier;
        this.listener = listener;
        this.verifyExists = verifyExists;
        // Notebook shortcuts never keep a linked identifier.
        if (shortcutType != ItemType.NOTEBOOK) {
            this.linkedIdentifier = linkedIdentifier;
        }
    }

    /**
     * The shortcut that [intent] describes: "TYPE" (an ItemType value), "guid" (a stack's
     * "stack_name"), "linked_notebook_guid"; "is_linked_flag" asks to resolve the guids first.
     */
    public ShortcutAdditionTask(Context context, Account2 account, Intent intent, ShortcutUtil.ShortcutsListener listener) {
        this(context, account, ItemType.Companion.fromValue(String.valueOf(intent.getStringExtra("TYPE"))),
                intent.hasExtra("guid") ? intent.getStringExtra("guid") : intent.getStringExtra("stack_name"),
                intent.getStringExtra("linked_notebook_guid"), intent.getBooleanExtra("is_linked_flag", false), listener);
    }

    /** True once the shortcut stands (added now or before). */
    public boolean backgroundWorkCompletedSuccessfully() {
        return succeeded;
    }

    /**
     * Can be called on a background thread.
     */
    public Void doBackgroundWork(boolean dispatchSettingsUpdate) {
        if (context == null || account == null) {
            return null;
        }
        if (verifyExists) {
            if (shortcutType == ItemType.NOTEBOOK) {
                identifier = account.getNoteStoreProvider().getLinkedNotebookGuid(identifier);
            } else if (shortcutType == ItemType.NOTE && !TextUtils.isEmpty(linkedIdentifier)) {
                linkedIdentifier = account.getNoteStoreProvider().getLinkedNotebookGuid(linkedIdentifier);
            }
        }
        String shortcutId = identifier;
        // A shortcut without an identifier (a whole list) is stored under its type's value.
        if (shortcutId == null) {
            shortcutId = shortcutType.getValue();
        }

        Cursor c = null;
        boolean exists = false;
        int nextOrder = 0;
        try {
            c = account.getNotesProvider().query(ProviderContract.Shortcuts.CONTENT_URI,
                    new String[]{"shortcut_order", "shortcut_type", "identifier"}, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    nextOrder = Math.max(nextOrder, c.getInt(0) + 1);
                    if (shortcutType.getValue().equals(c.getString(1)) && shortcutId.equals(c.getString(2))) {
                        exists = true;
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("error reading shortcuts before adding one", e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (exists) {
            succeeded = true;
            return null;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("shortcut_order", nextOrder);
            values.put("shortcut_type", shortcutType.getValue());
            values.put("identifier", shortcutId);
            values.put("linked_notebook_guid", linkedIdentifier);
            if (account.getTimeProvider().insert(ProviderContract.Shortcuts.CONTENT_URI, values) == null) {
                LOG.error("shortcut row not inserted", null);
                return null;
            }
            account.getAccountInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
            if (dispatchSettingsUpdate) {
                account.getSettingsProvider().refresh(true);
            }
            succeeded = true;
        } catch (Exception e) {
            LOG.error("error adding shortcut", e);
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return doBackgroundWork(true);
    }

    @Override
    protected void onPostExecute(Void result) {
        ShortcutUtil.notifyShortcutsUpdated(context, "Shortcuts addition task");
        ToastUtils.show(succeeded ? R.string.shortcut_added : R.string.operation_failed, 1, 0);
        if (listener != null) {
            listener.onShortcutsChanged();
        }
    }
}
