/*
 * Rx success consumer that takes the Boolean result and sets the given menu item's checked state
 * to it through the fragment's setMenuItemChecked.
 */
package com.evernote.ui.note;

import android.view.MenuItem;

class MenuItemCheckConsumer implements io.reactivex.functions.Consumer {

    final CeNoteFragment fragment;
    final MenuItem item;

    MenuItemCheckConsumer(CeNoteFragment cefixme, MenuItem menuitem) {
        fragment = cefixme;
        item = menuitem;
    }

    @Override
    public void accept(Object result) throws Exception {
        Boolean checked = (Boolean) result;
        fragment.setMenuItemChecked(item, checked);
    }
}
