/*
 * Hosts a new-note screen that reuses one activity instance for new intents and guards notes in
 * privately locked notebooks. A "GUID" extra starts a lookup in which NoteLockSubscriber emits the
 * notebook guid only if it is locked. PrivateLockConsumer then shows the password dialog, and
 * ErrorLogger logs the error raised for an unlocked notebook. The accountChanged flag makes
 * onNewIntent relaunch the activity instead of reusing it.
 */
package com.evernote.note.composer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleCreate;
import logging2.Logger2;
import rx.android.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import schedulers.RxSchedulers;

public class NewNoteAloneSingleTaskActivity extends NewNoteAloneActivity {
    protected static final Logger2 LOG = Logger2.forClass(NewNoteAloneSingleTaskActivity.class);
    /**
     * True from an account switch until the next onStart or onResume.
     */
    private boolean accountChanged;
    /**
     * Background lookup of the note's notebook lock, released when the activity is destroyed.
     */
    private Disposable lockDisposable;

    @Override
    public void onActiveAccountChanged(@NonNull Account2 account2) {
        this.accountChanged = true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            String stringExtra = intent.getStringExtra("GUID");
            // The lookup reads note data on the io scheduler, and the consumer runs on the main
            // thread, where the dialog is shown.
            if (!TextUtils.isEmpty(stringExtra)) {
                // Ask for the private lock password when the note's notebook is locked
                this.lockDisposable = RxJavaPlugins.onAssembly(new SingleCreate<>(new NoteLockSubscriber(this, stringExtra))).subscribeOn(RxSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new PrivateLockConsumer(this), new ErrorLogger(this));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After an account switch the activity is finished and relaunched with the new intent.
        if (this.accountChanged) {
            finish();
            startActivity(intent);
            return;
        }
        EvernoteFragment evernoteFragment = this.mainFragment;
        if (evernoteFragment != null) {
            // A visible NewNoteFragment, or one whose note does not match the intent, also causes
            // a relaunch; otherwise the fragment keeps the intent as pending.
            if ((evernoteFragment instanceof NewNoteFragment) && ((NewNoteFragment) evernoteFragment).isVisibleToUser()) {
                finish();
                startActivity(intent);
                return;
            } else if ((this.mainFragment instanceof NewNoteFragment) && ((NewNoteFragment) this.mainFragment).isNoteMismatch(intent)) {
                finish();
                startActivity(intent);
                return;
            } else {
                this.mainFragment.setPendingIntent(intent);
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.accountChanged = false;
    }

    @Override
    public void onDestroy() {
        // Disposing keeps the lookup from reaching the consumer, and so from showing the dialog,
        // after destruction.
        if (this.lockDisposable != null) {
            this.lockDisposable.dispose();
            this.lockDisposable = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        this.accountChanged = false;
        super.onStart();
    }
}
