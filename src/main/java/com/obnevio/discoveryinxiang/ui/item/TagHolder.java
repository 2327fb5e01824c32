package com.obnevio.discoveryinxiang.ui.item;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Passes no item view to the base holder; only subclasses or this package can construct it.
 */
public class TagHolder extends RecyclerView.ViewHolder{

    protected TagHolder() {
        super(null);
    }
}
