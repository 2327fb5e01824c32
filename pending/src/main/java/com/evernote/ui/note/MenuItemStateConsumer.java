package com.evernote.ui.note;

import android.view.MenuItem;

import r.a.k0.f_2;

class MenuItemStateConsumer implements f_2 {
    final CeNoteFragment fragment;
    final MenuItem menuItem;

    MenuItemStateConsumer(CeNoteFragment ceNoteFragment, MenuItem menuItem) {
        fragment = ceNoteFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void accept(Object o) throws Exception {
        // The emitted value is cast to Boolean and passed on as the item's enabled state.
        Boolean enable = (Boolean) o;
        fragment.updateTeamTemplateItem(menuItem, enable);
    }
}
