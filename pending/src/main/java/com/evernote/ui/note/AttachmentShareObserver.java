/*
 * Takes the single Boolean result of an attachment check. When it is true, the observer warns the
 * user with a dialog and records that the warning was shown. When it is false, it shares the note
 * straight away. Only onNext does anything; subscription, errors and completion are ignored.
 */
package com.evernote.ui.note;

import android.app.AlertDialog;

import com.obnevio.R;
import com.obnevio.utils.AccountPrefs;

import io.reactivex.disposables.Disposable;

class AttachmentShareObserver implements io.reactivex.Observer<Object> {
    final SingleNoteFragment fragment;
    final int position;
    final com.obnevio.mindmap.MindMapMode2 mindMap;

    AttachmentShareObserver(SingleNoteFragment fragment, int i, com.obnevio.mindmap.MindMapMode2 mode) {
        this.fragment = fragment;
        this.position = i;
        this.mindMap = mode;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(Object obj) {
        // The value must be a Boolean, because the unboxing cast throws on null or any other type.
        // On the true branch, shareNote is not called here; the dialog's positive button gets this
        // observer instead.
        if ((Boolean)obj) {
            new AlertDialog.Builder(this.fragment.mActivity)
                .setMessage(R.string.note_share_attachments_type_file)
                .setPositiveButton(R.string.got_it, new DialogConfirmListener(this))
                .create()
                .show();
            AccountPrefs.putBoolean(this.fragment.mActivity, "share_note_with_attachment_file", true);
        } else {
            this.fragment.shareNote(this.position, this.mindMap);
        }
    }

    @Override
    public void onError(Throwable th) {
    }

    @Override
    public void onComplete() {
    }
}
