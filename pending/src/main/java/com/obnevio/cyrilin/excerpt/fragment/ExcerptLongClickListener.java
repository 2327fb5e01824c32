/*
 * Forwards each long click on an excerpt view to EMExcerptListFragment.onExcerptItemLongClick with
 * its fragment.
 */
package com.obnevio.cyrilin.excerpt.fragment;

import android.view.View;

public final class ExcerptLongClickListener implements View.OnLongClickListener {
    public final EMExcerptListFragment fragment;

    public ExcerptLongClickListener(EMExcerptListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View v) {
        EMExcerptListFragment.onExcerptItemLongClick(fragment, v);
        // Returning true consumes the long click, so no ordinary click follows it.
        return true;
    }
}
