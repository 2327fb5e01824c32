/*
 * Hosts the note-search fragment. Its launch Intent carries the note guids the task already refers
 * to, under one string-list extra.
 */
package com.evernote.task.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.task.ui.fragment.TaskNoteSearchFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

import java.util.ArrayList;

public class TaskNoteSearchActivity extends EvernoteFragmentActivity{

    /**
     * The list is stored under "extra_origin_task_note_guid", which the fragment must read with
     * the same key.
     */
    public static Intent createIntent(Context context, ArrayList<String> originTaskNoteGuid){
        Intent intent = new Intent(context, TaskNoteSearchActivity.class);
        intent.putStringArrayListExtra("extra_origin_task_note_guid", originTaskNoteGuid);
        return intent;
    }
    @Override
    public EvernoteFragment createFragment() {
        return new TaskNoteSearchFragment();
    }

    @Override
    public boolean isPinLockable() {
        // Unlike the other task screens here, this screen returns false from isPinLockable.
        return false;
    }
}
