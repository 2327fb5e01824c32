package com.evernote.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.util.ReferralTrackingReceiver;

import java.util.Map;

/**
 * Messaging onboarding after the landing's login.
 */
public final class MessagingHelper {
    private MessagingHelper() {
    }

    /**
     * True when the app came from a message invitation: the stored install referral names a message
     * ("message") or a message thread ("tid"). The landing then waits for the message sync before it
     * leaves, so that it can open the invited thread.
     */
    public static boolean shouldMessageAfterLogin(Context context) {
        Map<String, String> params = ReferralTrackingReceiver.getReferralParams(context);
        if (params == null) {
            return false;
        }
        return !TextUtils.isEmpty(params.get("tid")) || !TextUtils.isEmpty(params.get("message"));
    }
}
