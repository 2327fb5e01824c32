/*
 * Forwards every touch on the view it is attached to NoteListRefreshHelper.handleListTouch, along
 * with the context and fragment given at construction. It always returns false, so the event is
 * never consumed and the view's own touch handling still runs.
 */
package com.obnevio.note.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class FragmentTouchListener implements View.OnTouchListener {
    public final Context context;
    public final Fragment fragment;

    public FragmentTouchListener(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        NoteListRefreshHelper.handleListTouch(context, fragment, v, event);
        return false;
    }
}
