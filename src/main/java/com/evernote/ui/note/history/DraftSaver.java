/*
 * Saves edited HTML back to an existing note as a draft and reports success through a
 * SaveCallback. saveDraft stores the title, guid, resources and callback in fields that
 * DraftSyncCallback reads while the note creator works, so a second call on the same saver
 * overwrites them. An empty guid makes the call do nothing, and any exception is logged, not
 * thrown.
 */
package com.evernote.ui.note.history;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import logging2.Logger2;

public class DraftSaver {

    protected static final Logger2 LOGGER = Logger2.forTag(DraftSaver.class.getSimpleName());
    String guid;
    List<DraftResource> resources = new ArrayList<>();
    String title;
    SaveCallback callback;

    public void saveDraft(String title, String oldNotebookGuid, String oldNoteGuid, String html, String guid, List<DraftResource> resources, SaveCallback callback) {
        Account2 account = AccountUtils.accountManager().getAccount();
        try {
            if (!StringUtils2.isEmpty(guid)) {
                String notebookGuid = oldNotebookGuid;
                // With no old notebook guid, the account's default notebook is used.
                if (StringUtils2.isEmpty(notebookGuid)) {
                    notebookGuid = account.getAccountInfo().getDefaultNotebookGuid();
                }
                this.title = title;
                this.guid = guid;
                this.resources = resources;
                this.callback = callback;
                Context context = Evernote.getAppContext();
                Account2 currentAccount = AccountUtils.accountManager().getAccount();
                // The creator gets the old note guid, the chosen notebook and the HTML, and
                // saveDone is then called on it. onSaved is reached only through DraftSyncCallback
                // when no error comes back.
                new com.evernote.note.composer.draft.NoteCreator(context, oldNoteGuid, notebookGuid, false, false, new DraftSyncCallback(this, oldNoteGuid, currentAccount), currentAccount, html, true).saveDone();
            }
        } catch (Exception e) {
            Logger2 logger = LOGGER;
            logger.error(new StringBuilder("saveDraft:: exception: ").append(e).toString(), (Throwable) null);
        }
    }

    public interface SaveCallback {
        void onSaved();
    }
}
