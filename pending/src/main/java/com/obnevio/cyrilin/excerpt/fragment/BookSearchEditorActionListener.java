/*
 * Routes every editor action from a TextView to EMBookSearchFragment.onEditorSearchAction, passing
 * along the fragment this listener was built with.
 */
package com.obnevio.cyrilin.excerpt.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

public final class BookSearchEditorActionListener implements TextView.OnEditorActionListener {
    public final EMBookSearchFragment fragment;

    public BookSearchEditorActionListener(EMBookSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        EMBookSearchFragment.onEditorSearchAction(fragment, v, actionId, event);
        // Returning true marks each action handled, whatever the fragment did, so the TextView's
        // default editor action is skipped.
        return true;
    }
}
