/*
 * Takes the locked notebook guid emitted by the lock lookup and shows the private lock password
 * dialog on the activity's fragment manager; FinishOnFalse closes the activity when verification
 * returns false.
 */
package com.evernote.note.composer;

import com.obnevio.privatelock.PrivateLockManager;
import io.reactivex.functions.Consumer;

class PrivateLockConsumer implements Consumer {
    final NewNoteAloneSingleTaskActivity activity;

    PrivateLockConsumer(NewNoteAloneSingleTaskActivity newNoteAloneSingleTaskActivity) {
        this.activity = newNoteAloneSingleTaskActivity;
    }

    @Override
    public void accept(Object obj) throws Exception {
        String str = (String) obj;
        PrivateLockManager.INSTANCE.showPasswordVerifyDialog(this.activity.getSupportFragmentManager(), str, new FinishOnFalse(this));
    }
}
