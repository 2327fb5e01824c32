/*
 * Receives the fetchQuota outcome: parsed limit content or a failure code.
 */
package com.obnevio.ocr.identify;

import com.obnevio.ocr.bean.OcrLimitResultBean;

public interface QuotaCallback {
    void onQuotaLoaded(OcrLimitResultBean quotaResult);
    void onQuotaFailed(int statusCode);
}
