/*
 * Forwards each Boolean it receives to the fragment, which updates the menu item given at
 * construction.
 */
package com.evernote.ui.note;

import android.view.MenuItem;

import io.reactivex.functions.Consumer;

class MenuItemStateConsumer implements Consumer {
    final CeNoteFragment fragment;
    final MenuItem menuItem;

    MenuItemStateConsumer(CeNoteFragment ceNoteFragment, MenuItem menuItem) {
        fragment = ceNoteFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void accept(Object o) throws Exception {
        // The cast throws ClassCastException if the stream delivers anything other than a Boolean.
        Boolean enable = (Boolean) o;
        fragment.updateTeamTemplateItem(menuItem, enable);
    }
}
