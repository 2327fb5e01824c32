/*
 * Scroll listener on the note search results. It disables the search field while the list settles
 * after a fling and enables it in every other state, which matches the settling check on the clear
 * button.
 */
package com.evernote.task.ui.fragment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class SearchScrollListener extends RecyclerView.OnScrollListener {

    final TaskNoteSearchFragment fragment;

    SearchScrollListener(TaskNoteSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (2 == newState) {
            this.fragment.searchInput.setEnabled(false);
        } else {
            this.fragment.searchInput.setEnabled(true);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Only forwards to the base class; the scroll distance has no effect on the search field.
        super.onScrolled(recyclerView, dx, dy);
    }

}
