/*
 * Clear button for the note search field that empties the query text.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {

    final TaskNoteSearchFragment fragment;

    SearchClearClickListener(TaskNoteSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // State 2 is RecyclerView's SCROLL_STATE_SETTLING: a click while the list is still
        // flinging is ignored, and a null list never blocks clearing.
        if (this.fragment.resultList == null || this.fragment.resultList.getScrollState() != 2) {
            this.fragment.searchInput.setText("");
        }
    }

}
