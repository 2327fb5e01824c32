/*
 * Commits a preferences editor while holding the account's lock, but only if the account is still
 * active; for an inactive account it logs a warning and the edits are dropped.
 */
package com.evernote.client;

import android.content.SharedPreferences;

class CommitEditorTask
implements Runnable
{

    final Account2 account;

    final SharedPreferences.Editor editor;

    CommitEditorTask(CachedSharedPreferences.CachedEditor cachedEditor, Account2 account, SharedPreferences.Editor editor) {
        this.account = account;
        this.editor = editor;
    }

    @Override
    public void run() {
        // Locking on the account makes the active check and the commit happen as one step with
        // respect to other code that locks the account.
        synchronized (account.getLock()) {
            if (account.isActive()) {
                editor.commit();
            } else {
                CachedSharedPreferences.LOGGER.warn("EDITING THE ACCOUNT INFO OF AN INVALID ACCOUNT. CHANGES WILL BE IGNORED.", null);
            }
        }
    }
}
