package com.evernote.offlineSearch;

import android.content.Context;
import android.database.Cursor;

import com.evernote.client.Account2;
import com.evernote.util.AccountUtils;

import java.util.ArrayList;
import java.util.List;

import logging2.Logger2;

/**
 * Indexes the active account's cached notes that are not in the offline search index yet or whose
 * rows are dirty, a batch at a time, until none is left; then the index counts as built. It can be
 * paused between notes and is stopped by interrupting it.
 */
class SearchIndexThread extends Thread {

    protected static final Logger2 LOG = Logger2.forClass(SearchIndexThread.class);

    private static final int BATCH = 50;

    private static final String TO_INDEX = " WHERE cached=1 AND is_active=1 AND (guid NOT IN"
            + " (SELECT note_guid FROM search_index WHERE content_id='meta')"
            + " OR guid IN (SELECT note_guid FROM search_index WHERE dirty=1)) LIMIT " + BATCH;

    private final Context context;
    private boolean paused;

    SearchIndexThread(Context context) {
        super("SearchIndexThread");
        this.context = context.getApplicationContext();
    }

    synchronized boolean isPaused() {
        return paused;
    }

    synchronized void pause() {
        paused = true;
    }

    synchronized void resumeIndexing() {
        paused = false;
        notifyAll();
    }

    /** Waits while paused; false once interrupted. */
    private synchronized boolean keepGoing() {
        try {
            while (paused) {
                wait();
            }
        } catch (InterruptedException e) {
            return false;
        }
        return !isInterrupted();
    }

    @Override
    public void run() {
        Account2 account = AccountUtils.defaultAccount();
        if (!account.isUsable()) {
            return;
        }
        account.getAccountInfo().setSearchIndexingInProgress(true);
        try {
            boolean linked = false;
            while (keepGoing()) {
                List<String[]> notes = notesToIndex(account, linked);
                if (notes.isEmpty()) {
                    if (linked) {
                        account.getAccountInfo().setSearchIndexed(true);
                        LOG.info("search index built", null);
                        return;
                    }
                    linked = true;
                    continue;
                }
                for (String[] note : notes) {
                    if (!keepGoing()) {
                        return;
                    }
                    OfflineSearchIndex.indexNote(account, note[1], note[0], true, linked);
                }
            }
        } catch (Exception e) {
            LOG.error("indexing stopped", e);
        } finally {
            account.getAccountInfo().setSearchIndexingInProgress(false);
        }
    }

    private static List<String[]> notesToIndex(Account2 account, boolean linked) throws java.io.IOException {
        List<String[]> notes = new ArrayList<>();
        try (Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT guid, title FROM " + (linked ? "linked_notes" : "notes") + TO_INDEX, null)) {
            while (cursor.moveToNext()) {
                notes.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        }
        return notes;
    }
}
