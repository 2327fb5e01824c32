/*
 * Performs the ad-list HTTP request as the body of an RxJava Observable. It chooses the service
 * URL, sends a JSON POST carrying the platform, the stored ads version for this account, the build
 * channel and the app version, and emits the JSON response. Failures are passed to the emitter as
 * errors.
 */
package com.evernote.ui.ads;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.BootstrapConfig;
import com.evernote.util.HttpRequestHelper;

import buildinfo.BuildInfo;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class AdsRequest implements ObservableOnSubscribe<JSONObject> {
    final AdsChecker checker;

    AdsRequest(AdsChecker checker) {
        this.checker = checker;
    }

    @Override
    public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
        String serverUrlStr;
        // A logged-in account uses its own service URL, and otherwise the bootstrap config
        // supplies it. An empty result falls back to a fixed default.
        if (com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
            serverUrlStr = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();
        } else {
            serverUrlStr = BootstrapConfig.getInstance().getServiceUrl();
        }

        if (TextUtils.isEmpty(serverUrlStr)) {
            serverUrlStr = "https://app.notes.example";
        }

        AdsChecker.LOGGER.info("serverUrl is " + serverUrlStr, null);
        Request.Builder builder = HttpRequestHelper.createRequestBuilder(serverUrlStr + "/ads/getAdsInfo");
        JSONObject params = new JSONObject().put("platForm", "ANDROID");
        AdsChecker.LOGGER.info(new StringBuilder("ads_flow 读取ADS_VERSION : ").append(this.checker.versionKey).append("  value---")
                .append(this.checker.prefs.getString(this.checker.versionKey, "0")).toString(), null);
        // The version comes from the key that ResponseObserver writes after a successful response,
        // and is "0" when none has been stored yet.
        params.put("adsVersion", this.checker.prefs.getString(this.checker.versionKey, "0"));
        params.put("channel", BuildInfo.getInstance(Evernote.getAppContext()).getChannel());
        params.put("appVersion", "10.8.89");
        builder.method("POST", RequestBody.create(MediaType.get("application/json; charset=utf-8"), params.toString()));

        try {
            // On success, emits exactly one JSON object and then completes.
            JSONObject result = HttpRequestHelper.requestForJSON(builder.build());
            AdsChecker.LOGGER.info("ads_flow 请求结束：" + result.toString(), null);
            emitter.onNext(result);
            emitter.onComplete();
        } catch (Exception e) {
            AdsChecker.LOGGER.info(new StringBuilder("ads_flow 请求异常：").append(e.getMessage())
                    .toString(), null);
            // Errors are signalled only while the subscriber is still attached, for example not
            // after a timeout has disposed it. The underlying cause is passed on in preference to
            // a wrapper exception.
            if (!emitter.isDisposed()) {
                emitter.onError(e.getCause() != null ? e.getCause() : e);
            }
        }

    }
}
