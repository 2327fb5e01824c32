/*
 * Rx error consumer paired with a menu item. It logs the Throwable on CeNoteFragment's logger,
 * then clears the item's checked state by passing false.
 */
package com.evernote.ui.note;

import android.view.MenuItem;

class MenuItemErrorConsumer implements io.reactivex.functions.Consumer {

    final CeNoteFragment fragment;
    final MenuItem item;

    MenuItemErrorConsumer(CeNoteFragment cefixme, MenuItem menuitem) {
        fragment = cefixme;
        item = menuitem;
    }

    @Override
    public void accept(Object obj) throws Exception {
        Throwable error = (Throwable) obj;
        CeNoteFragment.LOG17.error(error, null);
        fragment.setMenuItemChecked(item, false);
    }
}
