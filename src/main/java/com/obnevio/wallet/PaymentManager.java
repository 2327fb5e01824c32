/*
 * Drives wallet payments as a process-wide singleton: it creates orders on the wallet service,
 * hands them to Alipay (SDK or QR deep link), WeChat Pay, WeChat contract signing or the account
 * balance, and reports outcomes it observes to one PaymentListener. Order creation answers through
 * per-call callbacks, while payment outcomes go to the listener set with setListener and are
 * dropped while none is set. The Alipay SDK call runs on a worker thread and comes back through
 * the handler, which then asks the server for the order's status. Offer code and order number are
 * kept in fields between calls so later status queries can reuse them.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evernote.payment.PayResult;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.wallet.request.orders.CreateFeatureOrderRequest;
import com.obnevio.wallet.request.orders.CreateOrderRequest;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.pay.PayByBalanceRequest;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.PayInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import device.DeviceInfo;
import app.net.callback.ResponseHandler;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import httprequest.ApiRequest;
import logging2.Logger2;
import com.evernote.share.ShareHelper;
import com.obnevio.wxapi.PayResultDispatcher;
import com.obnevio.wxapi.WechatApiHolder;

public class PaymentManager {

    /**
     * Shared with WalletPaymentCallback in this package, which reads it through
     * PaymentManager.LOG.
     */
    protected static final Logger2 LOG = Logger2.forTag(PaymentManager.class.getSimpleName());

    /**
     * The single receiver for payment outcomes; every path checks it for null, so results arriving
     * while it is unset are dropped.
     */
    private PaymentListener listener;
    /**
     * Created lazily by the first WeChat call with that call's appid and reused afterwards; each
     * call still registers its own appid before sending.
     */
    private IWXAPI wxApi;

    /**
     * Offer code from the latest createOrder or createThirdPartyOrder; the Alipay success path
     * passes it to queryOrderStatus.
     */
    private String offerCode;
    /**
     * Order number from the latest payWithBalance or createThirdPartyOrder, read by
     * queryCurrentOrder and queryOrderWithOffer; while it is null those queries return without a
     * request.
     */
    private String orderNumber;

    /**
     * Receives the Alipay SDK result posted by payWithAlipay under what 1; other message codes are
     * ignored. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // The posted object is the Map returned by payV2, so the unchecked cast holds for
                // messages sent by payWithAlipay.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult(); //获取原始返回数据信息
                String resultStatus = payResult.getResultStatus(); //9000: 支付成功

                if (StringUtils2.isEqual(resultStatus, "9000")) {

                    //9000 支付成功，去服务端请求结果，根据结果情况向listener回调
                    try {
                        // A 9000 status alone does not mark the order paid here: the trade number
                        // is read from the SDK's result JSON and the server's order status decides
                        // which listener method is called.
                        JSONObject json = new JSONObject(resultInfo);
                        JSONObject obj = json.optJSONObject("alipay_trade_app_pay_response");
                        String orderNumber = obj.optString("out_trade_no");
                        queryOrderStatus(orderNumber, offerCode);
                    } catch (JSONException e) {
                        // Unparseable result JSON is reported with failure hint 1000, the same
                        // hint used for request failures elsewhere in this class.
                        if (listener != null) {
                            listener.onFailed("1000");
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (TextUtils.equals(resultStatus, "6001")) {
                        // “6001”用户中途取消的状态
                        if (listener != null) {
                            listener.onCancel();
                        }
                    } else {
                        // 其他状况都是支付失败
                        if (listener != null) {
                            // Any other status string is passed through unchanged as the failure
                            // hint.
                            listener.onFailed(resultStatus);
                        }
                    }

                }
            }
            return false;
        }
    };

    /**
     * Bound to the looper of the thread that first initializes the singleton, so Alipay results
     * are handled there rather than on the worker thread started in payWithAlipay.
     */
    private Handler handler = new Handler(Looper.myLooper(), handlerCallback);

    /**
     * Only InstanceHolder creates the instance.
     */
    private PaymentManager() {
    }

    /**
     * The instance is created on the first call through InstanceHolder; JVM class initialization
     * makes that happen once even under concurrent first calls.
     */
    public static PaymentManager getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Posts a create-order request and reports the parsed OrderResult to callback; the payment
     * listener is not involved. The offer code is stored before the null-callback check, so it is
     * kept even when the call returns early without a request.
     */
    public void createOrder(final String productCode, final String offerCode, String redemptionCode, String featureKey, String featureValue, final OrderResultCallback callback) {

        this.offerCode = offerCode;

        if (callback == null) {
            return;
        }

        // An empty token is sent when the current account lookup throws; the exception is logged
        // and the request still goes out.
        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOG.error("Got Exception in doPost while building request", e);
        }

        CreateOrderRequest orderRequest = new CreateOrderRequest();
        orderRequest.productCode = productCode;

        // Empty redemption and offer codes are left unset on the request rather than copied in as
        // empty strings.
        if (!TextUtils.isEmpty(redemptionCode)) {
            orderRequest.redemptionCode = redemptionCode;
        }

        if (!TextUtils.isEmpty(offerCode)) {
            orderRequest.offerCode = offerCode;
        }

        String param;

        // With no feature key the bare order request is the body; otherwise it is wrapped together
        // with the feature key and value.
        if (StringUtils2.isEmpty(featureKey)) {

            param = new Gson().toJson(orderRequest, CreateOrderRequest.class);
        } else {

            CreateFeatureOrderRequest feature = new CreateFeatureOrderRequest(featureKey, featureValue, orderRequest);
            param = new Gson().toJson(feature);
        }

        ApiRequest request = ShareHelper.createAuthRequest("auth-token", authToken);
        request.addHeader("User-Agent", DeviceInfo.getUserAgent());
        request.url(AccountUtils.defaultAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/create");
        request.json(true);
        request.body(param);
        request.execute(new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseBody) {
                callback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {
                // Gson returns null for an empty body, which is reported as failure rather than
                // passed on.
                OrderResult orderResult = new Gson().fromJson(responseBody, OrderResult.class);

                if (orderResult == null) {
                    callback.onFailure();
                    return;
                }

                callback.onSuccess(orderResult);
            }
        });
    }

    /**
     * Lets other code report a cancelled payment to the current listener; nothing happens when
     * none is set.
     */
    public void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Forwards a failure hint from elsewhere to the current listener, if any.
     */
    public void notifyFailed(String failedHint) {
        if (listener != null) {
            listener.onFailed(failedHint);
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread and its result map is
     * posted to handler, which processes it on the handler's looper.
     */
    public void payWithAlipay(final Activity activity, final JSONObject payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // optString yields an empty string when orderStr is absent, and that empty string
                // is what the SDK receives.
                Map<String, String> result = alipay.payV2(payInfo.optString("orderStr"), false);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Pays an existing order from the wallet balance and reports the result to the listener. The
     * order number is stored so queryCurrentOrder can check this order later.
     */
    public void payWithBalance(String orderNumber) {

        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        this.orderNumber = orderNumber;

        PayByBalanceRequest request = new PayByBalanceRequest();
        request.orderNumber = orderNumber;
        // The enum's ordinal is sent, so reordering ClientType constants changes the number the
        // server receives.
        request.clientType = ClientType.ANDROID.ordinal();

        ApiRequest req = ShareHelper.createAuthRequest("auth-token", authToken);
        req.body(new Gson().toJson(request, PayByBalanceRequest.class));
        req.json(true);
        req.url(AccountUtils.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/balances/v1/pay");
        req.execute(new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseBody) {
                if (listener != null) {
                    listener.onFailed("1000");
                }
            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {

                OrderResult orderResult = new Gson().fromJson(responseBody, OrderResult.class);

                // An empty body yields null and ends here without any listener call.
                if (orderResult == null) {
                    return;
                }

                if (listener != null) {
                    // A PAY_FAILED code takes precedence over the order status; otherwise PAID,
                    // FAILED and UNPAID map to onPaid, onFailed with 1000 and onUnpaid, and a null
                    // order or any other status produces no callback.
                    if (TextUtils.equals(orderResult.code, "PAY_FAILED")) {
                        listener.onFailed("1000");
                    } else {
                        if (orderResult.order != null) {
                            OrderStatus status = orderResult.order.status;
                            if (status == OrderStatus.PAID) {
                                listener.onPaid(orderResult.order);
                            } else if (status == OrderStatus.FAILED) {
                                listener.onFailed("1000");
                            } else if (status == OrderStatus.UNPAID) {
                                listener.onUnpaid();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Hands a server-signed WeChat Pay request to the installed WeChat app; only the not-installed
     * case is reported here, with hint 1001, and that check runs before registerApp.
     */
    public void payWithWechat(Activity activity, PayInfo payInfo) {

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, payInfo.appid);
        }

        if (!WechatApiHolder.isWxInstalled(wxApi, activity)) {
            if (listener != null) {
                listener.onFailed("1001");
            }

            return;
        }

        // Registers the appid from this pay info, even when wxApi was created earlier with another
        // one.
        wxApi.registerApp(payInfo.appid);

        // All fields, including sign, are copied unchanged from the server's PayInfo.
        PayReq req = new PayReq();
        req.appId = payInfo.appid;
        req.partnerId = payInfo.partnerid;
        req.prepayId = payInfo.prepayid;
        req.packageValue = payInfo.pkg;
        req.nonceStr = payInfo.noncestr;
        req.timeStamp = payInfo.timestamp;
        req.sign = payInfo.sign;

        wxApi.sendReq(req);

        // Called only after the request was sent, so the not-installed path leaves the dispatcher
        // untouched.
        PayResultDispatcher.getInstance().setWalletMode();
    }

    /**
     * Opens Alipay through an alipays deep link carrying the QR code source; with request code
     * 1006 the outcome returns to the activity's onActivityResult, not to the listener. A missing
     * app or a failed launch both report hint 1005.
     */
    public void payWithAlipayQr(Activity activity, JSONObject params) {
        if (DisplayUtils.isAppInstalled(activity, com.evernote.payment.PaymentManager.ALIPAY_PACKAGE_NAME)) {
            try {
                // Uri.encode percent-encodes the QR source so its own separators such as
                // ampersands and question marks stay inside the url parameter.
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode(params.optString("qrCodeSrc")))), 1006);
            } catch (Exception e) {
                LOG.error(e, null);
                if (listener != null) {
                    listener.onFailed("1005");
                }
            }
        } else {
            if (listener != null) {
                listener.onFailed("1005");
            }
        }
    }

    /**
     * Starts WeChat's business web view for contract signing with the parameters the server
     * supplied; absent keys become empty strings through optString. Here the appid is registered
     * before the install check, which reports hint 1001.
     */
    public void payWithWechatContract(Activity activity, JSONObject params) {

        String appId = params.optString("appid");
        String contractDisplayAccount = params.optString("contract_display_account");
        String requestSerial = params.optString("request_serial");
        String contractCode = params.optString("contract_code");
        String originSign = params.optString("sign");
        String returnApp = params.optString("return_app");
        String mchId = params.optString("mch_id");
        String notifyUrl = params.optString("notify_url");
        String version = params.optString("version");
        String planId = params.optString("plan_id");
        String timestamp = params.optString("timestamp");

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, appId);
        }

        wxApi.registerApp(appId);

        if (!WechatApiHolder.isWxInstalled(wxApi, activity)) {
            if (listener != null) {
                listener.onFailed("1001");
            }

            return;
        }

        WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        req.businessType = 12;
        HashMap<String, String> map = new HashMap<>();

        try {
            map.put("appid", appId);
            map.put("contract_code", contractCode);
            map.put("contract_display_account", contractDisplayAccount);
            map.put("mch_id", mchId);
            // Only notify_url is URL-encoded; the other values, including sign, are passed as
            // received. If encoding throws, the puts after this one inside the block are skipped,
            // yet sign is still added below.
            map.put("notify_url", URLEncoder.encode(notifyUrl, "UTF8"));

            map.put("plan_id", planId);
            map.put("request_serial", requestSerial);
            map.put("return_app", returnApp);
            map.put("timestamp", timestamp);
            map.put("version", version);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LOG.debug("==============, " + e, null);
        }

        map.put("sign", originSign);

        req.queryInfo = map;

        wxApi.sendReq(req);
    }

    /**
     * Asks the server for third-party pay info for an existing order and hands it to callback. The
     * offer code is stored even when callback is null; the order number only when the request is
     * made.
     */
    public void createThirdPartyOrder(final String orderNumber, final String offerCode, final int payType, final OrderWithPayInfoCallback callback) {
        this.offerCode = offerCode;

        if (callback == null) {
            return;
        }

        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        this.orderNumber = orderNumber;

        // Unlike createOrder this sends form parameters rather than a JSON body.
        ApiRequest request = AppEventBusHolder.getInstance().post();
        request.addHeader("auth-token", authToken);
        request.addParam("orderNumber", orderNumber);
        request.addParam("payType", String.valueOf(payType));
        request.addParam("offerCode", offerCode);
        request.url(AccountUtils.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/third_party");
        request.execute(new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseBody) {

                callback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {

                // The parsed result is passed on as is, so callback may receive null for an empty
                // body.
                OrderWithPayInfo orderWithPayInfo = new Gson().fromJson(responseBody, OrderWithPayInfo.class);

                callback.onSuccess(orderWithPayInfo);
            }
        });
    }

    /**
     * Re-checks the last stored order with an empty offer code; does nothing if no order number
     * has been stored.
     */
    public void queryCurrentOrder() {
        queryOrderStatus(orderNumber, "");
    }

    /**
     * Re-checks the last stored order, sending the given offer code.
     */
    public void queryOrderWithOffer(final String offerCode) {
        queryOrderStatus(orderNumber, offerCode);
    }

    /**
     * Fetches the order by number and maps its status to the listener as payWithBalance does,
     * without the PAY_FAILED check; an empty body, null order or unmapped status produces no
     * callback. With no listener or an empty order number no request is sent.
     */
    public void queryOrderStatus(final String orderNumber, final String offerCode) {
        if (listener == null || TextUtils.isEmpty(orderNumber)) {
            return;
        }

        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        ApiRequest builder = AppEventBusHolder.getInstance().get();
        builder.addHeader("auth-token", authToken);
        builder.url(AccountUtils.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/" + orderNumber);
        builder.addParam("offerCode", offerCode);
        builder.execute(new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseBody) {
                LOG.info("onFailure : " + responseBody, null);
                if (listener != null) {
                    listener.onFailed("1000");
                }

            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {
                LOG.info("onSuccess : " + responseBody, null);
                OrderResult orderResult = new Gson().fromJson(responseBody, OrderResult.class);
                if (orderResult != null) {
                    if (orderResult.order != null) {
                        if (listener != null) {
                            OrderStatus status = orderResult.order.status;
                            if (status == OrderStatus.PAID) {
                                listener.onPaid(orderResult.order);
                            } else if (status == OrderStatus.FAILED) {
                                listener.onFailed("1000");
                            } else if (status == OrderStatus.UNPAID) {
                                listener.onUnpaid();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Holds one listener; a new call replaces the previous one, and each pending result reports to
     * whichever is set when it arrives.
     */
    public void setListener(PaymentListener listener) {
        this.listener = listener;
    }

    /**
     * onFailed receives either a hint from this class, such as 1000, 1001 or 1005, or an Alipay
     * resultStatus string passed through unchanged.
     */
    public interface PaymentListener {
        void onPaid(Order order);

        void onUnpaid();

        void onCancel();

        void onFailed(String failedHint);
    }

    /**
     * onFailure covers both a failed request and an empty response body.
     */
    public interface OrderResultCallback {
        void onSuccess(OrderResult result);

        void onFailure();
    }

    /**
     * onSuccess may receive null when the response body is empty.
     */
    public interface OrderWithPayInfoCallback {
        void onSuccess(OrderWithPayInfo result);

        void onFailure();
    }

    /**
     * Lazy holder: the nested class is initialized, and the instance built, only on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static PaymentManager sInstance = new PaymentManager();
    }
}
