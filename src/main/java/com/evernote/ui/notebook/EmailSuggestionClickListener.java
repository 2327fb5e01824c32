/*
 * Item click listener that adds the chosen suggestion's string form to the activity's recipients,
 * unless it is already present, and then refreshes the bubble field.
 */
package com.evernote.ui.notebook;

import android.view.View;
import android.widget.AdapterView;

class EmailSuggestionClickListener implements AdapterView.OnItemClickListener {

    final NotebookShareActivity activity;

    EmailSuggestionClickListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, @SuppressWarnings("unused") View view, int position, @SuppressWarnings("unused") long id) {
        if (parent != null) {
            final Object tmp = parent.getItemAtPosition(position);
            // A null parent or a null item adds nothing; any other item is used through toString.
            String sug = (tmp == null ? null : tmp.toString());
            if (sug != null) {
                NotebookShareActivity.addEmailIfAbsent(activity.emailAddresses, sug);
                activity.refreshBubbleField();
            }
        }
    }
}
