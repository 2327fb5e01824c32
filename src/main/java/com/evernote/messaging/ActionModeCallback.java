/*
 * Action-mode callback for the search controller that ThreadListUpdater builds in the empty-state
 * view. It reaches the fragment through updater.threadLoader.fragment, stores the live ActionMode
 * on the fragment and its activity, and turns refresh on while the mode lasts and off when it
 * ends.
 */
package com.evernote.messaging;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

class ActionModeCallback implements ActionMode.Callback {
    final ThreadListUpdater updater;

    ActionModeCallback(ThreadListUpdater updater) {
        this.updater = updater;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        updater.threadLoader.fragment.actionMode = mode;
        updater.threadLoader.fragment.mActivity.setActionMode(mode);
        updater.threadLoader.fragment.setRefreshEnabled(true);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode here means onDestroyView will not finish a mode that has already
        // ended.
        updater.threadLoader.fragment.actionMode = null;
        updater.threadLoader.fragment.mActivity.setActionMode(null);
        updater.threadLoader.fragment.setRefreshEnabled(false);
    }
}
