package com.obnevio.ralverix.notebook;

import android.view.View;
import android.widget.ImageView;

import com.obnevio.ralverix.bean.RalveRixNoteBookBean;

/**
 * Long-press on a notebook's cover opens the cover picker for that notebook.
 */
public final class NotebookLongClickListener implements View.OnLongClickListener {
    public final RalveRixNotebookFragment fragment;
    public final String notebookGuid;
    public final int cover;
    public final RalveRixNoteBookBean notebook;
    public final String penSerial;
    public final boolean isActive;
    public final ImageView coverView;

    public NotebookLongClickListener(RalveRixNotebookFragment fragment, String notebookGuid, int cover,
            RalveRixNoteBookBean notebook, String penSerial, boolean isActive, ImageView coverView) {
        this.fragment = fragment;
        this.notebookGuid = notebookGuid;
        this.cover = cover;
        this.notebook = notebook;
        this.penSerial = penSerial;
        this.isActive = isActive;
        this.coverView = coverView;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        return RalveRixNotebookFragment.openChangeCoverDialog(fragment, notebookGuid, cover, notebook, penSerial,
                isActive, coverView, view);
    }
}
