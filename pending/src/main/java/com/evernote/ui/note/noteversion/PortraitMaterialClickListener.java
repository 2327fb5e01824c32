/*
 * Forwards a click on a list item to the static onItemClick of one of two adapters, passing the
 * stored position and the clicked view.
 */
package com.evernote.ui.note.noteversion;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.mine.adapter.ChooseMaterialAdapter;

// Forwards an item click to the adapter chosen by kind.
public final class PortraitMaterialClickListener implements View.OnClickListener {
    public final int kind;
    public final Object adapter;

    public final int position;

    /**
     * The parameter order differs from the field order: the second argument is the item position
     * and the third is the kind.
     */
    public PortraitMaterialClickListener(RecyclerView.Adapter adapter, int i, int i2) {
        this.kind = i2;
        this.adapter = adapter;
        this.position = i;
    }

    @Override 
    public final void onClick(View view) {
        // Kind 0 goes to the history portrait adapter, and every other kind casts the adapter to
        // the material adapter.
        switch (this.kind) {
            case 0:
                ItemHistoryPortraitAdapter.onItemClick((ItemHistoryPortraitAdapter)this.adapter, this.position, view);
                return;
            default:
                ChooseMaterialAdapter.onItemClick((ChooseMaterialAdapter)this.adapter, this.position, view);
                return;
        }
    }
}
