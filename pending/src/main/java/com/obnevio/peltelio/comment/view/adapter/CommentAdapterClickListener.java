/*
 * Routes one click to one of two static handlers, picked by the kind set at construction. Kind 0
 * casts the target to AllThreadAdapter and the argument to CommentThread. Any other kind casts
 * them to PelteLioFragment and ImageView. The clicked view is passed along unchanged.
 */
package com.obnevio.peltelio.comment.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.evernote.note.composer.richtext.ce.beans.CommentThread;
import com.obnevio.peltelio.note.PelteLioFragment;

public final class CommentAdapterClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public CommentAdapterClickListener(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // A target or argument that does not match the kind throws ClassCastException
                // here.
                AllThreadAdapter.onResolveClicked((AllThreadAdapter) target, (CommentThread) argument, view);
                break;
            default:
                PelteLioFragment.onNotRemindAgainToggled((PelteLioFragment) target, (ImageView) argument, view);
        }
    }
}
