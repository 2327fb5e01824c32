/*
 * Shows PromotionInfo items as RecyclerView cards, each with a due date, a banner image loaded by
 * Glide and a colored background. onBindViewHolder chooses the light or dark banner and color for
 * the item, and the inner ViewHolder, which reads the adapter's items and context, opens the
 * item's URL on tap, as an in-app deep link or in WebActivity, and records the click.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.obnevio.R;
import com.obnevio.utils.DarkModeUtils;
import deeplink.DeepLinkHelper;
import logging2.Logger2;
import promotion.PromotionInfo;

import java.net.URL;
import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter {
    /**
     * Read by position by both the adapter and its view holders; its size is the item count.
     */
    List<PromotionInfo> items;
    private Context context;
    private RequestOptions requestOptions;
    private static final Logger2 LOG = Logger2.forClass(PromotionAdapter.class);

    public PromotionAdapter(List<PromotionInfo> items, Context context) {
        super();
        this.items = items;
        this.context = context;
        // Shared by every banner load: images are sized to 600 by 192 pixels, bypass Glide's
        // memory cache and are kept in the disk cache.
        requestOptions = new RequestOptions();
        requestOptions.override(600, 192);
        requestOptions.skipMemoryCache(true);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        final ViewHolder holder = (ViewHolder) viewHolder;

        holder.dueDateText.setText(items.get(i).getDueDate());

        String backGroundColor =  items.get(i).getBackGroundColor();
        String darkBackGroundColor =  items.get(i).getDarkModebackGroundColor();
        String pageBannerX2Url =  items.get(i).getPageBannerX2Url();
        String darkPageBannerX2Url =  items.get(i).getDarkModePageBannerX2Url();

        LOG.debug("darkPageBannerX2Url = " + darkPageBannerX2Url + ", darkBackGroundColor = " + darkBackGroundColor, null);
        // The dark variants are used only when a dark banner URL is present; if only a dark color
        // is set, the light banner and color stay. With a dark URL but no dark color, the
        // background takes the built-in dark fallback.
        if (DarkModeUtils.isDarkMode() && !TextUtils.isEmpty(darkPageBannerX2Url)) {
            backGroundColor = TextUtils.isEmpty(darkBackGroundColor) ? "#ff1d1f22" : darkBackGroundColor;
            pageBannerX2Url = darkPageBannerX2Url;
        }

        // new URL rejects a null, empty or malformed address; the exception is printed and no
        // image request is made for this item.
        try {
            Glide.with(context)
                .load(new URL(pageBannerX2Url))
                .apply(requestOptions)
                .listener(new ImageLoadListener(this))
                .into(holder.bannerImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Colors may arrive without a leading hash, e.g. 336699 becomes #336699 before
            // parsing; a null or unparseable color ends in the catch and gives a white background.
            if (!backGroundColor.startsWith("#")) {
                backGroundColor = "#" + backGroundColor;
            }
            holder.background.setBackgroundColor(Color.parseColor(backGroundColor));
        } catch (Exception e) {
            e.printStackTrace();
            holder.background.setBackgroundColor(Color.WHITE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = CommonUtils.inflateView(viewGroup, R.layout.promotion_list_card, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView dueDateText;
        public ImageView bannerImage;
        public RelativeLayout background;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            dueDateText = view.findViewById(R.id.promotion_item_text);
            bannerImage = view.findViewById(R.id.promotion_item_image);
            background = view.findViewById(R.id.promotion_item_background);
        }

        @Override
        public void onClick(View view) {
            String openUrl = items.get(getAdapterPosition()).getUrl();
            Intent intent;
            // A deep link needs an account, which here only a BetterFragmentActivity context
            // provides; every other case opens the URL in WebActivity, with sharing allowed as
            // WebActivity.canShare decides.
            if (DeepLinkHelper.isDeepLinkSupported(openUrl)
                    && context instanceof BetterFragmentActivity) {
                intent = DeepLinkHelper.getIntentForDeepLink(((BetterFragmentActivity) context).getAccount(), context, openUrl);
            } else {
                intent = WebActivity.createPromoShareIntent(context, Uri.parse(openUrl), items.get(getAdapterPosition()).getEventLabel(), WebActivity.canShare(openUrl));
            }
            // The click is tracked even when no intent is produced.
            Tracker.trackEvent("perk_list", "click_perk_item", items.get(getAdapterPosition()).getEventLabel(), null);
            if (intent != null) {
                context.startActivity(intent);
            }
        }

    }
}
