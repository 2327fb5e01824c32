/*
 * Action mode callback for text selection. It replaces the system menu with the app's own
 * selection menu and keeps paste only if the system showed it. It starts the controller's
 * selection mode on creation and runs the cleanup that call returned when the mode is destroyed.
 */
package com.evernote.note.composer.richtext;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obnevio.R;

class SelectionActionModeCallback implements ActionMode.Callback {

    // Returned by the controller when the action mode is created; run when it is destroyed.
    private Runnable pendingCleanup;

    private final RichTextBarController host;

    public SelectionActionModeCallback(RichTextBarController host) {
        this.host = host;
    }

    @Override
    public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        MenuItem pasteItem = menu.findItem(android.R.id.paste);
        // Paste visibility is read before the menu is cleared, because clearing discards the
        // system item.
        boolean initiallyEnabledAndVisible = ((pasteItem != null) && (pasteItem.isVisible()));
        mode.setTitle("");
        menu.clear();
        menuInflater.inflate(R.menu.edittext_selection, menu);
        if (!initiallyEnabledAndVisible) {
            menu.removeItem(android.R.id.paste);
        }
        pendingCleanup = host.startSelectionMode(false);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
        // False tells the framework that the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        // Only the format item is handled; other items return false and are left to the system.
        if (itemId == R.id.format) {
            host.onFormatItemClicked();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Null when the controller returned no cleanup, or when no action mode was created.
        if (pendingCleanup != null) {
            pendingCleanup.run();
        }
    }
}
