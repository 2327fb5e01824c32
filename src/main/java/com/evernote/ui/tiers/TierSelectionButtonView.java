/*
 * A LinearLayout purchase button styled by calling one of its public methods after its children
 * are inflated. Each style method resolves the price and sub text views through bindViews before
 * writing to them, except setFromItunesTips and setTextColor, which depend on an earlier call
 * having bound them. Price styles go through doSharedSetup, which formats the price with a
 * per-month or per-year string and scales it to one line with two font spans; the caller then sets
 * a background color or border drawable and the sub text color. Label-only styles write a fixed
 * string into the price view and hide the sub text. A billingCycle of 0 means monthly, and any
 * other value means yearly.
 */
package com.evernote.ui.tiers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.CustomFontSpan;
import com.evernote.util.StringUtils2;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import logging2.Logger2;
import app.image.ServiceLevel;

public class TierSelectionButtonView extends LinearLayout {

  protected static final Logger2 LOG = Logger2.forTag("TierSelectionButtonView");

  private TextView priceTextView;
  private TextView subTextView;

  public TierSelectionButtonView(Context context) {
    super(context);
  }

  public TierSelectionButtonView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TierSelectionButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Runs on every style call, so each call resets the price size to 20dp (converted to pixels) and
   * makes both children visible; any hiding must happen after this.
   */
  private void bindViews() {
    priceTextView = findViewById(R.id.price_text_view);

    subTextView = findViewById(R.id.sub_text_view);

    priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(20));

