/*
 * Treats a tap on the style screen's back control like the system back button by calling the
 * activity's onBackPressed.
 */
package com.obnevio.ralverix.notebook;

import android.view.View;

class StyleBackClickListener implements View.OnClickListener {
    final RalveRixNotebookStyleFragment fragment;

    StyleBackClickListener(RalveRixNotebookStyleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mActivity.onBackPressed();
    }
}
