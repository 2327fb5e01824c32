/*
 * Click listener that launches SSOLegacyWebActivity from the fragment's activity with SOURCE_KEY
 * set to "NotebookListPageFragment" as a string extra.
 */
package com.evernote.ui.notebook;

import android.view.View;

import com.evernote.ui.SSOLegacyWebActivity;
import com.evernote.ui.helper.IntentBuilder;

class OpenSsoWebClickListener implements View.OnClickListener {

    final NotebookListPageFragment fragment;

    OpenSsoWebClickListener(NotebookListPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        IntentBuilder builder = new IntentBuilder(SSOLegacyWebActivity.class);
        builder.putStringExtra("SOURCE_KEY", "NotebookListPageFragment");
        builder.start(fragment.mActivity);
    }
}
