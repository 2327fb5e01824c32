/*
 * Applies the result of a promotion banner request to the payment screen. It decides whether a
 * banner exists, resizes the purchase area to fit, and shows or hides the banner text. When the
 * banner is shown, tapping it opens its link either as an in-app deep link or in WebActivity, then
 * logs the click with the product id and closes the payment screen. Failures are ignored and leave
 * the layout untouched.
 */
package com.obnevio.wallet;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.WebActivity;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.wallet.request.reply.PromotionBannerReply;

import app.helper.CommonUtils;
import deeplink.DeepLinkHelper;
import app.net.callback.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

class PromotionBannerCallback extends ResponseHandler {
    final WalletPaymentActivity activity;
    final String productId;

    PromotionBannerCallback(WalletPaymentActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onFailure(int code, String response) {

    }

    @Override
    public void onSuccess(int code, String response) {
        final PromotionBannerReply reply = new Gson().fromJson(response, PromotionBannerReply.class);
        // A banner counts only when the reply code is "SUCCESS" and a banner object is present.
        // Both the height and the visibility below depend on this result.
        boolean hasPromotion = TextUtils.equals(reply.code, "SUCCESS") && reply.banner != null;
        ConstraintLayout.LayoutParams purchaseLayoutParams = (ConstraintLayout.LayoutParams) activity.findViewById(R.id.purchase_layout).getLayoutParams();
        // The height is given in dp and converted: 160 dp with a banner, 96 dp without. The params
        // are set back on the view so the layout picks up the new height.
        purchaseLayoutParams.height = CommonUtils.dpToPx(activity, hasPromotion ? 160.0F : 96.0F);
        activity.findViewById(R.id.purchase_layout).setLayoutParams(purchaseLayoutParams);
        final TextView promotionBanner = (TextView) activity.findViewById(R.id.promotion_banner);
        promotionBanner.setVisibility(hasPromotion ? View.VISIBLE : View.GONE);
        if (hasPromotion) {
            promotionBanner.setText(reply.banner.bannerContent);
            promotionBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty link makes the tap a no-op: nothing opens, nothing is logged and
                    // the screen stays.
                    if (!TextUtils.isEmpty(reply.banner.bannerLink)) {
                        if (DeepLinkHelper.isDeepLinkSupported(reply.banner.bannerLink)) {
                            activity.startActivity(DeepLinkHelper.getIntentForDeepLink(
                                    activity.getAccount(),
                                    activity,
                                    reply.banner.bannerLink
                            ));

                        } else {
                            activity.startActivity(WebActivity.createUriIntent(
                                    activity,
                                    Uri.parse(reply.banner.bannerLink)
                            ));
                        }
                        Map<String, String> trackParams = new HashMap<>();
                        trackParams.put("productID", productId);
                        Tracker.trackEvent("s_Templates",
                                "click_public_templates_evercoin_toTSD",
                                "", null, trackParams);
                        // Finishing after launching the target means that going back from it skips
                        // this payment screen.
                        activity.finish();
                    }
                }
            });
        }
    }
}
