package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.ui.item.CardItemHolder;

/**
 * The cards of one card group (CardGroupHolder's horizontal list): one CardItemHolder per card, bound
 * with its position. The holder refreshes it by setCardGroupInfo and notifyDataSetChanged.
 */
public class CardGroupAdapter extends RecyclerView.Adapter<CardItemHolder> {
    private CardGroupInfo cardGroupInfo;

    public CardGroupInfo getCardGroupInfo() {
        return cardGroupInfo;
    }

    public void setCardGroupInfo(CardGroupInfo cardGroupInfo) {
        this.cardGroupInfo = cardGroupInfo;
    }

    @NonNull
    @Override
    public CardItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.everhub_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardItemHolder holder, int position) {
        holder.bindItem(position, cardGroupInfo.card.get(position));
    }

    @Override
    public int getItemCount() {
        return cardGroupInfo == null || cardGroupInfo.card == null ? 0 : cardGroupInfo.card.size();
    }
}
