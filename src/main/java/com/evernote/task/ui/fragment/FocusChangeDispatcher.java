/*
 * Routes a view's focus changes to one of two static title handlers, chosen by an integer type
 * that is fixed at construction.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

import com.evernote.ui.note.widget.NoteDetailTitleView;

public final class FocusChangeDispatcher implements View.OnFocusChangeListener {
    public final int type;
    public final Object target;

    public FocusChangeDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Type 0 sends the event to TaskDetailFragment. Every other value casts target to
        // NoteDetailTitleView, so target must match the type or the cast throws
        // ClassCastException.
        switch (this.type) {
            case 0:
                TaskDetailFragment.onTitleFocusChanged((TaskDetailFragment) target, view, hasFocus);
                return;
            default:
                NoteDetailTitleView.onTitleFocusChange((NoteDetailTitleView) target, view, hasFocus);
                return;
        }
    }
}
