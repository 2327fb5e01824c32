/*
 * Binds one sideways-scrolling group of cards inside a feed row. bind colors the row and title by
 * position, then either hands the group's cards to the nested adapter through loadCards or, when
 * the group has none, asks the card-group repository for them. boundGroup remembers the group last
 * bound, so a late repository answer can tell whether the row still shows it. loadCards skips a
 * reload when the adapter already starts with the same first card.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helper.CommonUtils;

import com.obnevio.R;
import com.obnevio.discoveryinxiang.CardGroupRepository;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;
import com.obnevio.discoveryinxiang.ui.adapter.CardGroupAdapter;

import java.util.List;

public class CardGroupHolder extends RecyclerView.ViewHolder {
    /**
     * The background and title palettes are parallel and both are indexed by position modulo their
     * length, three here, so rows cycle through three color pairs.
     */
    private static final int[] CARD_BG_COLORS = new int[]{R.color.everhub_card_bg_color_light_blue, R.color.everhub_card_bg_color_light_purple, R.color.everhub_card_bg_color_light_cyan};
    private static final int[] CARD_TITLE_COLORS = new int[]{R.color.everhub_card_title_color_light_blue, R.color.everhub_card_title_color_light_purple, R.color.everhub_card_title_color_light_cyan};
    public CardGroupAdapter cardAdapter;
    public RecyclerView cardRecycler;
    public View rootView;
    public TextView titleView;
    /**
     * Set at the start of each bind and compared by identity in the repository callback.
     */
    private CardGroupInfo boundGroup;

    public CardGroupHolder(@NonNull View itemView) {
        super(itemView);
        this.rootView = itemView;
        this.titleView = (TextView) itemView.findViewById(R.id.card_title);
        this.cardRecycler = (RecyclerView) itemView.findViewById(R.id.card_group_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        // Orientation 0 is horizontal, so cards scroll sideways within the row.
        layoutManager.setOrientation(0);
        this.cardRecycler.setLayoutManager(layoutManager);
        this.cardAdapter = new CardGroupAdapter();
        this.cardRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the first card gets a 10 dp left inset; every other card keeps the zero
                // offsets that super sets.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(CommonUtils.dpToPx(CardGroupHolder.this.cardRecycler.getContext(), 10.0f), 0, 0, 0);
                }
            }
        });
        this.cardRecycler.setAdapter(this.cardAdapter);
    }

    public void bind(final CardGroupInfo cardGroup, int position) {
        this.boundGroup = cardGroup;
        // Shown up front because an earlier bind may have hidden the list while it waited for the
        // repository.
        this.cardRecycler.setVisibility(0);
        // Example: position 4 gives 4 % 3 = 1, so the row takes the second background color and,
        // below, the second title color.
        this.rootView.setBackgroundColor(this.rootView.getResources().getColor(CARD_BG_COLORS[position % CARD_BG_COLORS.length]));
        if (!TextUtils.isEmpty(cardGroup.name)) {
            this.titleView.setVisibility(0);
            this.titleView.setText(cardGroup.name);
            this.titleView.setTextColor(this.rootView.getResources().getColor(CARD_TITLE_COLORS[position % CARD_TITLE_COLORS.length]));
        } else {
            // A null or empty name removes the title from the layout (GONE).
            this.titleView.setVisibility(8);
        }
        List<EverhubCardItem> list = cardGroup.card;
        // With no cards in the group, the repository supplies them. A cached group is applied at
        // once; otherwise the callback fills this same group object later and loads it if this
        // holder still shows that group.
        if (list == null || list.size() == 0) {
            CardGroupInfo cacheCardGroup = CardGroupRepository.getInstance().getCardGroup(cardGroup.CardHolderId, new CardGroupRepository.CardGroupCallback() {
                @Override // com.obnevio.discoveryinxiang.CardGroupRepository.CardGroupCallback
                public void onLoaded(CardGroupInfo cardGroupInfo) {
                    CardGroupInfo group = cardGroup;
                    // The fetched cards are stored on the group object even if this holder has
                    // moved on, so a later bind of the same group finds them and skips the
                    // repository.
                    group.card = cardGroupInfo.card;
                    // Identity check: a recycled holder that now shows another group must not load
                    // these cards.
                    if (CardGroupHolder.this.boundGroup != group) {
                        return;
                    }
                    CardGroupHolder.this.cardRecycler.setVisibility(0);
                    CardGroupHolder.this.loadCards(group);
                }
            });
            // With neither cards nor a cache hit, the list is hidden and the adapter is left
            // untouched until onLoaded runs.
            if (cacheCardGroup != null) {
                cardGroup.card = cacheCardGroup.card;
                loadCards(cardGroup);
                return;
            }
            this.cardRecycler.setVisibility(4);
            return;
        }
        loadCards(cardGroup);
    }

    private void loadCards(CardGroupInfo cardGroup) {
        List<EverhubCardItem> list;
        CardGroupInfo currentCardGroup;
        // Reloads only when the new group has cards and the adapter holds no cards or a different
        // first cardId. When both groups start with the same card, the adapter keeps its old group
        // even if later cards differ.
        if (cardGroup != null && (list = cardGroup.card) != null && list.size() != 0 && ((currentCardGroup = this.cardAdapter.getCardGroupInfo()) == null || currentCardGroup.card == null || currentCardGroup.card.size() <= 0 || currentCardGroup.card.get(0).cardId != cardGroup.card.get(0).cardId)) {
            this.cardAdapter.setCardGroupInfo(cardGroup);
            this.cardAdapter.notifyDataSetChanged();
        }
    }
}
