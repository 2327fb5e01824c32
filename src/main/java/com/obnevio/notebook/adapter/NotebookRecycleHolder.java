package com.obnevio.notebook.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of one item_notebook row in NotebookAdapter.
 */
public class NotebookRecycleHolder extends RecyclerView.ViewHolder {
    public NotebookRecycleHolder(@NonNull View itemView) {
        super(itemView);
    }
}
