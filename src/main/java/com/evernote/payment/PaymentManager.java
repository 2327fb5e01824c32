/*
 * Runs in-app premium purchases through WeChat and Alipay. It places an order with the account's
 * service, reads the payment type in the reply, and then does one of three things: hands a request
 * to the WeChat SDK, opens Alipay through a deep link or a background runnable, or reports a
 * finished checkout. One shared instance holds the state that links these steps: the current
 * callback, the last order id and query channel, the WeChat API handle and app id, and the
 * auto-renew and premium flags. There are two order paths, a JSON ApiRequest and a form POST run
 * on an RxJava io thread with observer calls on the main thread. queryOrderStatus later confirms
 * an order and reports success, a non-zero checkout status or an error.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.HttpRequestHelper;
import com.evernote.util.OfferTracker;
import com.evernote.util.StringUtils2;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.wxapi.WechatApiHolder;

import device.DeviceInfo;
import app.net.callback.ResponseHandler;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import logging2.Logger2;
import okhttp3.FormBody;
import okhttp3.Request;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import buildinfo.BuildInfo;
import app.image.ServiceLevel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager
{
    /**
     * Shared by the instance methods and the static launch helpers, which have no instance logger
     * of their own.
     */
    protected static final Logger2 LOG = Logger2.forTag(PaymentManager.class.getSimpleName());
    /**
     * volatile, so the double-checked locking in getInstance never hands out a reference to an
     * instance that is only partly built.
     */
    private static volatile PaymentManager instance = null;
    /**
     * Only one callback is held at a time. Each pay or place method overwrites it, and every
     * result, error and cancel goes to whichever callback was set last. Every notify path checks
     * it for null first.
     */
    private PaymentCallback listener;

    /**
     * The entry methods create this with a null app id. The launch helpers create one with the
     * server's app id only when none exists, and then register that id on it.
     */
    private IWXAPI wxApi;

    /**
     * Order id from the most recent order reply. queryOrderStatus falls back to it when no order
     * number is passed.
     */
    private String orderId;
    /**
     * Set only for Alipay link replies: type "4" stores "2" and type "5" stores "3". It stays null
     * until such a reply arrives, and queryCurrentOrder sends it as the query channel.
     */
    private String payChannel;

    /**
     * Copied from the server reply by the WeChat launch helpers. getAppId returns it, and it is
     * null before any WeChat launch.
     */
    private String wxAppId;
    /**
     * Replaced by later getInstance calls that pass a non-null session, so order and query
     * requests use whichever account was passed last.
     */
    private AccountInfo2 session;

    /**
     * Package name looked up before the alipays deep link is fired. If it is not installed,
     * launchAlipay reports "1005" without starting anything.
     */
    public static String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";
    /**
     * Set true only by a placeOrder reply of type "8" or "9", and set back to false by the other
     * launch types and by an account switch in getInstance.
     */
    private boolean autoRenew = false;
    /**
     * Cleared at the start of every placeOrder success, and set true only when that reply's type
     * is "9".
     */
    private boolean premiumFlag = false;

    private PaymentManager(AccountInfo2 session)
    {
        this.session = session;
    }

    /**
     * The first call creates the singleton with whatever session it gets, even null. Later calls
     * swap in a non-null session and otherwise leave the old one.
     */
    public static PaymentManager getInstance(AccountInfo2 session)
    {
        if (instance == null) {
            synchronized(PaymentManager.class) {
                if (instance == null) {
                    instance = new PaymentManager(session);
                }
            }
        } else {
            // Update session to new global object
            if (session != null) {
                AccountInfo2 accountInfo = instance.session;
                if (accountInfo != null) {
                    int oldId = accountInfo.getAccountId();
                    int newId = session.getAccountId();
                    // Resets auto-renew only when both ids are positive and different. For
                    // example, old 12 and new 34 resets it, while old 0 and new 34 keeps it.
                    // premiumFlag is not touched here.
                    if (newId != oldId && newId > 0 && oldId > 0 && instance != null) {
                        instance.autoRenew = false;
                    }
                }

                // Assigned even when the account id is the same, so the newest session object is
                // the one used.
                instance.session = session;
            }
        }
        return instance;
    }

    /**
     * 微信支付
     */
    public void payWithWeChat(final Activity activity, String sku, boolean proratedPay, PaymentCallback callback) {
        // The API is created without an app id, so launchWeChatPay registers the id from the
        // server reply. The order then goes out on the form path with channel 0.
        listener = callback;
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        placeOrderRequest(activity, 0, sku, proratedPay);
    }

    public void payWithWeChatRecurring(final Activity activity, String sku, boolean proratedPay, PaymentCallback callback) {
        // Same as payWithWeChat, but with channel 4 on the form path. That path never calls
        // launchWeChatBusiness, so a reply of type "8" still goes to launchWeChatPay.
        listener = callback;
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        placeOrderRequest(activity, 4, sku, proratedPay);
    }

    public void unregisterListener(PaymentCallback listener) {
        // Clears the shared callback whatever argument is passed. Any reply that arrives later is
        // handled, but nothing is reported.
        this.listener = null;
    }

    /**
     * 获取微信支付的appId
     */
    public String getAppId() {
        // Null until launchWeChatPay or launchWeChatBusiness has read an app id from a reply.
        return wxAppId;
    }

    public boolean isPremiumFlag() {
        // True only when the last placeOrder reply was type "9", the recurring WeChat case.
        return premiumFlag;
    }

    public boolean isAutoRenew()
    {
        // True after a placeOrder reply of type "8" or "9", until another launch type or an
        // account switch clears it.
        return autoRenew;
    }

    public void placeAlipayOrder(final Activity activity, String sku, final String productCodes, final boolean proratedPay, final String couponCode,PaymentCallback callback) {
        // JSON order path with channel 1. wxApi is left as it is, so a WeChat reply would create
        // the API inside the launch helper.
        listener = callback;
        placeOrder(activity, 1, sku, productCodes, proratedPay, couponCode);
    }

    public void placeWeChatOrder(final Activity activity, String sku, final String productCodes, final boolean proratedPay, final String couponCode,PaymentCallback callback) {
        // JSON order path with channel 2. Like placeAlipayOrder, it leaves wxApi unchanged.
        listener = callback;
        placeOrder(activity, 2, sku, productCodes, proratedPay, couponCode);
    }

    /**
     * 下单
     * @param channel 支付渠道
     * @param proratedPay true: 补差价， false:不补差价
     * @param couponCode 优惠券兑换码
     */
    public void placeOrder(final Activity activity, final int channel, String sku, final String productCodes, final boolean proratedPay, final String couponCode) {
        // The request body is this params object serialized to JSON with Gson.
        PlaceOrderRequestParams params = new PlaceOrderRequestParams();
        try {
            // If reading the token throws, the error is only logged and the order is still sent
            // without mAuth.
            params.mAuth = session.getAuthToken();
        } catch (Exception e) {
            LOG.error("Got Exception in doPost while building request", e);
        }
        params.channel = channel;
        params.sku = sku;
        // An empty or null product code string leaves the field unset instead of sending "".
        if (!TextUtils.isEmpty(productCodes)) {
            params.productCodes = productCodes;
        }
        String offerKey = OfferTracker.getOffer(activity, "action.tracker.upgrade_to_premium");
        if (offerKey != null) {
            params.offer = offerKey;
        }
        params.version = String.valueOf(2032064);
        params.store = BuildInfo.getInstance(Evernote.getAppContext()).getStore();
        params.couponCode = couponCode;
        // Sent as the string "true" or "false", not as a JSON boolean.
        params.proratedPay = String.valueOf(proratedPay);

        // The endpoint is built from the current session's service URL, so a session swap in
        // getInstance redirects later orders.
        String cmsPlaceOrderUrl = session.getServiceUrl() + "/third/payment/PlaceAndroidOrder";
        ApiRequest request = AppEventBusHolder.getInstance().newRequest();
        request.url(cmsPlaceOrderUrl);
        request.setJson(true);
        request.addHeader("User-Agent", DeviceInfo.getUserAgent());
        request.setBody(new Gson().toJson(params, PlaceOrderRequestParams.class));
        request.execute(new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, String msg) {
                // A transport or HTTP failure is reported as "1003" with the handler's message
                // attached.
                LOG.error(msg, null);
                notifyError("1003", "Payment Create error " + msg);
            }

            @Override
            public void onSuccess(int statusCode, String msg) {
                // Cleared before parsing, so a reply that is not type "9" drops any premium flag
                // left over from an earlier order.
                premiumFlag = false;
                try {
                    JSONObject jsonResult = new JSONObject(msg);
                    int resultCode = jsonResult.optInt("resultCode");
                    // An invalid coupon ends here through onPayResult only if a listener is set.
                    // With no listener, parsing goes on into the nested result.
                    if (resultCode == PlaceOrderRspCode.INVALID_COUPON.getValue() && listener != null) {
                        listener.onPayResult(resultCode);
                        return;
                    }
                    jsonResult.optString("resultMessage");
                    // "result" is itself a JSON string and is parsed a second time. For example,
                    // {"resultCode":0,"result":"{\"type\":\"0\",\"value\":{...}}"} yields type "0"
                    // and the value object.
                    String result = jsonResult.optString("result");
                    JSONObject resultJson = new JSONObject(result);
                    JSONObject jsonValue = resultJson.optJSONObject("value");

                    // Saved before dispatch so a later query can find the order. If "value" is
                    // missing, jsonValue is null and the resulting exception is reported as "1003"
                    // by the generic catch.
                    orderId = jsonValue.optString("orderId");
                    String resultPaymentType = resultJson.optString("type");
                    // Dispatch on type: "0" for WeChat pay, "2" for the Alipay runnable, "1"/"3"
                    // for a finished checkout, "4"/"5" for an Alipay link, and "8"/"9" for WeChat
                    // recurring. Any other type sends no callback at all.
                    if (StringUtils2.isEqual(resultPaymentType, "0")) { // 唤起微信支付
                        launchWeChatPay(PaymentManager.this, activity, jsonValue);
                        autoRenew = false;
                    } else if (StringUtils2.isEqual(resultPaymentType, "2")) { // 唤起支付宝支付
                        // The runnable is started on a fresh thread rather than the thread running
                        // this response callback.
                        new Thread(new AlipayPayRunnable(PaymentManager.this, activity, jsonValue)).start();
                        autoRenew = false;
                    } else if (StringUtils2.isEqual(resultPaymentType, "1") ||
                            StringUtils2.isEqual(resultPaymentType, "3")) {
                        // Types "1" and "3" need no client-side payment step. An empty order bean
                        // is still passed on if "value" is missing.
                        PaymentOrder bean = new PaymentOrder();
                        if (resultJson.has("value")) {
                            JSONObject jsonCheckoutInfo = resultJson.optJSONObject("value");
                            bean.setPeriod(jsonCheckoutInfo.optString("period"));
                            bean.setOrderId(jsonCheckoutInfo.optString("orderId"));
                            bean.setOrderTotal(jsonCheckoutInfo.optString("orderTotal"));
                            bean.setOrderDebit(jsonCheckoutInfo.optString("orderDebit"));

                            JSONObject jsonName = jsonCheckoutInfo.optJSONObject("name");
                            if (jsonName != null) {
                                String cn = jsonName.optString("cn");
                                String en = jsonName.optString("en");
                                bean.setName(cn, en);
                            }
                            bean.setIsRecurring(jsonCheckoutInfo.optBoolean("isRecurring"));
                            bean.setSaved(jsonCheckoutInfo.optString("saved"));
                        } else {
                            LOG.error("Data.CheckoutStatus.CheckoutInfo bean is NULL", null);
                        }
                        onUpgradeSuccess(PaymentManager.this, bean);
                        String message = "payement success, resultPaymentType is " + resultPaymentType;
                        LOG.debug(message, null);
                    } else if (StringUtils2.isEqual(resultPaymentType, "4") || StringUtils2.isEqual(resultPaymentType, "5")) {
                        // Maps type "4" to query channel "2" and type "5" to "3", for later use by
                        // queryCurrentOrder.
                        payChannel = StringUtils2.isEqual(resultPaymentType, "4") ? "2" : "3";
                        launchAlipay(PaymentManager.this, activity, jsonValue, resultPaymentType);
                        autoRenew = false;
                    } else if (StringUtils2.isEqual(resultPaymentType, "8") ||
                            StringUtils2.isEqual(resultPaymentType, "9")) {   // 唤起微信的连续订阅支付
                        launchWeChatBusiness(PaymentManager.this, activity, jsonValue);
                        autoRenew = true;
                        // Only type "9" sets the premium flag. Type "8" leaves it false because of
                        // the reset at the top.
                        premiumFlag = StringUtils2.isEqual(resultPaymentType, "9");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LOG.error(e, null);
                    // Malformed JSON anywhere in the reply is reported as "1002". Any other
                    // exception, such as a missing value object, falls to the next catch as
                    // "1003".
                    notifyError("1002", "Payment Create PaymentAction JSONException " + e);
                } catch (Exception e) {
                    LOG.error(e, null);
                    notifyError("1003", "Payment Create error " + e);
                }
            }
        });
    }

    /**
     * 微信支付
     */
    public void payWeChatOrder(final Activity activity, String sku, final String productCodes, final boolean proratedPay, final String couponCode,PaymentCallback callback) {
        listener = callback;
        // JSON order path with channel 0. A fresh API with no app id is created so the reply's app
        // id gets registered.
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        placeOrder(activity, 0, sku, productCodes, proratedPay, couponCode);
    }

    public void placeOrderWithAlipay(final Activity activity, String sku, final String productCodes, final boolean proratedPay, final String couponCode,PaymentCallback callback) {
        listener = callback;
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        // Channel 4 for a normal order and 5 for a prorated one. For example, proratedPay=true
        // sends channel 5.
        int channel = 4;
        if (proratedPay) {
            channel = 5;
        }
        placeOrder(activity, channel, sku, productCodes, proratedPay, couponCode);
    }

    /***
     * 支付宝支付
     * @param proratedPay true: 补差价， false:不补差价
     */
    public void payAlipay(final Activity activity, String sku, boolean proratedPay, PaymentCallback callback) {
        listener = callback;
        // Form order path with channel 1. The server reply decides which client flow actually
        // runs.
        placeOrderRequest(activity, 1, sku, proratedPay);
    }

    /***
     * @param proratedPay true: 补差价， false:不补差价
     */
    public void payWeChat(final Activity activity, String sku, boolean proratedPay, PaymentCallback callback) {
        listener = callback;
        // Form order path with channel 2. wxApi is not reset, so an existing handle is reused if
        // the reply asks for WeChat.
        placeOrderRequest(activity, 2, sku, proratedPay);
    }

    /***
     * 支付宝支付
     */
    public void payAlipayDefault(final Activity activity, String sku, PaymentCallback callback) {
        listener = callback;
        // Same as payAlipay with proratedPay always true.
        placeOrderRequest(activity, 1, sku, true);
    }

    /***
     * 上一次的下单支付方式查询
     */
    public void queryCurrentOrder() {
        // Queries the last order with the channel stored from an Alipay link reply. If no such
        // reply has come, the channel is null, Integer.parseInt fails on the PRO path, and the
        // observer reports "1000".
        queryOrderStatus(payChannel, "");
    }

    public void queryOrderPending() {
        // The channel is given as the number 5 turned into "5", for the last order id.
        queryOrderStatus(String.valueOf(5), "");
    }

    public void queryOrderFree() {
        // Queries the last order id with channel "0".
        queryOrderStatus("0", "");
    }

    public void queryOrderPaid() {
        // Queries the last order id with channel "4".
        queryOrderStatus(String.valueOf(4), "");
    }

    public void cancelPayment() {
        if (listener != null) {
            // Has no effect on any request in flight. It only forwards the cancel to the current
            // listener, if there is one.
            listener.onPayCancel();
        }
    }

    public void notifyError(String result, String message) {
        if (listener != null) {
            // All error reports pass through here and are dropped when no listener is set. The
            // catch blocks inside the subscribe methods call it from the io thread, so the
            // listener can be invoked off the main thread.
            listener.onPayError(result, message);
        }
    }

    private void queryOrderStatus(final String channel, String orderNo) {
        // 未传订单号时使用上次下单的订单号
        if (StringUtils2.isEmpty(orderNo)) {
            // An empty or null order number falls back to the last stored order id. The Alipay
            // handler passes out_trade_no instead.
            orderNo = orderId;
        }

        final String orderNumber = orderNo;
        // Because of observeOn, every method here runs on the main thread.
        final Observer<JSONObject> observer = new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    // A "checkoutStatus" of "0" means success and is passed on with the checkout
                    // info. Any other value goes to onPaymentCancelled. A missing data object or
                    // status becomes an error.
                    boolean canUpdateCheckoutStatus = jsonData != null && jsonData.has("checkoutStatus");
                    if (canUpdateCheckoutStatus) {
                        String checkoutStatus = jsonData.getString("checkoutStatus");
                        if (StringUtils2.isEqual(checkoutStatus, "0")) {
                            PaymentOrder bean = new PaymentOrder();
                            if (jsonData.has("checkoutInfo")) {
                                JSONObject jsonCheckoutInfo = jsonData.optJSONObject("checkoutInfo");
                                bean.setPeriod(jsonCheckoutInfo.optString("period"));
                                bean.setOrderId(jsonCheckoutInfo.optString("orderId"));
                                bean.setOrderTotal(jsonCheckoutInfo.optString("orderTotal"));
                                bean.setOrderDebit(jsonCheckoutInfo.optString("orderDebit"));

                                JSONObject jsonName = jsonCheckoutInfo.optJSONObject("name");
                                if (jsonName != null) {
                                    String cn = jsonName.optString("cn");
                                    String en = jsonName.optString("en");
                                    bean.setName(cn, en);
                                }
                                bean.setIsRecurring(jsonCheckoutInfo.optBoolean("isRecurring"));
                                bean.setSaved(jsonCheckoutInfo.optString("saved"));
                            } else {
                                LOG.error("Data.CheckoutStatus.CheckoutInfo bean is NULL", null);
                            }
                            onUpgradeSuccess(PaymentManager.this, bean);
                        } else {
                            onPaymentCancelled(PaymentManager.this);
                        }
                    } else {
                        // For example, {"errorCode":"3"} is reported as "1000", while {} or
                        // {"errorCode":"5"} is reported as "1002".
                        if (!jsonObject.has("errorCode") || !StringUtils2.isEqual(jsonObject.optString("errorCode"), "3")) {
                            notifyError("1002", "checkoutStatus is NULL");
                        } else {
                            notifyError("1000", "checkoutStatus is NULL");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LOG.error("Query-Order Result JSONException", e);
                    notifyError("1000", e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reached when subscribe throws, for instance from a non-numeric channel in
                // parseInt. Reported as "1000" with the throwable's text.
                notifyError("1000", String.valueOf(e));
            }

            @Override
            public void onComplete() {

            }
        };
        ObservableOnSubscribe<JSONObject> orderSubscribe = new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                // PRO accounts query the JSON endpoint. Every other tier uses the older form
                // endpoint with queryOrder=true.
                if (com.clj.fastble.utils.EvernoteUtils.getDefaultTier() == ServiceLevel.PRO) {
                    String payUrl = session.getServiceUrl() + "/third/payment/QueryAndroidOrderStatus";

                    PaymentQueryParam bean = new PaymentQueryParam();
                    try {
                        // Uses the token from the service session for this account rather than
                        // session.getAuthToken as the order paths do. On failure it logs and sends
                        // no token.
                        bean.mAuth = EvernoteService.getSession(Evernote.getAppContext(), session).getAuthenticationToken();
                    } catch (Exception e) {
                        LOG.error("Got Exception in doPost while building request", e);
                    }
                    String iOfferKey = OfferTracker.getOffer(Evernote.getAppContext(), "action.tracker.upgrade_to_premium");
                    if (!TextUtils.isEmpty(iOfferKey)) {
                        bean.mOffer = iOfferKey;
                    }
                    // Throws on a null or non-numeric channel. RxJava turns that into the
                    // observer's onError.
                    bean.mChannel = Integer.parseInt(channel);
                    bean.mOrderNumber = orderNumber;

                    ApiRequest request = AppEventBusHolder.getInstance().newRequest();
                    request.url(payUrl);
                    request.setJson(true);
                    request.addHeader("User-Agent", DeviceInfo.getUserAgent());
                    request.setBody(new Gson().toJson(bean, PaymentQueryParam.class));
                    request.execute(new ResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, String msg) {
                            LOG.error(statusCode + " " + msg, null);
                        }

                        @Override
                        public void onSuccess(int statusCode, String msg) {
                            try {
                                JSONObject jsonResult = new JSONObject(msg);
                                // As in placeOrder, the reply's "result" field is a JSON string.
                                // It is parsed again and emitted as the object the observer reads
                                // "data" from.
                                JSONObject jsonData = new JSONObject(jsonResult.optString("result"));
                                emitter.onNext(jsonData);
                                emitter.onComplete();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    String payUrl = session.getServiceUrl() + "/thirdpartypay/AndroidPayment.action";
                    Request.Builder requestBuilder = HttpRequestHelper.createRequestBuilder(payUrl);
                    final FormBody.Builder rb = new FormBody.Builder();

                    String auth = "";
                    try {
                        auth = EvernoteService.getSession(Evernote.getAppContext(), session).getAuthenticationToken();
                        // The token goes in both a Cookie header and the "auth" form field. If
                        // fetching it fails, the form still carries an empty string.
                        requestBuilder.addHeader("Cookie", "auth=" + auth);
                    } catch (Exception e) {
                        LOG.error("Got Exception in doPost while building request", e);
                    }
                    rb.add("auth", auth);
                    String offer = OfferTracker.getOffer(Evernote.getAppContext(), "action.tracker.upgrade_to_premium");
                    if (offer != null) {
                        rb.add("offer", offer);
                    }

                    rb.add("queryOrder", "true");
                    rb.add("channel", String.valueOf(channel));
                    rb.add("orderId", orderNumber);
                    requestBuilder.method("POST", rb.build());

                    try {
                        // A blocking call, which is fine here because subscribe runs on an io
                        // thread. Errors map to "1007" for transport, "1003" for IO and "1002" for
                        // JSON, and nothing is emitted.
                        JSONObject jsonData = HttpRequestHelper.requestForJSON(requestBuilder.build());
                        emitter.onNext(jsonData);
                        emitter.onComplete();
                    } catch (TTransportException transportException) {
                        notifyError("1007", "Payment Query-Order TTransportException " + transportException);
                        transportException.printStackTrace();
                    } catch (IOException e) {
                        notifyError("1003", "Payment Query-Order IOException " + e);
                        e.printStackTrace();
                    } catch (JSONException e) {
                        notifyError("1002", "Payment Query-Order JSONException " + e);
                        e.printStackTrace();
                    }
                }
            }

        };
        // subscribeOn(io) runs the network work in subscribe off the main thread. observeOn(main)
        // then delivers onNext and onError on the main looper.
        RxJavaPlugins.onAssembly(new ObservableCreate<>(orderSubscribe))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * Form-POST order path used by the pay* methods. Unlike placeOrder, the reply is read as a
     * flat object with "type" and "value" at the top level, and the auto-renew and premium flags
     * are left alone.
     */
    private void placeOrderRequest(final Activity activity, final int channel, final  String sku, final boolean proratedPay) {
        final Observer<JSONObject> observer = new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                JSONObject jsonPayment = (JSONObject) jsonObject;
                String resultPaymentType;
                // An "error" flag of true, or any non-empty "errorCode", stops the flow with
                // "1000". For example, {"errorCode":"7"} is reported as "errorCode=7".
                if (jsonPayment.has("error") && jsonPayment.optBoolean("error")) {
                    notifyError("1000", "jsonPayment is FAILED");
                } else if (jsonPayment.has("errorCode") && !StringUtils2.isEmpty(jsonPayment.optString("errorCode"))) {
                    notifyError("1000", new StringBuilder("errorCode=")
                            .append(jsonPayment.optString("errorCode")).toString());
                } else {
                    JSONObject jsonValue;
                    resultPaymentType = jsonPayment.optString("type");
                    jsonValue = jsonPayment.optJSONObject("value");
                    // Types "0" and "8" both go to plain WeChat pay here. "2" goes to the Alipay
                    // runnable, "1"/"3" to success and "4"/"5" to the Alipay link, and any other
                    // type is ignored.
                    if (!StringUtils2.isEqual(resultPaymentType, "0") && !StringUtils2.isEqual(resultPaymentType, "8")) {
                        if (StringUtils2.isEqual(resultPaymentType, "2")) {//唤起支付宝支付
                            new Thread(new AlipayPayRunnable(PaymentManager.this, activity, jsonValue)).start();
                        } else if (!StringUtils2.isEqual(resultPaymentType, "1") && !StringUtils2.isEqual(resultPaymentType, "3")) {
                            if (StringUtils2.isEqual(resultPaymentType, "4") || StringUtils2.isEqual(resultPaymentType, "5")) { //唤起支付宝
                                // The order id is stored only for the Alipay link and WeChat
                                // branches. The "2" and "1"/"3" branches leave the previous id in
                                // place.
                                orderId = jsonValue.optString("orderId");
                                payChannel = (StringUtils2.isEqual(resultPaymentType, "4") ? "2" : "3");
                                launchAlipay(PaymentManager.this, activity, jsonValue, resultPaymentType);
                            }
                        } else {
                            PaymentOrder bean = new PaymentOrder();
                            if (jsonPayment.has("value")) {
                                JSONObject jsonCheckoutInfo = jsonPayment.optJSONObject("value");
                                bean.setPeriod(jsonCheckoutInfo.optString("period"));
                                bean.setOrderId(jsonCheckoutInfo.optString("orderId"));
                                bean.setOrderTotal(jsonCheckoutInfo.optString("orderTotal"));
                                bean.setOrderDebit(jsonCheckoutInfo.optString("orderDebit"));

                                JSONObject jsonName = jsonCheckoutInfo.optJSONObject("name");
                                if (jsonName != null) {
                                    String cn = jsonName.optString("cn");
                                    String en = jsonName.optString("en");
                                    bean.setName(cn, en);
                                }
                                bean.setIsRecurring(jsonCheckoutInfo.optBoolean("isRecurring"));
                                bean.setSaved(jsonCheckoutInfo.optString("saved"));
                            } else {
                                LOG.error("Data.CheckoutStatus.CheckoutInfo bean is NULL", null);
                            }
                            onUpgradeSuccess(PaymentManager.this, bean);
                            LOG.info("payement success, resultPaymentType is " + resultPaymentType, null);
                        }
                    } else {
                        // The order id is kept so a later query can confirm the payment after
                        // WeChat returns.
                        orderId = jsonValue.optString("orderId");
                        launchWeChatPay(PaymentManager.this, activity, jsonValue);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                notifyError("1000", String.valueOf(e));
            }

            @Override
            public void onComplete() {

            }
        };

        ObservableOnSubscribe<JSONObject> orderSubscribe = new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                String payUrl = session.getServiceUrl() + "/thirdpartypay/AndroidPayment.action";
                Request.Builder requestBuilder = HttpRequestHelper.createRequestBuilder(payUrl);
                final FormBody.Builder rb = new FormBody.Builder();
                String auth = "";
                try {
                    auth = session.getAuthToken();
                    requestBuilder.addHeader("Cookie", "auth=" + auth);
                } catch (Exception e) {
                    LOG.error("Got Exception in doPost while building request", e);
                }
                // An empty string is sent when no token could be read, so the field is always
                // present.
                rb.add("auth", auth);
                String offer = OfferTracker.getOffer(activity, "action.tracker.upgrade_to_premium");
                if (offer != null) {
                    rb.add("offer", offer);
                }
                rb.add("placeOrder", "true");
                rb.add("channel", String.valueOf(channel));
                rb.add("sku", sku);
                rb.add("proratedPay", String.valueOf(proratedPay));
                // Fixed form fields sent as they are. version uses the same constant as the JSON
                // order body.
                rb.add("yxApp", "1");
                rb.add("version", String.valueOf(2032064));
                rb.add("store", BuildInfo.getInstance(Evernote.getAppContext()).getStore());

                requestBuilder.method("POST", rb.build());
                try{
                    // A blocking request on the io thread. Failures map to "1006" for transport,
                    // "1003" for IO and "1002" for JSON, and none of them emit anything.
                    JSONObject jsonPayment = HttpRequestHelper.requestForJSON(requestBuilder.build());
                    emitter.onNext(jsonPayment);
                    emitter.onComplete();
                } catch (TTransportException transportException) {
                    notifyError("1006", "Payment Create-Order TTransportException JSONException " + transportException);
                    transportException.printStackTrace();
                } catch (IOException e) {
                    notifyError("1003", "Payment Create-Order IOException JSONException " + e);
                    e.printStackTrace();
                } catch (JSONException e) {
                    notifyError("1002", "Payment Create-Order PaymentAction JSONException " + e);
                    e.printStackTrace();
                }
            }

        };
        // Same threading as queryOrderStatus: the network work runs on io and the observer runs on
        // the main looper.
        RxJavaPlugins.onAssembly(new ObservableCreate<>(orderSubscribe))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * Static and given the host explicitly so the anonymous callbacks and other helpers can reach
     * the listener. A sync is requested even when no listener is set, and then the checkout info
     * is handed on.
     */
    static void onUpgradeSuccess(PaymentManager host, PaymentOrder checkoutInfo) {
        SyncService.requestSync(Evernote.getAppContext(),
                new SyncService.SyncOptions(true, SyncService.SyncOptionSource.BY_APP_IMP), "Upgrade to premium(2)," + PaymentManager.class.getName());
        if (null != host.listener) {
            host.listener.onPaymentInfoReady(checkoutInfo);
        }
    }

    /**
     * Reports a non-zero checkout status through onPayStart, not through onPayCancel.
     */
    static void onPaymentCancelled(PaymentManager host) {
        if (null != host.listener) {
            host.listener.onPayStart();
        }
    }

    /**
     * Opens WeChat's contract-signing flow for recurring payment using fields from the reply's
     * value object. It stores and registers the app id, checks that WeChat is installed (reporting
     * "1001" if not) and sends a business webview request.
     */
    static void launchWeChatBusiness(PaymentManager host, final Activity activity, JSONObject jsonValue) {
        final String appId = jsonValue.optString("appid");
        final String contractDisplayAccount = jsonValue.optString("contract_display_account");
        final String request_serial  = jsonValue.optString("request_serial");
        final String contractCode = jsonValue.optString("contract_code");
        final String sign = jsonValue.optString("sign");
        final String returnApp = jsonValue.optString("return_app");
        final String mchId = jsonValue.optString("mch_id");
        final String notifyUrl = jsonValue.optString("notify_url");
        final String version = jsonValue.optString("version");
        final String planId = jsonValue.optString("plan_id");
        final String timeStamp = jsonValue.optString("timestamp");

        host.wxAppId = appId;
        if (host.wxApi == null) {
            host.wxApi = WXAPIFactory.createWXAPI(activity, appId);
        }
        host.wxApi.registerApp(appId);
        boolean isInstalled = WechatApiHolder.isWxInstalled(host.wxApi, activity);
        if (!isInstalled) {
            if (host.listener != null) {
                host.listener.onPayError("1001", "WeChat is no installed");
            }
        } else {
            WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
            req.businessType = 12;
            // Only notify_url is URL-encoded. If encoding throws, the keys put before it (appid,
            // contract_code, contract_display_account and mch_id) are kept and the rest are
            // skipped. sign is added after the try, so it is always present.
            final HashMap<String, String> bundle = new HashMap<String, String>();
            try {
                bundle.put("appid", appId);
                bundle.put("contract_code", contractCode);
                bundle.put("contract_display_account", contractDisplayAccount);
                bundle.put("mch_id", mchId);
                bundle.put("notify_url", URLEncoder.encode(notifyUrl, "UTF8"));
                bundle.put("plan_id", planId);
                bundle.put("request_serial", request_serial);
                bundle.put("return_app", returnApp);
                bundle.put("timestamp", timeStamp);
                bundle.put("version", version);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LOG.debug("==============, " + e, null);
            }
            bundle.put("sign", sign);
            req.queryInfo = bundle;
            host.wxApi.sendReq(req);
        }
    }

    /**
     * Requires an "orderInfo" object inside value and reports "1002" without it. Every PayReq
     * field is copied unchanged from orderInfo, including the server's sign.
     */
    static void launchWeChatPay(PaymentManager host, final Activity activity, JSONObject jsonValue) {
        if (!jsonValue.has("orderInfo")) {
            if (host.listener != null) {
                host.listener.onPayError("1002", "Reap JsonResult orderInfo is NULL");
            }
        } else {
            JSONObject jsonOrderInfo = jsonValue.optJSONObject("orderInfo");
            final String appId = jsonOrderInfo.optString("appid");
            host.wxAppId = appId;
            // Creates a handle only when the entry method did not. registerApp is called on every
            // launch with the app id from this reply.
            if (host.wxApi == null) {
                host.wxApi = WXAPIFactory.createWXAPI(activity, appId);
            }
            host.wxApi.registerApp(appId);
            boolean isInstalled = WechatApiHolder.isWxInstalled(host.wxApi, activity);
            if (!isInstalled) {
                if (host.listener != null) {
                    host.listener.onPayError("1001", "WeChat is no installed");
                }
            } else {
                final String partnerId = jsonOrderInfo.optString("partnerid");
                final String prepayId = jsonOrderInfo.optString("prepayid");
                final String nonceStr = jsonOrderInfo.optString("noncestr");
                final String timeStamp = jsonOrderInfo.optString("timestamp");
                final String packageValue = jsonOrderInfo.optString("package");
                final String sign = jsonOrderInfo.optString("sign");
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = partnerId;
                req.prepayId = prepayId;
                req.packageValue = packageValue;
                req.nonceStr = nonceStr;
                req.timeStamp = timeStamp;
                req.sign = sign;
                host.wxApi.sendReq(req);
            }
        }
    }

    static void launchAlipay(PaymentManager host, final Activity activity, JSONObject jsonValue, final String resultPaymentType) {
        // Reports "1005" both when the Alipay package is missing and when starting the deep link
        // throws.
        if (DisplayUtils.isAppInstalled(activity, ALIPAY_PACKAGE_NAME)) {
            try {
                String qrCodeSrc = jsonValue.optString("qrCodeSrc");
                String intentUri = "alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode(qrCodeSrc);
                Uri uri = Uri.parse(intentUri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The result comes back to the activity's onActivityResult under request code
                // 1006, not to this class.
                activity.startActivityForResult(intent, 1006);
            } catch (Exception e) {
                LOG.error(e, null);
                String log = "Start Ali-Zhifubao is Error " + e;
                if (host.listener != null) {
                    host.listener.onPayError("1005", log);
                }
            }
        } else {
            if (host.listener != null) {
                host.listener.onPayError("1005", "Ali-Zhifubao is no install");
            }
        }
    }

    /**
     * Handles messages with what 1 that carry an Alipay result map. Returning false lets the
     * Handler's own handleMessage run as well.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // 支付宝支付结果
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String strResult = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (StringUtils2.isEqual(resultStatus, "9000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(strResult);
                            // The result string is JSON in which the trade response is nested
                            // under alipay_trade_app_pay_response. Its out_trade_no is the order
                            // number sent to the query.
                            JSONObject result = jsonObject.optJSONObject("alipay_trade_app_pay_response");
                            String orderNumber = result.optString("out_trade_no");
                            queryOrderStatus("1", orderNumber);

                        } catch (JSONException e) {
                            notifyError("1000", e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        // Any status other than success is passed to the listener as the error
                        // code, with the raw result string as the message.
                        notifyError(resultStatus, strResult);
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Field initializers run during construction, so this handler is bound to the looper of the
     * thread that first called getInstance, and its messages are handled there.
     */
    Handler handler = new Handler(Looper.myLooper(), callback);

}
