/*
 * Routes every editor action from a TextView to EMBookSearchFragmentV2.onEditorAction, passing
 * along the fragment this listener was built with.
 */
package com.obnevio.cyrilin.excerpt.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

public final class BookSearchV2EditorActionListener implements TextView.OnEditorActionListener {
    public final EMBookSearchFragmentV2 fragment;

    public BookSearchV2EditorActionListener(EMBookSearchFragmentV2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        EMBookSearchFragmentV2.onEditorAction(fragment, v, actionId, event);
        // Returning true marks each action handled, whatever the fragment did, so the TextView's
        // default editor action is skipped.
        return true;
    }
}
