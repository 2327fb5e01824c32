/*
 * Row view that shows one tier feature for a given service level. bind() looks up its child text
 * views and fills the title and optional icon, verbose description, subtitle and "new" badge from
 * the feature's resource ids. It then colors the row through applyTierStyle, based on the level
 * and on whether the feature matches the highlighted perk. Only the description view is required;
 * every other child may be absent from the layout and is skipped when null.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.AppPreferences;
import com.evernote.android.font.EvernoteFont;
import com.evernote.tiers.TierFeature;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;

import app.image.ServiceLevel;

public class BaseFeatureListItem extends LinearLayout {

    /**
     * Converted from dp once, when the class loads, and applied as left and right padding on every
     * bind.
     */
    private static final int PADDING_PX = DisplayUtils.dpToPx(26f);

    private TextView descriptionTextView;
    private TextView iconTextView;
    private TextView verboseDescriptionTextView;
    private TextView subtitleTextView;
    private TextView newTextView;

    public BaseFeatureListItem(Context context) {
        super(context);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The description takes the tier color only when the feature carries the perk key, otherwise
     * the default color; the icon, if present, always gets the tier color and the PUCK typeface.
     */
    private void applyTierStyle(Context context, TierFeature feature, String perk, int defaultColorResId, int tierColorResId) {
        int color;
        if (TierFeature.hasKey(feature, perk)) {
            color = tierColorResId;
        } else {
            color = defaultColorResId;
        }
        descriptionTextView.setTextColor(androidx.core.content.ContextCompat.getColor(context, color));
        if (iconTextView != null) {
            iconTextView.setTextColor(androidx.core.content.ContextCompat.getColor(context, tierColorResId));
            iconTextView.setTypeface(EvernoteFont.PUCK.getTypeface(context));
        }
    }

    public void bind(ServiceLevel level, TierFeature feature, String perk) {

        // Child views are looked up again on each bind rather than cached, so the row must already
        // hold its inflated children when bind is called.
        descriptionTextView = findViewById(R.id.feature_description_text_view);
        iconTextView = findViewById(R.id.feature_icon_text_view);
        verboseDescriptionTextView = findViewById(R.id.feature_verbose_description_text_view);
        subtitleTextView = findViewById(R.id.feature_description_subtitle);
        newTextView = findViewById(R.id.feature_description_new);

        Context context = getContext();

        // The quota feature's title is a format string filled with the level's upload limit.
        if (feature.key.equals("QUOTA_LEVEL")) {
            descriptionTextView.setText(context.getString(feature.titleResId, AppPreferences.AccountLimitsCache.formatUploadLimit(level)));
        } else {
            descriptionTextView.setText(context.getString(feature.titleResId));
        }

        if (iconTextView != null) {
            iconTextView.setText(context.getString(feature.iconResId));
        }

        setBackgroundColor(context.getResources().getColor(R.color.yxcommon_day_ffffff));
        setPadding(PADDING_PX, 0, PADDING_PX, 0);

        // Show the verbose description, if it's set. Otherwise, hide it.
        if (verboseDescriptionTextView != null) {
            // A resource id of zero or less means the feature has no verbose description, so the
            // view is hidden.
            if (feature.verboseDescriptionResId > 0) {
                if (feature.key.equals("QUOTA_LEVEL")) {
                    verboseDescriptionTextView.setText(context.getString(feature.verboseDescriptionResId, AppPreferences.AccountLimitsCache.formatNoteSizeMax(level)));
                } else if (feature.key.equals("AI")) {
                    // AI features show a per-level count: PREMIUM and PRO give 150, while PLUS,
                    // BASIC and any other level fall to the default of 50, so a BASIC row reads
                    // the text formatted with 50.
                    int value;
                    switch (level) {
                        case PREMIUM:
                        case PRO:
                            value = 150;
                            break;
                        case PLUS:
                        default:
                            value = 50;
                            break;
                    }
                    verboseDescriptionTextView.setText(String.format(context.getString(feature.verboseDescriptionResId), value));
                } else {
                    verboseDescriptionTextView.setText(context.getString(feature.verboseDescriptionResId));
                }
                verboseDescriptionTextView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.black_54_alpha));
                verboseDescriptionTextView.setVisibility(VISIBLE);
            } else {
                verboseDescriptionTextView.setVisibility(GONE);
            }
        }

        if (subtitleTextView != null) {
            if (feature.subtitleResId > 0) {
                subtitleTextView.setVisibility(VISIBLE);
                subtitleTextView.setText(context.getString(feature.subtitleResId));
            } else {
                subtitleTextView.setVisibility(GONE);
            }
        }

        // The badge appears only for features marked new; the AI feature gets a different color
        // from all the others.
        if (newTextView != null && feature.isNew) {
            if ("AI".equals(feature.key)) {
                newTextView.setTextColor(Color.parseColor("#7861FF"));
            } else {
                newTextView.setTextColor(Color.parseColor("#2EBD60"));
            }
            newTextView.setVisibility(VISIBLE);
        } else if (newTextView != null) {
            newTextView.setVisibility(GONE);
        }

        // Only these four levels get tier styling; any other level leaves the description color as
        // the layout or an earlier bind set it.
        switch (level) {
            case BASIC:
                applyTierStyle(context, feature, perk, R.color.black_87_alpha, R.color.basic_tier_new);
                break;

            case PLUS:
                applyTierStyle(context, feature, perk, R.color.black_87_alpha, R.color.plus_tier_blue);
                break;

            case PREMIUM:
                applyTierStyle(context, feature, perk, R.color.black_87_alpha, R.color.premium_tier_green);
                break;
            case PRO:
                applyTierStyle(context, feature, perk, R.color.black_87_alpha, R.color.pro_tier_ship_gray);
                break;
        }
    }
}
