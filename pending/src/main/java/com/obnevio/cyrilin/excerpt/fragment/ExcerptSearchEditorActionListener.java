/*
 * Routes every editor action from a TextView to EMExcerptSearchFragment.onEditorAction, passing
 * along the fragment this listener was built with.
 */
package com.obnevio.cyrilin.excerpt.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

public final class ExcerptSearchEditorActionListener implements TextView.OnEditorActionListener {
    public final EMExcerptSearchFragment fragment;

    public ExcerptSearchEditorActionListener(EMExcerptSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        EMExcerptSearchFragment.onEditorAction(fragment, v, actionId, event);
        // Returning true marks each action handled, whatever the fragment did, so the TextView's
        // default editor action is skipped.
        return true;
    }
}
