/*
 * Static helpers for the share code: a scaling formula, a request builder with one header, and
 * names for numeric action codes.
 */
package com.evernote.share;

import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;

public final class ShareHelper {

    /**
     * Computes (max - value * targetMax) * min; for value 0.5, targetMax 2, max 3 and min 4 that
     * is (3 - 1) * 4 = 8.
     */
    public static float scaleDelta(float value, float targetMax, float max, float min) {
        return (max - value * targetMax) * min;
    }

    /**
     * Creates an ApiRequest carrying the given header.
     */
    public static ApiRequest createAuthRequest(String authName, String authValue) {
        // Each call takes a new request from the holder; the caller adds the URL, parameters and
        // callback.
        ApiRequest request = AppEventBusHolder.getInstance().newRequest();
        request.addHeader(authName, authValue);

        return request;
    }

    /**
     * Maps action codes 1 to 5 to their names in order; no other code returns a name.
     */
    public static String getActionName(int action) {
        if (action == 1) {
            return "getSkus";
        }
        if (action == 2) {
            return "getPendingPurchase";
        }
        if (action == 3) {
            return "completePurchase";
        }
        if (action == 4) {
            return "cancelPendingPurchase";
        }
        if (action == 5) {
            return "processReceipt";
        }
        throw null;
    }
}
