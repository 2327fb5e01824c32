/*
 * Fetches the native cashier data by POSTing the auth token, the upgrade offer and
 * isNewPaymentEnabled=true to the shard's AndroidPayment.action endpoint. The activity is held
 * weakly and checked first. If it is gone, destroyed or finishing, or if the request fails or
 * yields null, call returns an empty JSONObject, so callers never receive null.
 */
package com.evernote.payment;

import android.app.Activity;

import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.util.HttpRequestHelper;
import com.evernote.util.OfferTracker;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

class NativeCashierDataTask implements Callable<JSONObject>{

    private static final logging2.Logger2 LOG = logging2.Logger2.forClass(PaymentActivity.class);

    final WeakReference activityRef;
    final AccountInfo2 session;

    NativeCashierDataTask(WeakReference weakReference1, AccountInfo2 accountInfo){
        activityRef = weakReference1;
        session = accountInfo;
    }

    @Override
    public JSONObject call() throws Exception {
        WeakReference reference = activityRef;
        JSONObject jSONObject;
        // The request is skipped unless the activity is alive, since both the session token and
        // the offer lookup take it as their context.
        if (reference != null && reference.get() != null && !((Activity)activityRef.get()).isDestroyed()
                && !((Activity)activityRef.get()).isFinishing()) {
            // Only the path literal has {SHARDID} replaced; for example, shard id s5 gives
            // serviceUrl + /shard/s5/thirdpartypay/AndroidPayment.action.
            Request.Builder requestBuilder = HttpRequestHelper.createRequestBuilder(session.getServiceUrl()
                    + "/shard/{SHARDID}/thirdpartypay/AndroidPayment.action".replace("{SHARDID}", session.getShardId()));
            FormBody.Builder formBuilder = new FormBody.Builder();
            Activity activity = (Activity)activityRef.get();
            // The referent is read again and may have been cleared since the check above, which is
            // why it is tested for null a second time.
            if (activity == null) {
                jSONObject = new JSONObject();
            } else {
                String authToken = EvernoteService.getSession(activity, session).getAuthenticationToken();
                String offer = OfferTracker.getOffer(activity, "action.tracker.upgrade_to_premium");
                formBuilder.add("auth", authToken);
                formBuilder.add("offer", offer);
                formBuilder.add("isNewPaymentEnabled", "true");
                requestBuilder.method("POST", formBuilder.build());
                // A network or parse exception is logged and becomes an empty result through the
                // null check below.
                try {
                    jSONObject = HttpRequestHelper.requestForJSON(requestBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.error("get native payment cashier data error", null);
                    jSONObject = null;
                }
                if (jSONObject == null) {
                    jSONObject = new JSONObject();
                }
            }
        } else {
            jSONObject = new JSONObject();
        }
        return jSONObject;
    }
}
