/*
 * Drag callback for an app bar that always allows dragging; the fragment passed to the constructor
 * is not kept.
 */
package com.obnevio.ralverix.notebook;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.AppBarLayout;

class NotebookDragCallback extends AppBarLayout.Behavior.DragCallback {
    NotebookDragCallback(RalveRixNotebookSelectorFragment fragment) {
    }

    @Override
    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
        return true;
    }
}
