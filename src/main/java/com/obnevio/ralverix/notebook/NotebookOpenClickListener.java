/*
 * Click listener that opens a notebook. It packs the captured guid, name and active flag, plus the
 * bean's cover, into extras. It then starts RalveRixNotebookContentActivity from the fragment's
 * activity and records a tracking event.
 */
package com.obnevio.ralverix.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.ralverix.activity.RalveRixNotebookContentActivity;
import com.obnevio.ralverix.bean.RalveRixNoteBookBean;

import java.util.Objects;

public final class NotebookOpenClickListener implements View.OnClickListener {
    public final RalveRixNotebookFragment fragment;
    public final String notebookGuid;
    public final String notebookName;
    public final boolean isActive;
    public final RalveRixNoteBookBean bean;

    public NotebookOpenClickListener(RalveRixNotebookFragment fragment, String notebookGuid, String notebookName, boolean isActive, RalveRixNoteBookBean bean) {
        this.fragment = fragment;
        this.notebookGuid = notebookGuid;
        this.notebookName = notebookName;
        this.isActive = isActive;
        this.bean = bean;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RalveRixNotebookFragment fragment = this.fragment;
        String notebookGuid = this.notebookGuid;
        String notebookName = this.notebookName;
        boolean isActive = this.isActive;
        RalveRixNoteBookBean bean = this.bean;
        int i = RalveRixNotebookFragment.defaultCode;
        // A null fragment fails here, before any intent is built.
        Objects.requireNonNull(fragment);
        Intent intent = new Intent(fragment.mActivity, RalveRixNotebookContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("NOTEBOOK_GUID", notebookGuid);
        bundle.putString("NOTEBOOK_NAME", notebookName);
        bundle.putBoolean("NOTEBOOK_ISACTIVE", isActive);
        // The style extra comes from the bean's cover, so a null bean throws here and no activity
        // is started. The other three extras come straight from the constructor.
        bundle.putInt("NOTEBOOK_STYLE", bean.getCover());
        intent.putExtras(bundle);
        fragment.mActivity.startActivity(intent);
        // Tracked after startActivity, so a start that throws skips the event.
        Tracker.trackEvent("yx_pen", "homepage", "notebook", null);
    }
}
