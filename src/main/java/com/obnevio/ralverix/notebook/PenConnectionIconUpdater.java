/*
 * Runnable that sets a menu item's icon from the pen agent's current state. It shows the connected
 * drawable when isCurrentConnected is true, and the unconnected pen drawable otherwise. The state
 * is read on each run, so running it again refreshes the icon.
 */
package com.obnevio.ralverix.notebook;

import android.view.MenuItem;

import com.evernote.Evernote;
import com.obnevio.R;

import ble.PenAgent;

public final class PenConnectionIconUpdater implements Runnable {
    public final MenuItem menuItem;

    public PenConnectionIconUpdater(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MenuItem menuItem = this.menuItem;
        int defaultValue = EverFavoritePageListFragment.DEFAULT_VALUE;
        if (PenAgent.getInstance(Evernote.getInstance()).isCurrentConnected()) {
            menuItem.setIcon(R.drawable.ralverix_connected);
        } else {
            menuItem.setIcon(R.drawable.unconnected_pen);
        }
    }
}
