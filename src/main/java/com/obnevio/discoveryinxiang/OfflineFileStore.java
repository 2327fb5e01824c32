/*
 * Fetches one page of hot blog note recommendations for the recommend fragment as an RxJava
 * Observable source, with five notes per page. The request runs synchronously, and a 200 reply is
 * parsed with Gson into a NoteFeedsModel. A missing body, another status code or any exception
 * makes it emit an empty NoteFeedsModel instead. The emitter completes in finally on every path
 * once the request has returned.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;

import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;

import okhttp3.Response;

class OfflineFileStore implements io.reactivex.ObservableOnSubscribe<NoteFeedsModel> {
  final EverHubRecommendFragment fragment;

  OfflineFileStore(EverHubRecommendFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void subscribe(io.reactivex.ObservableEmitter<NoteFeedsModel> e) throws Exception {
    ApiRequest request = AppEventBusHolder.getInstance().newRequest();
    request.addHeader("auth", AccountUtils.accountManager().getAccount().getInfo().getAuthToken());
    request.url(
        AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/hot-blog-note/recommend");

    request.addParam("pagination.pageSize", String.valueOf(5));
    // When the fragment's recommendPageBreak is empty, the page break parameter is left out rather
    // than sent empty.
    if (!StringUtils2.isEmpty(fragment.recommendPageBreak)) {
      request.addParam("pagination.pageBreak", fragment.recommendPageBreak);
    }
    request.addParam("scrollingDisplay", "true");
    Response baseResponse = request.execute();
    try {
      if (baseResponse.body() == null || baseResponse.code() != 200) {
        // The body is closed only on this path; on the 200 path, string() reads the body and
        // closes it.
        if (baseResponse.body() != null) {
          baseResponse.body().close();
        }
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
      e.onComplete();
    }
  }
}
