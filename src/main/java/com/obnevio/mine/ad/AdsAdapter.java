/*
 * Feeds a looping ad banner carousel from the banner list fetched once at construction. Each bound
 * item loads its image from the session's getAuthToken value with Glide, tints the background
 * frame from the getWebApiUrl value read as a color, and on click opens the getUserStoreUrl value
 * as a deep link or web page before tracking a click event with the 1-based slide number.
 * Positions past the end of the list wrap with modulo, so the banners repeat.
 */
package com.obnevio.mine.ad;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.WebActivity;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

import app.ad.AdBannerUtilsKt;
import app.account.session.AccountSession;
import app.util.CommonUtils;
import deeplink.DeepLinkHelper;

import java.util.HashMap;
import java.util.List;

public class AdsAdapter extends RecyclerView.Adapter {


    /**
     * Set once in the constructor and may be null, which getDataSize treats as zero items.
     */
    private List<AccountSession> items;

    public int getDataSize() {
        return items == null ? 0 : items.size();
    }

    public AdsAdapter() {
        items = AdBannerUtilsKt.getBannerList();
    }

    /**
     * With zero or one banner the real count is returned, so a single banner does not scroll; with
     * two or more the count is Integer.MAX_VALUE so the list can keep scrolling and every position
     * is mapped back with modulo.
     */
    @Override
    public int getItemCount() {
        //实现无限循环滚动效果
        return getDataSize() <= 1? getDataSize(): Integer.MAX_VALUE;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        AdViewHolder viewHolder = (AdViewHolder) holder;
        // Maps the virtual position onto the real list: with 3 banners, position 7 gives 7 % 3 =
        // 1, the second banner.
        int p = position % items.size();
        if (items != null && items.size() > p) {
            final AccountSession item = items.get(p);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.vd_album_default)
                    .error(R.drawable.vd_album_default);
            Glide
                    .with(viewHolder.imageView)
                    .load(item.getAuthToken())
                    .apply(options)
                    .into(viewHolder.imageView);

            // 设置banner区域背景色
            String stylesTmpValue = TextUtils.isEmpty(item.getWebApiUrl())? "#1A00B548" : item.getWebApiUrl();
            // A blank value falls back to the default hex string; a value starting with 0x is
            // rewritten to # form, so 0x336699 becomes #336699, and any other prefix uses the
            // green alpha color resource.
            int bgColor;
            try {
                if (stylesTmpValue.startsWith("#")) {
                    bgColor = Color.parseColor(stylesTmpValue);
                } else if (stylesTmpValue.startsWith("0x")) {
                    bgColor = Color.parseColor(stylesTmpValue.replace("0x", "#"));
                } else {
                    bgColor = holder.itemView.getContext().getResources().getColor(R.color.redesign_color_green_alpha_10);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Color.parseColor throws IllegalArgumentException for a string it cannot read,
                // which ends here with the same resource color as the fallback.
                bgColor = holder.itemView.getContext().getResources().getColor(R.color.redesign_color_green_alpha_10);
            }
            viewHolder.imageBgLayout.setBackgroundColor(bgColor);

            ((AdViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new listener is set on every bind, replacing the one left by whatever
                    // banner this recycled view showed before.
                    Context context = view.getContext();
                    String url = item.getUserStoreUrl();
                    // An empty url skips navigation, but the click is still tracked below.
                    if (!TextUtils.isEmpty(url))  {
                        try {
                            // Supported deep links open inside the app for the default account;
                            // other urls open in the web activity, with sharing enabled as
                            // WebActivity.canShare decides.
                            if (DeepLinkHelper.isDeepLinkSupported(url)) {
                                context.startActivity(DeepLinkHelper.getIntentForDeepLink(AccountUtils.defaultAccount(), context, url));
                            } else {
                                context.startActivity(WebActivity.createPromoShareIntent(context, Uri.parse(url), null, WebActivity.canShare(url)));
                            }
                        } catch (Exception ex) {
                            // Any failure to build or start the intent is only printed, so a bad
                            // url never stops the tracking call that follows.
                            ex.printStackTrace();
                        }
                    }

                    HashMap<String, String> options = new HashMap<>();
                    // Reports the slide as 1-based: position 7 with 3 banners sends "2".
                    options.put("carousels", String.valueOf(position % items.size() + 1));
                    Tracker.trackEvent("my_banner", "click_banner", "", null, options);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Layout params are set by hand on the next lines, replacing whatever the inflated root
        // carried.
        View inflate = CommonUtils.inflateView(parent, R.layout.mine_ad_item_layout, null, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Both side margins use the same dimension, giving each full-size banner an equal inset on
        // the left and right.
        layoutParams.rightMargin = layoutParams.leftMargin = parent.getContext().getResources().getDimensionPixelSize(R.dimen.redesign_item_padding_left);
        inflate.setLayoutParams(layoutParams);
        return new AdViewHolder(inflate);
    }
}
