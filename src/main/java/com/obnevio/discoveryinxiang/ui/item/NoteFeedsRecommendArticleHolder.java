/*
 * Holds the recommended-articles block of a feed: a nested list of articles, a title and a More
 * button. Tapping More records a tracking event and opens the topic list activity with the
 * popular-content title and page type 3. bindTitle shows the button and sets a length-limited
 * title.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.LocaleUtils2;
import com.evernote.util.StringUtils2;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;

public class NoteFeedsRecommendArticleHolder extends RecyclerView.ViewHolder {
    public RecyclerView articlesRecycler;
    private TextView titleText;
    public TextView moreButton;

    public NoteFeedsRecommendArticleHolder(@NonNull View itemView) {
        super(itemView);
        this.articlesRecycler = (RecyclerView) itemView.findViewById(R.id.feeds_recommend_article);
        this.titleText = (TextView) itemView.findViewById(R.id.title);
        this.moreButton = (TextView) itemView.findViewById(R.id.tv_btn_more);
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEvent("discover", "recommend", "click_more", null);
                Context context = v.getContext();
                int defaultPageType = EverhubTopicListActivity.DEFAULT_PAGE_TYPE;
                Intent intent = new Intent(context, EverhubTopicListActivity.class);
                // The title is sent as a string resource id, an int, not as text.
                intent.putExtra("everhub_rec_title", R.string.popularcontent);
                intent.putExtra("page_type", 3);
                context.startActivity(intent);
            }
        });
    }

    public void bindTitle(String title) {
        this.moreButton.setVisibility(0);
        // A given title, or any title under a Chinese locale, is cut to 10 characters; only the
        // default title outside a Chinese locale gets 20. For example, a 14-character title shows
        // only its first 10 characters.
        this.titleText.setFilters((!StringUtils2.isEmpty(title) || LocaleUtils2.isChinese()) ? new InputFilter[]{new InputFilter.LengthFilter(10)} : new InputFilter[]{new InputFilter.LengthFilter(20)});
        this.titleText.setText(StringUtils2.isEmpty(title) ? this.titleText.getContext().getResources().getString(R.string.popularcontent) : title);
    }
}
