package com.evernote.ui;

import com.evernote.asynctask.CallableTask;
import com.evernote.ui.helper.NoteListCursor;

/**
 * Loads the note of NoteInfoFragment (its noteUri) off the main thread, then hands the cursor to
 * the fragment and fills its views (init). A note that can no longer be read closes the screen.
 */
class NoteInfoDbTask implements CallableTask<NoteListCursor> {
    final NoteInfoFragment fragment;

    NoteInfoDbTask(NoteInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public NoteListCursor call() throws Exception {
        return NoteListCursor.open(fragment.getAccount(), fragment.noteUri);
    }

    @Override
    public void onPostExecute(Exception exception, NoteListCursor cursor) {
        if (!fragment.isAttachedToActivity()) {
            if (cursor != null) {
                cursor.reset();
            }
            return;
        }
        if (exception != null || cursor == null || cursor.isEmpty()) {
            NoteInfoFragment.logger.error("couldn't load the note " + fragment.noteUri, exception);
            if (cursor != null) {
                cursor.reset();
            }
            fragment.mActivity.finish();
            return;
        }
        // A cursor loaded before (the task runs again from onResume) is let go for the new one.
        if (fragment.noteData != null && fragment.noteData != cursor) {
            fragment.noteData.reset();
        }
        fragment.noteData = cursor;
        fragment.init();
    }
}
