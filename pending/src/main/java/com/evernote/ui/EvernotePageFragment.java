package com.evernote.ui;

import android.view.View;

/**
 * A fragment shown as one page of a pager (the notebook list pages, the message thread pages).
 * The host asks a page how many notes it lists and how tall its content is, to place the
 * pull-to-refresh indicator below an empty page.
 */
public abstract class EvernotePageFragment extends EvernoteFragment {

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
}
