/*
 * Fetches the discovery homepage banner feed for the recommend fragment as the source of an RxJava
 * Observable. subscribe builds a request with the account's auth token and service URL, runs it
 * synchronously, and parses a 200 reply with Gson into a NoteFeedsModel. A missing body, a non-200
 * code or an exception while reading or parsing makes it emit an empty NoteFeedsModel instead. The
 * finally block closes the body and completes the emitter.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.AccountUtils;
import com.evernote.Evernote;
import com.evernote.android.arch.appstart.AppVersionInfo;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;

import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;

import okhttp3.Response;

class BannerFeedsSubscriber implements io.reactivex.ObservableOnSubscribe<NoteFeedsModel> {
  final EverHubRecommendFragment fragment;

  BannerFeedsSubscriber(EverHubRecommendFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void subscribe(io.reactivex.ObservableEmitter<NoteFeedsModel> e) throws Exception {
    ApiRequest request = AppEventBusHolder.getInstance().newRequest();
    request.addHeader("auth", AccountUtils.accountManager().getAccount().getInfo().getAuthToken());
    request.url(
        AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/v2/discovery/homepage/banner");

    request.addParam("clientType", String.valueOf(4));
    int versionCode = (int) AppVersionInfo.read(Evernote.getAppContext()).getVersionCode();
    request.addParam("versionNumber", String.valueOf(2032064L));
    // execute() returns the Response directly, so this call blocks whichever thread subscribes to
    // the source.
    Response baseResponse = request.execute();
    try {
      if (baseResponse.body() == null || baseResponse.code() != 200) {
        e.onNext(new NoteFeedsModel());
      } else {
        String responseData = baseResponse.body().string();
        NoteFeedsModel noteFeedsModel = new Gson().fromJson(responseData, NoteFeedsModel.class);
        e.onNext(noteFeedsModel);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      e.onNext(new NoteFeedsModel());
    } finally {
      // Closing here releases the body on the success, failure and exception paths alike.
      if (baseResponse.body() != null) {
        baseResponse.body().close();
      }
      e.onComplete();
    }
  }
}
