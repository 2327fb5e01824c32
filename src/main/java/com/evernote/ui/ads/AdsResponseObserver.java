/*
 * Receives the ads request's result and hands it to the controller registered on the shared
 * AdsVersionStore. A JSON response is converted to AdsData, and its highest ad version is written
 * to the store's preferences under the account's key. Then onAdsFetched is called. An error,
 * including a timeout, leads to onRequestFailed.
 */
package com.evernote.ui.ads;

import android.text.TextUtils;

import org.json.JSONObject;

import io.reactivex.Observer;

class AdsResponseObserver implements Observer {

    final AdsVersionStore versionStore;

    AdsResponseObserver(AdsVersionStore versionStore) {
        this.versionStore = versionStore;
    }

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable d) {

    }

    @Override
    public void onNext(Object o) {
        JSONObject adsJson = (JSONObject) o;
        if (!TextUtils.isEmpty(adsJson.toString())) {
            AdsData adsData = new AdsData();
            adsData.setAdsMap(AdsData.convertJsonToAdsList(adsJson));
            AdsVersionStore.LOGGER.debug("ads_flow 请求结束 onNext ："+adsData.toString(),null);
            // A max version of -1 leaves the stored version untouched.
            if(adsData.getMaxAdsVersion()!=-1){
                AdsVersionStore.LOGGER.debug("ads_flow 写入ADS_VERSION : " + versionStore.versionKey+"   maxAdsVersion--"+adsData.getMaxAdsVersion(), null);
                // Stored as a string; apply() writes it asynchronously.
                versionStore.prefs.edit().putString(versionStore.versionKey, String.valueOf(adsData.getMaxAdsVersion())).apply();
            }
            if (versionStore.listener != null) {
                ((AdsController)versionStore.listener).onAdsFetched(adsData);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        AdsVersionStore.LOGGER.debug("ads_flow 请求结束 onError ："+e.getMessage(),null);

        // The listener is set in AdsController.start before the request begins.
        if (versionStore.listener != null) {
            ((AdsController)versionStore.listener).onRequestFailed();
        }
    }

    @Override
    public void onComplete() {

    }
}
