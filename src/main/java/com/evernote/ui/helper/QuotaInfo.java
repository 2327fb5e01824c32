package com.evernote.ui.helper;

import com.evernote.client.AccountInfo2;

/**
 * The account's monthly upload quota as the last sync stored it: bytes uploaded, the limit and
 * when the period ends (0 when unknown).
 */
public class QuotaInfo {

    /** Near quota from this share of the limit on, unless the sync flagged the account over 75%. */
    private static final int NEAR_QUOTA_PERCENT = 75;

    public final long uploaded;
    public final long uploadLimit;
    public final long endTime;

    public QuotaInfo(long uploaded, long uploadLimit, long endTime) {
        this.uploaded = uploaded;
        this.uploadLimit = uploadLimit;
        this.endTime = endTime;
    }

    public static QuotaInfo of(AccountInfo2 info) {
        return new QuotaInfo(info.getUploaded(), info.getUploadLimit(), info.getUploadLimitEnd());
    }

    /** Whole percent of the limit used, 0 while no limit is known; 100 and above when reached. */
    public int getUsagePercent() {
        if (uploadLimit <= 0) {
            return 0;
        }
        return (int) (uploaded * 100 / uploadLimit);
    }

    public boolean isQuotaReached(AccountInfo2 info) {
        return uploadLimit > 0 && uploaded >= uploadLimit;
    }

    public boolean isNearQuota(AccountInfo2 info) {
        return getUsagePercent() >= NEAR_QUOTA_PERCENT || info.isUploadOver75() || info.isUploadOver95();
    }
}
