/*
 * Lets one click listener class serve two unrelated views. Kind selects which static handler
 * onClick calls, and three untyped fields carry that handler's arguments. Kind 0 routes to the
 * translate tab handler, and any other kind routes to the library list header handler.
 */
package com.obnevio.everheadset.translate;

import android.view.View;

import app.functional.NullaryFunction;

import com.obnevio.library.MyLibraryFragment;

public final class DelegatingClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * What each slot holds depends on kind, so every constructor and its onClick branch must agree
     * on the slot order, or the casts throw ClassCastException.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public DelegatingClickListener(
            NullaryFunction getDescriptionVisibility,
            TranslateTabsController tabsController,
            NullaryFunction setDescriptionVisibility) {
        this.kind = 0;
        this.primary = getDescriptionVisibility;
        this.secondary = tabsController;
        this.tertiary = setDescriptionVisibility;
    }

    public DelegatingClickListener(
            final MyLibraryFragment.MaterialListAdapter adapter,
            final MyLibraryFragment.HeaderHolder holder,
            final MyLibraryFragment fragment) {
        this.kind = 1;
        this.primary = adapter;
        // The holder goes in tertiary and the fragment in secondary; the default branch reads them
        // back from those same slots.
        this.tertiary = holder;
        this.secondary = fragment;
    }

    public final void onClick(View view) {
        switch (kind) {
            case 0:
                TranslateTabsController.onTabClick(
                        (NullaryFunction) this.primary, (TranslateTabsController) this.secondary, (NullaryFunction) this.tertiary, view);
                break;
            default:
                MyLibraryFragment.MaterialListAdapter.handleHeaderClick(
                        (MyLibraryFragment.MaterialListAdapter) primary, (MyLibraryFragment.HeaderHolder) tertiary,
                        (MyLibraryFragment) secondary, view);
        }
    }

}
