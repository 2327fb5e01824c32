/*
 * Opens a notebook's content screen when its item is tapped. It records the notebook's name as the
 * bound name and starts RalveRixNotebookContentActivity with the GUID, active flag and style code
 * as extras. It then logs an analytics event. The values are fixed when the listener is built.
 */
package com.obnevio.ralverix.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.client.analytics.AnalyticsTracker;
import com.obnevio.ralverix.activity.RalveRixNotebookContentActivity;

class NotebookClickListener implements View.OnClickListener {
    final RalveRixNotebookFragment fragment;
    final String notebookName;
    final String notebookGuid;
    final boolean active;
    final int style;

    NotebookClickListener(RalveRixNotebookFragment fragment,
                          String name, String guid, boolean active, int style) {
        this.fragment = fragment;
        notebookName = name;
        notebookGuid = guid;
        this.active = active;
        this.style = style;
    }

    @Override
    public void onClick(View view) {
        NotebookNameGenerator.bindedName = notebookName;
        Intent intent = new Intent(
                fragment.mActivity, RalveRixNotebookContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("NOTEBOOK_GUID", notebookGuid);
        bundle.putBoolean("NOTEBOOK_ISACTIVE", active);
        bundle.putInt("NOTEBOOK_STYLE", style);
        intent.putExtras(bundle);
        fragment.mActivity.startActivity(intent);
        AnalyticsTracker.trackEvent("yx_pen", "homepage", "notebook", null);
    }
}
