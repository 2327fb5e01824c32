/*
 * Forwards a long click to the adapter, with the position bound at construction. It returns true,
 * which marks the long click as consumed.
 */
package com.obnevio.shortcut;

import android.view.View;

public final class ShortcutLongClickListener implements View.OnLongClickListener {
    public final ShortcutListAdapter adapter;
    public final int position;

    public ShortcutLongClickListener(ShortcutListAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        adapter.onItemLongClick(position, v);
        return true;
    }
}
