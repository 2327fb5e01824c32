/*
 * Supplies a note creator with the content, resources, title and layout drawn from the DraftSaver
 * that built it, and calls the saver's callback when the save succeeds. The saver's fields must be
 * set before these methods run; saveDraft sets them before creating the creator.
 */
package com.evernote.ui.note.history;

import android.net.Uri;

import com.evernote.client.Account2;
import com.evernote.note.composer.draft.DraftCallback;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.util.FileUtils2;
import com.obnevio.noteLayout.NoteLayoutController;

import broadcast.BroadcastActions;
import logging2.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.List;

class DraftSyncCallback extends DraftCallback {
    final DraftSaver saver;
    final String noteGuid;
    final Account2 account;

    DraftSyncCallback(DraftSaver saver, String noteGuid, Account2 account) {
        super();
        this.saver = saver;
        this.noteGuid = noteGuid;
        this.account = account;
    }

    @Override
    public void onSaveFinish(String error, String noteGuid, boolean conflictingSave) {
        // A non-null error is only logged; the saver's callback is not called, so the caller hears
        // nothing on failure.
        if (error != null) {
            DraftSaver.LOGGER.debug("onSaveFinish() draft save failed: " + error, (Throwable) null);
            return;
        }
        this.saver.callback.onSaved();
    }

    @Override
    public Uri getSourceENMLUri() throws IOException {
        // The path is the note's directory from the linked notebook provider plus "/content.enml".
        // The saver's guid string is written into that file before its URI is returned.
        String path = this.account.getLinkedNotebookProvider().getNoteDirPath(this.noteGuid, false, true) + "/content.enml";
        Logger2 logger = DraftSaver.LOGGER;
        StringBuilder sb = new StringBuilder();
        sb.append("getSourceENMLUri() !!!!--");
        sb.append(path);
        logger.debug(sb.toString(), (Throwable) null);
        File contentFile = new File(path);
        FileUtils2.writeStringToFile(contentFile.getAbsolutePath(), saver.guid);
        return Uri.fromFile(contentFile);
    }

    @Override
    public List<DraftResource> getResources() {
        DraftSaver.LOGGER.debug(new StringBuilder("####### getResources...size = ").append(saver.resources.size()).toString(), (Throwable) null);
        return saver.resources;
    }

    /** The saver holds no tag names: the note keeps the tags it has. */
    @Override
    public List<String> getTags() {
        return null;
    }

    @Override
    public void getMetaInfo(MetaInfo metaInfo) {
        DraftSaver.LOGGER.debug("####### getMetaInfo...", (Throwable) null);
        // A null MetaInfo is skipped. Otherwise the saver's title and a source value are set, and
        // this note's layout is synced into the MetaInfo.
        if (metaInfo != null) {
            metaInfo.setTitle(this.saver.title);
            metaInfo.setSource(BroadcastActions.targetY);
            NoteLayoutController.INSTANCE.syncNoteLayoutToDraft(true, this.noteGuid, true, metaInfo, false);
        }
    }
}
