/*
 * Opens the plan carousel, recommending the PRO tier to the current account, when the fragment has
 * an activity. It then records the custom template upsell acceptance event in every case, with or
 * without the activity.
 */
package com.evernote.ui.note;

import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;
import app.image.ServiceLevel;
import paywall.PayWallDiscountHelper;

/** Runnable for going to payment page. */
class TemplateUpsellRunnable implements Runnable {

  final CeNoteFragment fragment;

  TemplateUpsellRunnable(CeNoteFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    Account2 account = AccountUtils.accountManager().getCurrentAccount();
    ServiceLevel recommendedTier = ServiceLevel.PRO;
    if (fragment.mActivity != null) {
      // A configured templates discount promotion code is used when present. A null or empty
      // result falls back to the fixed code save_as_custom_template.
      String promoId = PayWallDiscountHelper.getPromotionCode("paywall_discount_templates");
      if (TextUtils.isEmpty(promoId)) {
        promoId = "save_as_custom_template";
      }
      Intent intent =
              NewTierCarouselActivity.newIntent(
                      account, fragment.mActivity, true, recommendedTier, promoId );
      fragment.mActivity.startActivity(intent);
    }
    String category = "templates";
    String action = "click_accept_upsell";
    String label = "create_custom_template";
    Tracker.trackEvent(category, action, label, /* value = */ null);
  }
}
