/*
 * Receives the outcome of the ad request. A response is parsed into a new AdsData, its highest ads
 * version is stored under the checker's key for the next request, and the data is handed to the
 * manager for merging and display. An error instead makes the manager work with the ads it already
 * has.
 */
package com.evernote.ui.ads;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

import io.reactivex.Observer;

class ResponseObserver implements Observer {
    final AdsChecker checker;

    ResponseObserver(AdsChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        AdsChecker.LOGGER.info(new StringBuilder("ads_flow 请求结束 onError ：")
                .append(e.getMessage()).toString(), null);
        // The listener is always an AdsManager here, because AdsManager.loadAds is the only place
        // shown that sets it.
        if (this.checker.manager != null) {
            ((AdsManager) this.checker.manager).onRequestFailed();
        }

    }

    @Override
    public void onNext(Object data) {
        JSONObject result = (JSONObject) data;
        // A parsed JSONObject normally prints at least "{}", so this test passes for any object
        // and mainly guards the parsing below.
        if (!TextUtils.isEmpty(result.toString())) {
            AdsData newData = new AdsData();
            newData.setAdsMap(AdsData.convertJsonToAdsList(result));
            AdsChecker.LOGGER.info(new StringBuilder("ads_flow 请求结束 onNext ：")
                    .append(newData.toString()).toString(), null);
            // The stored version is left unchanged when the response holds no valid ads, so the
            // next request sends the previous version again.
            if (newData.getMaxAdsVersion() != -1) {
                AdsChecker.LOGGER.info(new StringBuilder("ads_flow 写入ADS_VERSION : ").append(this.checker.versionKey)
                        .append("   maxAdsVersion--").append(newData.getMaxAdsVersion()).toString(), null);
                this.checker.prefs.edit().putString(this.checker.versionKey, String.valueOf(newData.getMaxAdsVersion())).apply();
            }

            if (this.checker.manager != null) {
                ((AdsManager) this.checker.manager).mergeAndShow(newData);
            }
        }

    }

    @Override
    public void onSubscribe(Disposable d) {
    }
}
