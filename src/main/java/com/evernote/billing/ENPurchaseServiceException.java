/*
 * Carries a purchase service error as an ErrorRespCode, built either from a raw response code
 * string or from a known constant.
 */
package com.evernote.billing;

import logging2.Logger2;

public class ENPurchaseServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    protected static final Logger2 LOGGER = Logger2.forClass(ENPurchaseServiceException.class);

    private ENPurchaseServiceClient.ErrorRespCode respCode;

    public ENPurchaseServiceException(String errRespCode) {
        super("Got error response code: " + errRespCode);

        try {
            // valueOf needs an exact, case-sensitive name match: "BAD_SKU" maps to BAD_SKU, while
            // an unlisted string such as "Bad_Sku" is logged and stored as UNKNOWN.
            respCode = ENPurchaseServiceClient.ErrorRespCode.valueOf(errRespCode);
        } catch (java.lang.IllegalArgumentException e) {
            LOGGER.debug("Unknown errRespCode:" + errRespCode, null);
            respCode = ENPurchaseServiceClient.ErrorRespCode.UNKNOWN;
        }
    }

    public ENPurchaseServiceException(ENPurchaseServiceClient.ErrorRespCode errCode) {
        super("Got error response code: " + errCode);

        respCode = errCode;
    }

    public ENPurchaseServiceClient.ErrorRespCode getErrorCode() {
        return respCode;
    }
}
