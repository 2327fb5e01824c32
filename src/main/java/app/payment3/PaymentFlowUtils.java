/*
 * Static helpers for the payment flow: checks on account tier and distribution channel, a toast
 * when a payment app is missing, a network load of membership display data, and a factory for
 * payment fragments. loadMaterialMembership sends an ApiRequest to the account's service URL and
 * parses the reply's "result" field with Gson into the class the callback names. It then tags the
 * target SKU with a cashier type and reports back through the AccessibilityHelper callback.
 * createPaymentFragment maps the offer type in PaymentArgs to a fragment and passes the offer and
 * promo codes in its arguments bundle.
 */
package app.payment3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;


import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.payment.PaymentUtil;
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo;
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment;
import com.evernote.paymentNew.PayTab.userBusiness.ResPackPaymentFragment;
import com.evernote.paymentNew.PayTab.userBusiness.aiPack.AiPaymentFragment;
import com.evernote.paymentNew.PayTab.userBusiness.superVip.SuperVipPaymentFragment;
import com.evernote.paymentNew.PayTab.userBusiness.superVip.SuperVipPaymentFromWebFragment;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.membership.model.MembershipType;
import com.obnevio.wallet.peanuts.request.LoadMaterialMembershipDataRequest;
import com.obnevio.wallet.request.reply.model.ClientType;

import channel.ChannelUtils;


import logging2.Logger2;

import app.net.callback.ResponseHandler;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import cashier.AccessibilityHelper;

import app.image.ServiceLevel;

/**
 * <pre>
 *     desc   : utils for pay
 * </pre>
 */
public class PaymentFlowUtils {

    protected static final Logger2 LOG = Logger2.forClass(PaymentFlowUtils.class);

    /**
     * Returns true only when the current account is logged in and its service level is BASIC or
     * PLUS_MINUS. The account manager is queried twice: once for the account info and once for the
     * login state.
     */
    public static boolean isBasicUser() {
        AccountInfo2 accountInfo2 = AccountUtils.accountManager().getAccount().getAccountInfo();
        ServiceLevel serviceLevel = accountInfo2.getServiceLevel();
        return AccountUtils.accountManager().getAccount().isLoggedIn() && (serviceLevel == ServiceLevel.BASIC || serviceLevel == ServiceLevel.PLUS_MINUS);
    }

    /**
     * Plain negation of isBasicUser, so it is also true for a logged-out account at any level.
     */
    public static boolean isNotBasicUser() {
        return !isBasicUser();
    }

    public static final int DEFAULT_FLAG = 0;

    /**
     * Looks up the channel that ChannelUtils reports for the "android" key and compares it with
     * "yx-vivo-an", ignoring case.
     */
    public static boolean isVivoChannel(){
        PaymentUtil paymentUtil = PaymentUtil.INSTANCE;
        String str = "yx-vivo-an";
        Context context = Evernote.getAppContext();
        String str2 = "android";
        String assertChannel = ChannelUtils.getChannel(context, str2);
       return str.equalsIgnoreCase(assertChannel);
    }

    /**
     * "1005" shows the Alipay not-installed message and "1001" shows the WeChat one. Any other
     * code, including null, shows nothing and returns false, so the caller can tell whether a
     * toast appeared. TextUtils.equals accepts null.
     */
    public static boolean showPayAppMissingToast(String payType) {
        int tipResId = -1;
        if (TextUtils.equals(payType, "1005")) {
            tipResId = R.string.yx_payment_alipay_not_installed;
        } else if (TextUtils.equals(payType, "1001")) {
            tipResId = R.string.yx_payment_wechat_not_installed;
        }

        // -1 is still set only when neither code matched.
        if (tipResId == -1) {
            return false;
        }

        ToastUtils.show(tipResId);
        return true;
    }


    /**
     * Sends the membership request and reports the result later through callback, which may be
     * null; with a null callback the reply is only logged. auth goes into a request header, while
     * promoCode and membershipType are added as parameters only when non-empty.
     */
    public static void loadMaterialMembership(String auth,
                                              Account2 account,
                                              String promoCode,
                                              String membershipType,
                                              final AccessibilityHelper callback) {
        LoadMaterialMembershipDataRequest op
                = new LoadMaterialMembershipDataRequest();
        op.clientType = ClientType.ANDROID;
        ApiRequest param = AppEventBusHolder.getInstance().newRequest();
        param.addHeader("auth", auth);
        param.addParam("clientType", "ANDRIOD");
        param.addParam("platform", "PLATFORM_UN_ITUNES");
        if (!TextUtils.isEmpty(promoCode)) {
            param.addParam("promoCode", promoCode);
        }
        if (!TextUtils.isEmpty(membershipType)) {

            param.addParam("membershipType", membershipType);
        }
        String appHeader = account.getAccountInfo().getServiceUrl();
        // The endpoint is the account's own service URL with the wallet membership path appended.
        param.setUrl(appHeader + "/third/wallet/balances/v1/membership");

        param.execute(new ResponseHandler() {
            @Override
            public void onFailure(int i, String s2) {
                StringBuilder builder = new StringBuilder();
                builder.append("TAG_PAYMENT").append(" loadDisplayData failed\uff01statusCode =======").append(i)
                        .append("   error =======  ");
                LOG.info(builder.append(s2).toString(), null);
                if (callback != null) {
                    callback.onDisplayDataLoadFailed(i, s2);
                }
            }

            @Override
            public void onSuccess(int i, String s2) {
                try {
                    // optString yields an empty string when "result" is absent. Whenever info ends
                    // up null, neither onDisplayDataLoaded nor onDisplayDataLoadFailed runs.
                    String paymentInfo = new JSONObject(s2).optString("result");
                    LOG.info("TAG_PAYMENT RES_PACK loadDisplayData success : " + paymentInfo, null);
                    Gson gson = new Gson();
                    // The target class comes from the callback, so one request path can fill
                    // different BasePaymentInfo subclasses.
                    BasePaymentInfo info = callback == null ? null : gson.fromJson(paymentInfo, callback.getPaymentInfoClass());
                    if (callback != null && info != null) {
                        ServiceLevelSkuData skuData = info.targetSkuData();
                        if (skuData != null) {
                            // cashier type per membership kind
                            if (MembershipType.MATERIAL_VIP.name().equals(membershipType)) {
                                skuData.cashierType = 5;
                            } else if (MembershipType.AI_VIP.name().equals(membershipType)) {
                                skuData.cashierType = 6;
                            }
                        }
                        callback.onDisplayDataLoaded(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onDisplayDataLoadFailed(i, e.getMessage());
                    }
                }
            }
        });
    }
    
   
    /**
     * args.payTabType must be non-null, because switching on a null enum throws
     * NullPointerException. An offer type with no case here returns null, so callers must check
     * the result.
     */
    public static CommonPaymentFragment createPaymentFragment(PaymentArgs args) {
        CommonPaymentFragment fragment = null;
        switch (args.payTabType) {
            case RES_PACK:
                fragment = new ResPackPaymentFragment();
                break;
            case AI_PACK:
                fragment = new AiPaymentFragment();
                break;
            case SUPER_VIP:
                fragment = new SuperVipPaymentFragment();
                break;
            case SUPER_VIP_H5:
                fragment = new SuperVipPaymentFromWebFragment();
                break;
        }

        if (fragment == null) {
            return null;
        }

        // The two codes are stored under these keys, and a null code is stored as a null value.
        Bundle bundle = new Bundle();
        bundle.putString("key_offer_code", args.offerCode);
        bundle.putString("key_promo_code", args.promoCode);
        fragment.setArguments(bundle);
        return fragment;
    }
}
