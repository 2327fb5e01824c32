/*
 * View holder for a notebook page item that looks up its draw view and delete icon once, so
 * binding code can reuse them without repeated lookups.
 */
package com.obnevio.ralverix.view.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;
import com.obnevio.ralverix.notebook.PageDrawView;

public class RalveRixContentViewHolder extends RecyclerView.ViewHolder {
    public ImageView deleteIcon;
    public PageDrawView pageDrawView;

    public RalveRixContentViewHolder(View view) {
        super(view);
        // findViewById returns null for an id the layout lacks, leaving that field null.
        this.pageDrawView = (PageDrawView) view.findViewById(R.id.page_draw_view);
        this.deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
        FrameLayout pageLayout = (FrameLayout) view.findViewById(R.id.fr_page);
    }
}
