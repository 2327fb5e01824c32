/*
 * Checks on a background thread whether a note's guid has been replaced by a new one, and tells
 * the list fragment if so. The guid is locked in DraftLockManager for the whole lookup and
 * unlocked in finally. The lock is therefore released even when getUpdatedGuid throws.
 */
package com.evernote.ui;

import com.evernote.client.EvernoteService;

class CheckUpdatedGuidsTask implements Runnable {
    final NoteListFragment fragment;

    final String guid;

    CheckUpdatedGuidsTask(NoteListFragment notelistfragment, String s) {
        fragment = notelistfragment;
        guid = s;
    }

    @Override
    public void run() {
        try {
            NoteListFragment.LOG.info((new StringBuilder()).append("tttttttt asyncCheckUpdatedGuids(): locking guid ").append(guid).toString(),null);
            lock.DraftLockManager.getInstance().lock(guid);
            NoteListFragment.LOG.info((new StringBuilder()).append("tttttttt asyncCheckUpdatedGuids(): LOCKED guid ").append(guid).toString(),null);
            String s = EvernoteService.getUpdatedGuid(fragment.getAccount(), guid, 0);
            // A null result or the same guid means nothing changed, so onGuidUpdated runs only for
            // a different guid.
            if(s != null && !s.equals(guid)) {
                NoteListFragment.LOG.info("tttttttt asyncCheckUpdatedGuids(): call onGuidUpdated",null);
                fragment.onGuidUpdated(guid, s);
            }
        } finally {
            try {
                // Any failure while unlocking or logging here is swallowed, so an exception from
                // the try block still propagates unchanged.
                lock.DraftLockManager.getInstance().unlock(guid);
                NoteListFragment.LOG.info((new StringBuilder()).append("tttttttt asyncCheckUpdatedGuids(): UNLOCKED guid ").append(guid).toString(),null);
            } catch(Exception ex1) {

            }
        }
    }
}
