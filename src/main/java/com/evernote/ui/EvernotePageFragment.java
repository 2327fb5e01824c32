package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A fragment shown as one page of a pager (the notebook list pages, the message thread pages).
 * The host asks a page how many notes it lists and how tall its content is, to place the
 * pull-to-refresh indicator below an empty page. A page knows its host activity and, when it sits
 * inside another fragment, that parent fragment.
 */
public abstract class EvernotePageFragment extends EvernoteFragment {

    /** The activity the page is shown in; set when it attaches, or by {@link #initPageFragment}. */
    protected EvernoteFragmentActivity hostActivity;

    /** The fragment holding this page, or null when the activity holds it directly. */
    protected EvernoteFragment parentFragment;

    /**
     * The number of notes the page lists; a page that lists no notes has none.
     */
    public int getNoteCount() {
        return 0;
    }

    /**
     * The height of the page's content, 0 before its view is laid out.
     */
    public int getTotalHeight() {
        View view = getView();
        return view == null ? 0 : view.getHeight();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof EvernoteFragmentActivity) {
            hostActivity = (EvernoteFragmentActivity) context;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof EvernoteFragment) {
            parentFragment = (EvernoteFragment) parent;
        }
    }

    /** Names the page's host activity and the fragment holding it (null when the activity holds it). */
    public void initPageFragment(EvernoteFragmentActivity activity, EvernoteFragment parent) {
        if (activity != null) {
            hostActivity = activity;
        }
        parentFragment = parent;
    }

    /** The activity the page is shown in, or null while it is not attached. */
    public FragmentActivity getFragmentParentActivity() {
        return hostActivity != null ? hostActivity : getActivity();
    }

    /** True once the page has left its activity or its activity is going away. */
    public boolean isDestroyedOrDetached() {
        FragmentActivity activity = getActivity();
        return mbIsExited || activity == null || !isAdded() || isDetached() || activity.isFinishing()
                || activity.isDestroyed();
    }

    /** Sets the result the host activity returns to its caller. */
    public void setResult(int resultCode, Intent data) {
        FragmentActivity activity = getFragmentParentActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
        }
    }
}