    priceTextView.setVisibility(View.VISIBLE);
    subTextView.setVisibility(View.VISIBLE);
  }

  /**
   * Passes null styles so doSharedSetup applies the default price and period styles.
   */
  private void setupPriceAndSub(Context context, String price, int billingCycle, String storageText) {
    doSharedSetup(context, price, billingCycle, storageText, null, null);
  }

  private void doSharedSetup(Context context, String price, int billingCycle, String storageText, Integer priceStyleRes, Integer periodStyleRes) {
    bindViews();

    // A null price becomes an empty string, so the button still renders a period string without a
    // number.
    if (price == null) {
      LOG.warn("doPlusAndPremiumSharedSetup - price is null; setting it to empty string", null);
      price = "";
    }

    final String priceText = price;

    // A null storageText hides the sub text; otherwise the text is set and the view stays visible
    // from bindViews.
    if (storageText == null) {
      subTextView.setVisibility(View.GONE);
    } else {
      subTextView.setText(storageText);
    }

    priceTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    subTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    Resources res = context.getResources();

    // The price is substituted into the month or year string resource, so span1Text contains
    // priceText, which the scaling helper styles apart from the rest of the text.
    String span1Text = res.getString(billingCycle == 0 ? R.string.per_month : R.string.per_year, priceText);

    // Only the NoTracks variants pass explicit styles; all other callers land on these defaults.
    if (priceStyleRes == null) {
      priceStyleRes = R.style.tier_selection_button_price_style;
    }
    if (periodStyleRes == null) {
      periodStyleRes = R.style.tier_selection_button_price_period_style;
    }

    final CustomFontSpan priceCustomFontSpan = new CustomFontSpan(getContext(), priceStyleRes);
    final CustomFontSpan periodCustomFontSpan = new CustomFontSpan(getContext(), periodStyleRes);

    StringUtils2.setTextAndScaleToSingleLineImpl(priceTextView, span1Text, priceText, periodCustomFontSpan, priceCustomFontSpan, 5.0F, 0, 10);
  }

  private void setButtonColor(Context context, int btnColor) {
    // Replaces the background with a flat color, overriding any border drawable set earlier; the
    // padding values are in pixels.
    ViewUtil2.setBackgroundColor(this, context.getResources().getColor(btnColor));
    setPadding(4, 0, 4, 0);
  }

  public void setBasicPriceStyle(Context context, boolean isNoAccount) {
    bindViews();

    Resources res = context.getResources();

    // With no account the button offers to continue on the free tier; otherwise it marks the
    // current plan.
    if (isNoAccount) {
      priceTextView.setText(res.getString(R.string.continue_with_basic));
    } else {
      priceTextView.setText(res.getString(R.string.your_current_plan));
    }

    subTextView.setVisibility(View.GONE);
    setButtonColor(context, R.color.basic_purchase_button);
  }

  @SuppressLint("ResourceAsColor")
  public void setPlusStyle(Context context, String plusStr, int billingCycle, String tracks) {
    setupPriceAndSub(context, plusStr, billingCycle, tracks);

    if (billingCycle == 0) {
      setButtonColor(context, R.color.plus_purchase_button_monthly);
    } else {
      setButtonColor(context, R.color.plus_purchase_button_yearly);
    }
  }

  public void setPlusSingleStyle(Context context, String price, String storage) {
    // Always formats with the monthly string, whatever the real billing period.
    setupPriceAndSub(context, price, 0, storage);
    setButtonColor(context, R.color.plus_purchase_button_yearly);

    // The sub text color depends on the TiersVisualChangesTest flag.
    if (TiersVisualChangesTest.showUpsellsNoTracks()) {
      subTextView.setTextColor(getResources().getColor(R.color.premium_tier_green));
    } else {
      subTextView.setTextColor(getResources().getColor(R.color.yxcommon_day_ffffff));
    }
  }

  public void setPlusNoTracksStyle(Context context, String plusStr, int billingCycle) {
    // Passes null storage, so the sub text is hidden; the border drawable replaces the flat
    // background color used by the other styles.
    doSharedSetup(context, plusStr, billingCycle, null, R.style.plus_tier_selection_button_price_no_tracks_style, R.style.plus_tier_selection_button_price_period_no_tracks_style);
    setBackground(getResources().getDrawable(R.drawable.blue_border_background));

    if (subTextView != null) {
      subTextView.setTextColor(getResources().getColor(R.color.plus_tier_blue));
    }
  }

  @SuppressLint("ResourceAsColor")
  public void setPremiumStyle(Context context, String premiumStr, int billingCycle, String tracks) {
    setupPriceAndSub(context, premiumStr, billingCycle, tracks);

    if (billingCycle == 0) {
      setButtonColor(context, R.color.premium_purchase_button_monthly);
    } else {
      setButtonColor(context, R.color.premium_purchase_button_yearly);
    }
  }

  public void setPremiumSingleStyle(final Context context, final String price, final String storageForHumans) {
    // Uses the default styles and the monthly string, like setPlusSingleStyle.
    doSharedSetup(context, price, 0, storageForHumans, null, null);
    setButtonColor(context, R.color.premium_purchase_button_yearly);
    subTextView.setTextColor(getResources().getColor(R.color.yxcommon_day_ffffff));
  }

  public void setPremiumNoTracksStyle(Context context, String premiumStr, int billingCycle, String tracks) {
    // Unlike the Plus and Pro NoTracks variants, this keeps the sub text when tracks is non-null.
    doSharedSetup(context, premiumStr, billingCycle, tracks, R.style.premium_tier_selection_button_price_no_tracks_style, R.style.premium_tier_selection_button_price_period_no_tracks_style);
    setBackground(getResources().getDrawable(R.drawable.green_border_background));

    if (subTextView != null) {
      subTextView.setTextColor(getResources().getColor(R.color.premium_tier_green));
    }
  }

  @SuppressLint("ResourceAsColor")
  public void setProStyle(Context context, String proStr, int billingCycle, String tracks) {
    setupPriceAndSub(context, proStr, billingCycle, tracks);

    if (billingCycle == 0) {
      setButtonColor(context, R.color.pro_purchase_button_monthly);
    } else {
      setButtonColor(context, R.color.pro_purchase_button_yearly);
    }
  }

  public void setProNoTracksStyle(Context context, String proStr, int billingCycle, String tracks) {
    // Passes null instead of tracks, so the sub text is hidden, and reuses the premium NoTracks
    // styles with a grey border.
    doSharedSetup(context, proStr, billingCycle, null, R.style.premium_tier_selection_button_price_no_tracks_style, R.style.premium_tier_selection_button_price_period_no_tracks_style);
    setBackground(getResources().getDrawable(R.drawable.ship_grey_border_background));

    if (subTextView != null) {
      subTextView.setTextColor(getResources().getColor(R.color.pro_tier_ship_gray));
    }
  }

  @SuppressLint("ResourceAsColor")
  public void setBasicStyle(Context context) {
    bindViews();

    Resources res = context.getResources();

    priceTextView.setText(res.getString(R.string.continue_with_basic));
    // toUpperCase() without arguments uses the device's default locale.
    subTextView.setText(res.getString(R.string.free).toUpperCase());
    setButtonColor(context, R.color.basic_purchase_button);
  }

  public void setPlusOrExtend(Context context, ServiceLevel accountLevel) {
    bindViews();

    // Shows the extend label when the account is already PLUS or PREMIUM, otherwise the get-plus
    // label.
    boolean isExtend = accountLevel == ServiceLevel.PLUS || accountLevel == ServiceLevel.PREMIUM;
    String text = context.getResources().getString(isExtend ? R.string.extend : R.string.get_plus);

    priceTextView.setText(text);
    subTextView.setVisibility(View.GONE);
    setButtonColor(context, R.color.plus_purchase_button_yearly);
  }

  public void setPremiumOrExtend(Context context, ServiceLevel accountLevel) {
    bindViews();

    // Only a PREMIUM account sees the extend label here.
    boolean isExtend = accountLevel == ServiceLevel.PREMIUM;
    String text = context.getResources().getString(isExtend ? R.string.extend : R.string.go_premium);

    priceTextView.setText(text);
    subTextView.setVisibility(View.GONE);
    setButtonColor(context, R.color.premium_purchase_button_yearly);
  }

  public void setProOrExtend(Context context, ServiceLevel accountLevel) {
    bindViews();

    // Only a PRO account sees the extend label here.
    boolean isExtend = accountLevel == ServiceLevel.PRO;
    String text = context.getResources().getString(isExtend ? R.string.extend : R.string.go_pro);

    priceTextView.setText(text);
    subTextView.setVisibility(View.GONE);
    setButtonColor(context, R.color.pro_purchase_button_yearly);
  }

  public void setFromItunesTips(boolean isIOS) {
    // Does not call bindViews, so a style method must have run first or the child fields are still
    // null.
    setButtonColor(getContext(), R.color.black_54_alpha);
    priceTextView.setVisibility(GONE);
    subTextView.setVisibility(View.VISIBLE);
    subTextView.setText(getResources().getString(R.string.itunes_tip,
        getResources().getString(isIOS ? R.string.itunes_ios : R.string.itunes_mac)));
  }

  public void setPriceText(String priceText) {
    // Binding again also restores visibility of both children and the 20dp price size.
    bindViews();
    priceTextView.setText(priceText);
  }

  public void setTextColor(@ColorRes int color) {
    // Takes a color resource id and applies it to both children; a style method must have bound
    // them before this is called.
    priceTextView.setTextColor(getResources().getColor(color));
    subTextView.setTextColor(getResources().getColor(color));
  }
}
