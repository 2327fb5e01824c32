/*
 * RecyclerView adapter that inflates item_notebook rows into NotebookRecycleHolder instances and
 * reports its item count as zero.
 */
package com.obnevio.notebook.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;
import com.obnevio.R;

public class NotebookAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NotebookRecycleHolder notebookRecycleHolder = (NotebookRecycleHolder) holder;
        throw null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = CommonUtils.inflateView(parent, R.layout.item_notebook, parent, false);
        return new NotebookRecycleHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // With a fixed count of 0, normal RecyclerView layout never asks this adapter to create or
        // bind a row.
        return 0;
    }
}
