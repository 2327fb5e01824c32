/*
 * Stateless click listener that hides the clicked view with GONE, so the view also gives up its
 * layout space; one shared instance serves every caller.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

public final class HideOnClickListener implements View.OnClickListener {

    public static final HideOnClickListener INSTANCE = new HideOnClickListener();

    private HideOnClickListener() {
    }

    @Override
    public final void onClick(View view) {
        view.setVisibility(View.GONE);
    }

}
