/*
 * List row summarizing the Plus or Premium tier with an image, name, description, price and select
 * button. prepareForServiceLevel must be called first. It looks up the child views, fills the tier
 * text, image and colors, and hides the price and select button. Afterwards, addMonthlyPrice shows
 * the price with the select button, or showLearnMore shows the select button alone with learn-more
 * text. setOnPurchaseClickListener attaches the click handler to that button.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.billing.prices.Price;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import logging2.Logger2;
import app.image.ServiceLevel;

/**
 * List item view summarizing the Plus or Premium tier
 */
public class TierSummaryListItem extends LinearLayout {

    protected static final Logger2 LOG = Logger2.forTag("TierSummaryListItem");

    private SvgImageView imageView;
    private TextView nameTextView;
    private TextView descriptionTextView;
    private TextView priceTextView;
    private View selectTierView;
    private TextView selectTierTextView;

    public TierSummaryListItem(Context context) {
        super(context);
    }

    public TierSummaryListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TierSummaryListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Requires prepareForServiceLevel first, since the views are looked up there; a null context
     * or price only logs and changes nothing.
     */
    public void addMonthlyPrice(Context context, Price monthlyPlusPrice) {
        if (context == null || monthlyPlusPrice == null) {
            LOG.warn("addMonthlyPrice - context and/or monthlyPlusPrice is null; aborting!", null);
            return;
        }

        String priceString = context.getString(R.string.per_month, monthlyPlusPrice.getPriceString());
        priceTextView.setText(priceString);
        priceTextView.setVisibility(View.VISIBLE);
        selectTierView.setVisibility(View.VISIBLE);
        selectTierTextView.setVisibility(View.VISIBLE);
    }

    /**
     * BASIC throws RuntimeException, and a null level throws NullPointerException at the switch;
     * any other level gets the Premium look.
     */
    public void prepareForServiceLevel(Context context, ServiceLevel serviceLevel) throws Exception {
        if (ServiceLevel.BASIC.equals(serviceLevel)) {
            throw new RuntimeException("prepareForServiceLevel does not support ServiceLevel.BASIC");
        }

        imageView = (SvgImageView) findViewById(R.id.tier_image_view);
        nameTextView = (TextView) findViewById(R.id.tier_name_text_view);
        descriptionTextView = (TextView) findViewById(R.id.tier_description_text_view);
        priceTextView = (TextView) findViewById(R.id.tier_price_text_view);
        selectTierView = findViewById(R.id.select_tier_view);
        selectTierTextView = (TextView) findViewById(R.id.select_tier_text_view);

        Resources resources = context.getResources();

        // Holds a color resource id, not a color value; both branches overwrite the -1.
        int color = -1;
        switch (serviceLevel) {
            case PLUS:
                nameTextView.setText(context.getString(R.string.plus));
                descriptionTextView.setText(resources.getString(R.string.plus_description_gnome));
                selectTierTextView.setText(context.getString(R.string.get_plus));
                imageView.setRawResourceId(R.raw.il_tier_plus);
                color = R.color.plus_purchase_button_yearly;
                break;
            case PREMIUM:
            default:
                nameTextView.setText(context.getString(R.string.premium));
                descriptionTextView.setText(resources.getString(R.string.premium_description_gnome));
                selectTierTextView.setText(context.getString(R.string.go_premium));
                imageView.setRawResourceId(R.raw.il_tier_premium);
                color = R.color.premium_purchase_button_yearly;
                break;
        }

        // set the colors for the tier
        nameTextView.setTextColor(resources.getColor(color));
        ViewUtil2.setBackgroundTint(selectTierView, resources.getColor(color));
        priceTextView.setTextColor(resources.getColor(color));
        ViewUtil2.setRoundedCornersBackground(imageView, resources.getColor(color), DisplayUtils.dpToPx(3f), true, false, false, true);
        // The whole row gets a white rounded background with a 3 dp radius.
        ViewUtil2.setRoundedBackground(this, resources.getColor(R.color.yxcommon_day_ffffff), DisplayUtils.dpToPx(3f));

        // hide these by default; addMonthlyPrice or showLearnMore shows them
        priceTextView.setVisibility(View.GONE);
        selectTierView.setVisibility(View.GONE);
        selectTierTextView.setVisibility(View.GONE);
    }

    /**
     * Requires prepareForServiceLevel first; unlike addMonthlyPrice, it hides the price.
     */
    public void showLearnMore(Context context) {
        priceTextView.setVisibility(View.GONE);
        selectTierTextView.setText(context.getString(R.string.learn_more));
        selectTierView.setVisibility(View.VISIBLE);
        selectTierTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The listener goes on the select button, which stays GONE and cannot be clicked until
     * addMonthlyPrice or showLearnMore shows it.
     */
    public void setOnPurchaseClickListener(View.OnClickListener listener) {
        selectTierView.setOnClickListener(listener);
    }

}
