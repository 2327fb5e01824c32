/*
 * Action mode callback behind the toolbar search. On creation it inflates the search bar, wires
 * its edit text to the controller's watcher and hint, prefills the query, shows the keyboard and
 * installs the bar as the mode's custom view. On destruction it clears the controller's mode and
 * closes the search. Every event goes first to the controller's external callback when one is set,
 * and the class writes straight into ToolbarSearchController's fields.
 */
package com.evernote.ui;

import com.evernote.util.KeyboardUtils;
import android.annotation.SuppressLint;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EditTextContainerView;
import com.obnevio.R;

class SearchActionModeCallback implements ActionMode.Callback {

    final ToolbarSearchController searchController;
    final String initialQuery;

    SearchActionModeCallback(ToolbarSearchController searchController, String initialQuery) {
        this.searchController = searchController;
        this.initialQuery = initialQuery;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        ActionMode.Callback cb = searchController.externalCallback;
        if(cb != null) {
            cb.onActionItemClicked(mode, item);
        }
        // The external callback's result is ignored: false is returned whatever it answered, so
        // the click is not reported as handled here.
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        ActionMode.Callback cb = searchController.externalCallback;
        if(cb != null) {
            cb.onCreateActionMode(mode, menu);
        }

        // Stored so that dismissSearch can finish this mode later.
        searchController.actionMode = mode;

        // Inflated with no parent because the view becomes the action mode's custom view.
        searchController.searchContainerView = (EditTextContainerView) searchController.activity.getLayoutInflater().inflate(R.layout.search_actionbar_layout, null, false);
        if (initialQuery == null) {
            // hide the view for the moment. ToolbarSearchController will show it up when it's animating to the final position.
            searchController.searchContainerView.setVisibility(View.INVISIBLE);
        }
        searchController.searchContainerView.setUpLayout();
        searchController.searchContainerView.setUpEditText();
        // The edit text is taken from the container only after setUpEditText, and from then on the
        // controller's other code uses it.
        searchController.searchEditText = searchController.searchContainerView.getEditText();
        searchController.searchEditText.addTextChangedListener(searchController.searchTextWatcher);
        searchController.searchEditText.setHint(searchController.searchHint);
        // The watcher is attached before this call, so it also sees the prefill. A null query
        // leaves the field empty.
        searchController.searchEditText.setText(initialQuery);
        // The keyboard is requested after 500 ms rather than at once.
        KeyboardUtils.showKeyboardDelayed(searchController.searchEditText, 500L);
        mode.setCustomView(searchController.searchContainerView);

        // The flag is set here as well as in onClick, so an action mode started through
        // startSearchActionMode without a tap also counts as active.
        searchController.setSearchActive(true);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

        ActionMode.Callback cb = searchController.externalCallback;
        if(cb != null) {
            cb.onDestroyActionMode(mode);
        }

        // actionMode is cleared before closeSearch, so the dismissal does not try to finish this
        // already ending mode a second time.
        searchController.actionMode = null;
        searchController.closeSearch();
        // The search bar is detached from the ending mode.
        mode.setCustomView(null);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        ActionMode.Callback cb = searchController.externalCallback;
        if(cb != null) {
            cb.onPrepareActionMode(mode, menu);
        }
        return false;
    }

}
