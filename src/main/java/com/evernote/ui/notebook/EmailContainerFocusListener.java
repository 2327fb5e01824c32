/*
 * Focus listener that mirrors focus onto the email container: the container is activated exactly
 * while the watched view has focus.
 */
package com.evernote.ui.notebook;

import android.view.View;

import com.obnevio.R;

class EmailContainerFocusListener implements View.OnFocusChangeListener {

    final NotebookShareActivity activity;

    EmailContainerFocusListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.findViewById(R.id.email_container).setActivated(hasFocus);
    }
}
