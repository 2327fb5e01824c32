/*
 * Keyboard action handler for the note search field: a search action or an Enter key press starts
 * the search and logs the typed word with the version tag.
 */
package com.obnevio.discoveryinxiang;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker;

import java.util.HashMap;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final EverHubNoteSearchActivity activity;

    SearchEditorActionListener(EverHubNoteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Enter counts only on ACTION_DOWN, so the key's up event does not trigger a second
        // search; event can be null for soft keyboard actions.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN))) {
            activity.performSearch();
            HashMap map = new HashMap();
            map.put("word", activity.searchInput.getText().toString());
            map.put("ver", "2022");
            Tracker.trackEvent("discover", "search_page", "begin_search", null, map);
            // Returning true consumes the action; any other action returns false and keeps its
            // default handling.
            handled = true;
        }
        return handled;
    }
}
