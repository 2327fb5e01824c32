/*
 * Shows a list of FeatureInfo rows, each with an icon, a title and a description from the
 * item_feature layout, styled by the channel given at construction. onCreateViewHolder captures
 * the context, and onBindViewHolder later uses it to resolve colors, so binding relies on a holder
 * having been created first. The PEANUT and AI channels get their own title and description
 * colors. Only AI rows whose item is marked new show the badge.
 */
package com.obnevio.paywall.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;

import com.obnevio.R;
import com.obnevio.paywall.model.FeatureInfo;

import java.util.ArrayList;

public class FeatureAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this empty list with the caller's list and keeps it by reference,
     * so getItemCount and binding see later changes the caller makes to it.
     */
    private ArrayList<FeatureInfo> items = new ArrayList<>();
    private FeatureInfo.FeatureChannel type;
    private Context context;

    public FeatureAdapter(FeatureInfo.FeatureChannel type, ArrayList<FeatureInfo> items) {
        this.items = items;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FeatureHolder featureHolder = (FeatureHolder) holder;
        final FeatureInfo featureInfo = items.get(position);
        // getUrl yields a drawable resource id here, since setImageResource takes an int id.
        featureHolder.icon.setImageResource(featureInfo.getUrl());
        // Channels other than PEANUT and AI leave both colors at 0 and only hide the badge.
        int titleColor = 0;
        int descColor = 0;
        switch (type) {
            case PEANUT:
                titleColor = ContextCompat.getColor(context, R.color.yxcommon_day_ff333333_7);
                descColor = ContextCompat.getColor(context, R.color.yxcommon_day_a6a6a6);
                featureHolder.newBadge.setVisibility(View.GONE);
                break;
            case AI:
                titleColor = ContextCompat.getColor(context, R.color.yxcommon_day_333333);
                descColor = Color.parseColor("#ff6e6e6e");
                // Visibility is set on both branches because a recycled holder keeps the badge
                // state of the row it showed before.
                if (featureInfo.isNew()) {
                    featureHolder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    featureHolder.newBadge.setVisibility(View.GONE);
                }
                break;
            default:
                featureHolder.newBadge.setVisibility(View.GONE);
                break;
        }
        featureHolder.title.setTextColor(titleColor);
        featureHolder.desc.setTextColor(descColor);
        featureHolder.title.setText(featureInfo.getTitle());
        featureHolder.desc.setText(featureInfo.getDesc());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored for onBindViewHolder, which needs it for ContextCompat.getColor.
        context = parent.getContext();
        View v = CommonUtils.inflateView(parent, R.layout.item_feature, parent, false);
        return new FeatureHolder(v);
    }

    public static class FeatureHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView desc;
        private TextView newBadge;

        /**
         * Looks up the four child views once per inflated row, so binding doesn't repeat
         * findViewById.
         */
        public FeatureHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_logo);
            title = itemView.findViewById(R.id.tv_title);
            desc = itemView.findViewById(R.id.tv_desc);
            newBadge = itemView.findViewById(R.id.tv_feature_new);
        }
    }
}
