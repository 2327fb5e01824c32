package com.evernote.payment;

import java.util.Map;

/**
 * The result of an Alipay payment, read from the map that the Alipay SDK's PayTask.payV2 returns: its status code
 * ("9000" paid, "6001" cancelled by the user, other codes failed) and the raw result text, a JSON object whose
 * alipay_trade_app_pay_response holds the order number.
 */
public class PayResult {

    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
