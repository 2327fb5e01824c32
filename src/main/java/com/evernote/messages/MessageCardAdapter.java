/*
 * Adapts a list of message cards to a RecyclerView by giving each position its own view type equal
 * to the position. onCreateViewHolder can then find the card from viewType and inflate it with the
 * stored account. setAccountAndCards must run before the adapter is queried, because getItemCount
 * reads the list directly.
 */
package com.evernote.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AccountInfo2;

import java.util.List;

public class MessageCardAdapter extends RecyclerView.Adapter {

    private Context context;

    private AccountInfo2 account;

    private List<BaseMessageCard> cards;

    class CardViewHolder extends RecyclerView.ViewHolder {

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public MessageCardAdapter(Context context) {
        this.context = context;
    }

    public void setAccountAndCards(AccountInfo2 account, List<BaseMessageCard> cards) {
        this.account = account;
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Views are fully built in onCreateViewHolder, so binding does nothing beyond the cast.
        CardViewHolder cardViewHolder = (CardViewHolder) holder;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType equals position, so this fetches that position's card; for example, position 2
        // gives type 2 and then cards.get(2).
        BaseMessageCard card = cards.get(viewType);
        View view = card.inflateView(context, account, null, null);
        return new CardViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
