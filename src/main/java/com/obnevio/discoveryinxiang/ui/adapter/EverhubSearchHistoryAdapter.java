package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;
import com.obnevio.discoveryinxiang.EverHubNoteSearchHistoryFragment;

/**
 * The rows of the search history page: one per keyword of the owner's history list, each with a
 * delete control. Taps and deletes go to the listener with the row's position and keyword.
 */
public class EverhubSearchHistoryAdapter extends RecyclerView.Adapter<EverhubSearchHistoryAdapter.HistoryHolder> {

    final EverHubNoteSearchHistoryFragment owner;
    EverHubNoteSearchHistoryFragment.SearchHistoryListener itemListener;

    public EverhubSearchHistoryAdapter(EverHubNoteSearchHistoryFragment owner) {
        this.owner = owner;
    }

    public void setOnItemListener(EverHubNoteSearchHistoryFragment.SearchHistoryListener listener) {
        this.itemListener = listener;
    }

    @NonNull
    @Override
    public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_everhub_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
        holder.keyword.setText(owner.historyList.get(position));
        holder.itemView.setOnClickListener(new SearchHistoryItemClickListener(this, position));
        holder.delete.setOnClickListener(new SearchHistoryItemDeleteListener(this, position));
    }

    @Override
    public int getItemCount() {
        return owner.historyList == null ? 0 : owner.historyList.size();
    }

    static class HistoryHolder extends RecyclerView.ViewHolder {
        final TextView keyword;
        final View delete;

        HistoryHolder(@NonNull View itemView) {
            super(itemView);
            keyword = itemView.findViewById(R.id.tv_history_keyword);
            delete = itemView.findViewById(R.id.iv_history_delete);
        }
    }
}
