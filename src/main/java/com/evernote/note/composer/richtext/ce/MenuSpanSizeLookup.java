/*
 * Gives grid span sizes for drawer menu rows by reading the activity's menuItems at the adapter
 * position.
 */
package com.evernote.note.composer.richtext.ce;

import androidx.recyclerview.widget.GridLayoutManager;

class MenuSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
  final RightDrawerCeMenuActivity activity;

  MenuSpanSizeLookup(RightDrawerCeMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        RightDrawerCeMenuActivity.MenuItemState item = this.activity.menuItems.get(position);
        // Top items take one span and all others take four; menuItems must line up with adapter
        // positions, or get() throws.
        return item.topMenu?1:4;
    }
}
