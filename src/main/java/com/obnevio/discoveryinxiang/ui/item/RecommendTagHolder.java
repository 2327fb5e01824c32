package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Passes the subclass's item view to the base holder; only subclasses or this package can construct it.
 */
public class RecommendTagHolder extends RecyclerView.ViewHolder{

    protected RecommendTagHolder(View itemView) {
        super(itemView);
    }
}
