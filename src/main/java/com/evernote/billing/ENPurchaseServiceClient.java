/*
 * Sends purchase and receipt calls to the account's purchase service as form-encoded HTTP POSTs
 * and returns the parsed JSON reply. Each public invoke or process method builds a list of
 * name/value pairs, such as signed data, SKU, receipt JSON, and the tracked upgrade offer code
 * when one exists. That list goes to a doPost overload that picks the Android or Amazon endpoint
 * under the account's service URL. The central doPost adds authentication, the action name and the
 * extend flag, sends the request, and passes the reply through checkRespCode. A reply whose
 * responseCode is outside the static success set surfaces as ENPurchaseServiceException, and so
 * does any session, transport or JSON failure.
 */
package com.evernote.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.client.AccountInfo2;
import com.evernote.util.OfferTracker;
import com.evernote.util.HttpRequestHelper;
import com.evernote.util.ErrorReporter;
import com.evernote.util.CrashReporter;
import com.evernote.util.AccountUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import logging2.Logger2;

/**
 * Client to access the EN purchase service's REST API
 */
public class ENPurchaseServiceClient {

    protected static final Logger2 LOGGER = Logger2.forClass(ENPurchaseServiceClient.class);

    private static final String PARAM_AZ_RECEIPT = "receipt";

    /**
     * Used only as a set: the keys are the response codes treated as success and every value is
     * null, so lookups must use containsKey, never get.
     */
    private static final HashMap<String, String> mSuccessResponseCodes = new HashMap<String, String>();

    public static final String SUCCESS_RESPONSE_CODE = "SUCCESS";

    public static final String PREMIUM_PENDING_RESPONSE_CODE = "PREMIUM_PENDING";
    public static final String SUBSCRIPTION_PENDING_RESPONSE_CODE = "SUBSCRIPTION_PENDING";
    public static final String ALREADY_PREMIUM_RESPONSE_CODE = "ALREADY_PREMIUM";
    /**
     * INVALID_RECEIPT is not added to the success set below, so a reply carrying it makes
     * checkRespCode throw.
     */
    public static final String INVALID_RECEIPT_RESPONSE_CODE = "INVALID_RECEIPT";

    static {
        mSuccessResponseCodes.put(SUCCESS_RESPONSE_CODE, null);
        mSuccessResponseCodes.put(SUBSCRIPTION_PENDING_RESPONSE_CODE, null);
        mSuccessResponseCodes.put(PREMIUM_PENDING_RESPONSE_CODE, null);
        mSuccessResponseCodes.put(ALREADY_PREMIUM_RESPONSE_CODE, null);
    }

    /**
     * ENPurchaseServiceException maps a response code string onto these names with valueOf and
     * falls back to UNKNOWN when no name matches, so each constant's spelling must equal the code
     * string exactly.
     */
    public enum ErrorRespCode {
        SUCCESS,
        ALREADY_PREMIUM,
        PREMIUM_PENDING,
        TRANSACTION_ID_IN_USE,
        INVALID_RECEIPT,
        BAD_SKU,
        INVALID_AUTH,
        SYSTEM_ERROR,
        SERVICE_UNAVAILABLE,
        NOT_PREMIUM,
        NOT_EXTENDABLE,
        SUBSCRIPTION_PENDING,
        UNKNOWN
    }

    /**
     * doPost sends the chosen constant's name() as a form field with an empty value, so renaming a
     * constant changes what the request carries.
     */
    enum Action {
        getSkus,
        getPendingPurchase,
        completePurchase,
        cancelPendingPurchase,
        processReceipt,
        purchaseTspBusiness
    }

    enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * Maps a number onto declaration order: 0 gives PURCHASED, 1 CANCELED and 2 REFUNDED,
         * while any other value, such as -1 or 3, falls back to CANCELED. Reordering the constants
         * would therefore change the mapping.
         */
        public static PurchaseState valueOf(int purchaseState) {
            PurchaseState[] vals = values();
            if (purchaseState >= 0 && purchaseState < vals.length) {
                return vals[purchaseState];
            } else {
                return CANCELED;
            }
        }
    }

    private static final String PARAM_SIGNED_DATA = "signedData";

    private static final String PARAM_SIGNATURE = "signature";

    private static final String PARAM_SKU = "sku";

    private static final String PARAM_PENDING_TRANSACTION_ID = "pendingTransactionId";

    public static final String PARAM_PURCHASE_STATE = "purchaseState";

    public static final String PARAM_RESPONSE_CODE = "responseCode";

    public static final String PARAM_OFFER = "offer";

    public static final String PARAM_EXTEND = "extend";

    public static final String PARAM_AUTH = "auth";

    private static void addParam(ArrayList<Pair<String, String>> params, String param, String paramVal) {
        params.add(Pair.create(param, paramVal));
    }

    /**
     * A missing or empty responseCode passes as success, and a non-empty code outside the success
     * set throws. For example, {"responseCode":"PREMIUM_PENDING"} is returned unchanged, while
     * {"responseCode":"BAD_SKU"} throws with error code BAD_SKU.
     */
    private static JSONObject checkRespCode(JSONObject json) throws ENPurchaseServiceException {
        String errRespCode = json.optString(PARAM_RESPONSE_CODE);

        if (!TextUtils.isEmpty(errRespCode)) {

            if (!mSuccessResponseCodes.containsKey(errRespCode)) {
                throw new ENPurchaseServiceException(errRespCode);
            }
        }

        return json;
    }

    private static JSONObject doPost(Context context,
            ENPurchaseServiceClient.Action action,
            ArrayList<Pair<String, String>> params,
            AccountInfo2 accountInfo)
            throws ENPurchaseServiceException {

        // Android store calls go to AndroidInAppPurchase.action under the account's service URL;
        // doPostAmazon differs only in the endpoint name.
        return doPost(context, action, params, accountInfo.getServiceUrl() + "/AndroidInAppPurchase.action", accountInfo);
    }

    private static JSONObject doPostAmazon(Context context,
            ENPurchaseServiceClient.Action action,
            ArrayList<Pair<String, String>> params,
            AccountInfo2 accountInfo)
            throws ENPurchaseServiceException {

        return doPost(context, action, params, accountInfo.getServiceUrl() + "/AmazonInAppPurchase.action", accountInfo);
    }

    /**
     * Null counts as unsuccessful; otherwise the same set as checkRespCode decides, so only
     * SUCCESS, SUBSCRIPTION_PENDING, PREMIUM_PENDING and ALREADY_PREMIUM return true.
     */
    public static boolean isSuccessfulResponseCode(String responseCode){
        if(responseCode != null ) {
            return mSuccessResponseCodes.containsKey(responseCode);
        } else {
            return false;
        }
    }

    private static JSONObject doPost(Context context,
            ENPurchaseServiceClient.Action action,
            ArrayList<Pair<String, String>> params,
            String servicePath,
            AccountInfo2 accountInfo)
            throws ENPurchaseServiceException {

        Request.Builder reqBuilder = HttpRequestHelper.createRequestBuilder(servicePath);

        String authToken = null;

        try {
            // Any failure while getting the session or its token, runtime exceptions included, is
            // logged and reported as SYSTEM_ERROR before any request is sent.
            authToken = EvernoteService.getSession(context, accountInfo).getAuthenticationToken();

            reqBuilder.header("Cookie", "auth=" + authToken);

        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        }

        FormBody.Builder formBuilder = new FormBody.Builder();

        if (params != null) {
            for (Pair<String, String> param : params) {
                // A pair with a null name or value is reported to the crash reporter and skipped,
                // and the request still goes out with the remaining fields.
                if (param.first != null && param.second != null) {
                    formBuilder.add(param.first, param.second);
                } else {
                    // BTW - if you get here, then debug why you got a null parameter
                    CrashReporter.reportException(new Exception(
                            "ENPurchaseServiceClient.doPost Got a null param!!" +
                                    " Total param count = " + params.size() +
                                    " param: param.first = " + param.first +
                                    " param.second = " + param.second));
                }
            }
        }

        // Fields end up in this order: the caller's params, then the action name, then auth and
        // extend.
        formBuilder.add(action.name(), "");

        // A null or empty token is reported and the auth field is left out, but the request still
        // proceeds; the Cookie header was already set above from the same token.
        if (authToken == null || authToken.length() == 0) {
            // BTW - if you get here, then debug why you got a null authToken
            CrashReporter.reportException(new Exception("ENPurchaseServiceClient.doPost Got a null authToken! " + authToken));
        } else {
            formBuilder.add(PARAM_AUTH, authToken);
        }

        // The account's extend flag is always sent, as the text true or false.
        formBuilder.add(PARAM_EXTEND, String.valueOf(accountInfo.shouldExtend()));

        FormBody entity = formBuilder.build();

        reqBuilder.method("POST", entity);

        // Set only after checkRespCode accepts the reply, so the log in finally shows false both
        // for transport errors and for rejected response codes.
        boolean success = false;

        try {

            JSONObject jresult = HttpRequestHelper.requestForJSON(reqBuilder.build());

            // An ENPurchaseServiceException thrown by checkRespCode is not caught by the handlers
            // below, so it reaches the caller carrying the server's code.
            JSONObject checked = checkRespCode(jresult);
            success = true;
            return checked;

        } catch (IOException e) {
            // IOException, TTransportException and JSONException are all reduced to SYSTEM_ERROR;
            // the original exception is only logged.
            LOGGER.error("Got IOException in doPost", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        } catch (com.evernote.thrift.transport.TTransportException e) {
            LOGGER.error("Got TTransportException in doPost", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        } catch (JSONException e) {
            LOGGER.error("Got JSONException in doPost", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        } finally {

            // Runs on every exit, including thrown exceptions, but logs only when the feature
            // check is enabled.
            if (AccountUtils.features().isEnabled()) {
                LOGGER.debug("HTTP POST request: " + servicePath + "\nWas request successful?: " + success, null);
            }

        }
    }

    public JSONObject invokeCompletePurchase(Context context,
            AccountInfo2 accountInfo,
            String signedData,
            String signature,
            final String sku)
            throws ENPurchaseServiceException {

        ErrorReporter.logIfVerbose(LOGGER, "Invoke verification service, signedData =" + signedData);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        addParam(params, PARAM_SIGNED_DATA, signedData);
        addParam(params, PARAM_SIGNATURE, signature);
        addParam(params, PARAM_SKU, sku);

        // The offer code stored under the upgrade-to-premium tracker key is attached only when
        // non-null; both Amazon methods repeat the same lookup.
        final String offerCode = OfferTracker.getOffer(context, "action.tracker.upgrade_to_premium");

        if (offerCode != null) {
            addParam(params, PARAM_OFFER, offerCode);
        }

        LOGGER.debug("invokeCompletePurchase offer:"+offerCode+" sku:"+sku,null);

        return doPost(context, Action.completePurchase, params, accountInfo);
    }

    public String invokeGetPendingPurchase(Context context, AccountInfo2 accountInfo, final String sku)
            throws ENPurchaseServiceException {

        LOGGER.info("invokeGetPendingPurchase sku:"+sku,null);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        addParam(params, PARAM_SKU, sku);

        JSONObject result = doPost(context, Action.getPendingPurchase, params, accountInfo);

        // optString yields an empty string rather than null when the reply has no
        // pendingTransactionId field.
        String pendingTxnId = result.optString(PARAM_PENDING_TRANSACTION_ID);

        LOGGER.debug("Pending txnId:"+pendingTxnId,null);

        return pendingTxnId;
    }

    public JSONObject processAmazonReceipt(Context context, AccountInfo2 accountInfo, String userId, Receipt receipt) throws ENPurchaseServiceException, JSONException {
        // Receipt details are logged only when the app is not in offline mode.
        if (!Evernote.isOfflineMode()) {
            LOGGER.debug("Invoke processAmazonReceipt:" + receipt, null);
        }

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // The whole receipt travels as one form field holding the JSON text built by
        // receiptToJson; processAmazonSavedReceipt puts previously stored raw text in that same
        // field instead.
        final JSONObject jsonReceipt = receiptToJson(userId, receipt);
        addParam(params, PARAM_AZ_RECEIPT, jsonReceipt.toString());

        final String offerCode = OfferTracker.getOffer(context, "action.tracker.upgrade_to_premium");

        if (offerCode != null) {
            addParam(params, PARAM_OFFER, offerCode);
        }

        if (!Evernote.isOfflineMode()) {
            LOGGER.debug(jsonReceipt.toString(), null);
        }

        return doPostAmazon(context, Action.processReceipt, params, accountInfo);
    }

    public JSONObject processAmazonSavedReceipt(Context context, AccountInfo2 accountInfo, String rawReceipt) throws ENPurchaseServiceException {
        if (!Evernote.isOfflineMode()) {
            LOGGER.debug("Invoke processAmazonSavedReceipt:" + rawReceipt, null);
        }

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        addParam(params, PARAM_AZ_RECEIPT, rawReceipt);

        final String offerCode = OfferTracker.getOffer(context, "action.tracker.upgrade_to_premium");

        if (offerCode != null) {
            addParam(params, PARAM_OFFER, offerCode);
        }

        if (!Evernote.isOfflineMode()) {
            LOGGER.debug(rawReceipt, null);
        }

        return doPostAmazon(context, Action.processReceipt, params, accountInfo);
    }

    /**
     * Always writes userId, itemType, sku and token, and adds a subscriptionPeriod object only
     * when the receipt has one. Within the period, startDate and endDate are each written as their
     * getTime() value only when non-null, so the period object can be empty.
     */
    public static JSONObject receiptToJson(String userId, Receipt receipt) throws JSONException {
        final JSONObject jsonReceipt = new JSONObject();
        jsonReceipt.put("userId", userId);
        jsonReceipt.put("itemType", receipt.getItemType());
        jsonReceipt.put("sku", receipt.getSku());
        jsonReceipt.put("token", receipt.getPurchaseToken());
        if (receipt.getSubscriptionPeriod() != null) {
            final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();

            final JSONObject jsonPeriod = new JSONObject();
            if (subscriptionPeriod.getStartDate() != null) {
                jsonPeriod.put("startDate", subscriptionPeriod.getStartDate().getTime());
            }
            if (subscriptionPeriod.getEndDate() != null) {
                jsonPeriod.put("endDate", subscriptionPeriod.getEndDate().getTime());
            }
            jsonReceipt.put("subscriptionPeriod", jsonPeriod);
        }

        return jsonReceipt;
    }
}
