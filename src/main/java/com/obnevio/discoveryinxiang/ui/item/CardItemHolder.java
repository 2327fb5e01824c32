/*
 * Binds one card of a card group: the image loaded with Glide through RoundedCornerTransform, the
 * title, and, only for the card at index 1, a bottom row of save and like counts with the author
 * line. Cards of type 2 show the college tip instead of that bottom row, whatever their index.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import app.util.text.StringListUtils;


import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;

public class CardItemHolder extends RecyclerView.ViewHolder {
    Group bottomGroup;
    ImageView cardImage;
    TextView cardDesc;
    TextView saveCounter;
    TextView likeCounter;
    TextView userDesc;
    TextView collegeTip;

    public CardItemHolder(@NonNull View itemView) {
        super(itemView);
        this.cardImage = (ImageView) itemView.findViewById(R.id.card_img);
        this.cardDesc = (TextView) itemView.findViewById(R.id.card_desc);
        this.saveCounter = (TextView) itemView.findViewById(R.id.save_counter);
        this.likeCounter = (TextView) itemView.findViewById(R.id.like_counter);
        this.userDesc = (TextView) itemView.findViewById(R.id.user_desc);
        this.bottomGroup = (Group) itemView.findViewById(R.id.card_btm_view_group);
        this.collegeTip = (TextView) itemView.findViewById(R.id.card_college_tip);
    }

    public void bindItem(int index, final EverhubCardItem cardItem) {
        RequestOptions options = new RequestOptions();
        options.transform(new RoundedCornerTransform());
        Glide.with(this.cardImage).load(cardItem.imageUrlMobile).apply(options).into(this.cardImage);
        if (!TextUtils.isEmpty(cardItem.title)) {
            this.cardDesc.setText(cardItem.title);
        } else {
            // Cleared explicitly so a recycled holder does not keep the previous card's title.
            this.cardDesc.setText("");
        }
        if (index == 1) {
            if (cardItem.cardType == 2) {
                this.collegeTip.setVisibility(0);
                this.bottomGroup.setVisibility(8);
                // Returning here leaves the counter and author texts from an earlier bind in
                // place; hiding the group hides them.
                return;
            }
            this.collegeTip.setVisibility(8);
            this.bottomGroup.setVisibility(0);
            // Zero or negative counts show no text. Positive ones use a plural string chosen by
            // the raw count and filled with the badge-formatted count.
            if (cardItem.savedCounter <= 0) {
                this.saveCounter.setText("");
            } else {
                TextView textView = this.saveCounter;
                textView.setText(textView.getResources().getQuantityString(R.plurals.everhub_save, cardItem.savedCounter, StringListUtils.formatBadgeCount(cardItem.savedCounter)));
            }
            if (cardItem.likedCounter <= 0) {
                this.likeCounter.setText("");
            } else {
                TextView likeView = this.likeCounter;
                likeView.setText(likeView.getResources().getQuantityString(R.plurals.everhub_like, cardItem.likedCounter, StringListUtils.formatBadgeCount(cardItem.likedCounter)));
            }
            // The author line is the localized prefix string followed directly by the nickname.
            this.userDesc.setText(((Object) this.userDesc.getResources().getString(R.string.everhub_from)) + cardItem.userNickname);
            return;
        }
        // Every index other than 1 hides the counters and the author line.
        this.bottomGroup.setVisibility(8);
        if (cardItem.cardType == 2) {
            this.collegeTip.setVisibility(0);
        } else {
            this.collegeTip.setVisibility(8);
        }
    }
}
