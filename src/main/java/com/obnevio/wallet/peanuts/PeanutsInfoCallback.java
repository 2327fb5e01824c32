/*
 * Loads payment info for the resource pack screen and sets its initial state. The reply's "result"
 * string is parsed into tier and SKU data, PLUS becomes the target tier with its SKUs, Alipay and
 * auto-renew are preselected, and balance availability is refreshed. The current subscription then
 * adjusts the form, an optional promo banner is inflated, the yearly SKU is selected and loading
 * dialog 1 is removed.
 */
package com.obnevio.wallet.peanuts;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.wallet.peanuts.model.PeanutsPaymentInfo;

import app.image.ServiceLevel;
import deeplink.DeepLinkHelper;
import app.net.callback.ResponseHandler;
import wallet.PayType;

import org.json.JSONException;
import org.json.JSONObject;

class PeanutsInfoCallback extends ResponseHandler {
    final ResPackPaymentActivity activity;

    PeanutsInfoCallback(ResPackPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int code, String response) {
        ResPackPaymentActivity.hideErrorViewButtons(activity);
        activity.betterRemoveDialog(1);
    }

    @Override
    public void onSuccess(int code, String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            // optString returns an empty string when "result" is missing.
            String result = responseObject.optString("result");

            PeanutsPaymentInfo paymentInfo = new Gson().fromJson(result, PeanutsPaymentInfo.class);
            activity.tierData = paymentInfo.tierData;
            activity.skuData = paymentInfo.skuData.plus;
            activity.targetTier = ServiceLevel.PLUS;
            activity.alipayRadio.setChecked(true);
            activity.recurringCheckBox.setChecked(true);
            activity.updateBalanceAvailability();

            // A subscription paid through ITUNES_PAY gets the unsupported view. Otherwise an
            // already renewing subscription keeps auto-renew checked and disables the checkbox so
            // it cannot be turned off.
            if (TextUtils.equals(activity.tierData.currentPayType, PayType.ITUNES_PAY.name())) {
                ResPackPaymentActivity.setupUnsupportedView(activity);
            } else if (activity.tierData.isRenewing) {
                activity.recurringCheckBox.setChecked(true);
                activity.recurringCheckBox.setEnabled(false);
            }

            if (activity.tierData.upgradeProBanner != null) {
                ViewStub promoBannerStub = (ViewStub) activity.findViewById(R.id.promo_banner_stub);
                // A ViewStub removes itself from its parent when inflated. A null parent therefore
                // means the banner is already in place, and inflating it again would throw.
                if (promoBannerStub != null && promoBannerStub.getParent() != null) {
                    View view = promoBannerStub.inflate();
                    TextView rightTag = (TextView) view.findViewById(R.id.promo_banner_tag);
                    TextView content = (TextView) view.findViewById(R.id.promo_banner_content);
                    // Empty texts are skipped, which leaves whatever the banner layout already
                    // shows.
                    if (!TextUtils.isEmpty(activity.tierData.upgradeProBanner.promoContent)) {
                        rightTag.setText(activity.tierData.upgradeProBanner.promoContent);
                    }
                    if (!TextUtils.isEmpty(activity.tierData.upgradeProBanner.bannerContent)) {
                        content.setText(activity.tierData.upgradeProBanner.bannerContent);
                    }

                    // The banner becomes tappable only for a non-empty link that DeepLinkHelper
                    // supports. Other links leave it inert.
                    if (!TextUtils.isEmpty(activity.tierData.upgradeProBanner.bannerLink)
                            && DeepLinkHelper.isDeepLinkSupported(activity.tierData.upgradeProBanner.bannerLink)) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.startActivity(DeepLinkHelper.getIntentForDeepLink(
                                        activity.getAccount(),
                                        activity,
                                        activity.tierData.upgradeProBanner.bannerLink
                                ));
                            }
                        });
                    }
                }
            }
            // This runs after all the tier and SKU fields above are filled in.
            activity.selectYearlySku();
            activity.betterRemoveDialog(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
