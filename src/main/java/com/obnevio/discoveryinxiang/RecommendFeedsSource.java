/*
 * Observable source for the recommended blog-user feed. It makes a blocking authenticated request,
 * parses the body with Gson, emits one NoteFeedsModel and then completes. A non-200 status, a
 * missing body or a parse error emits an empty default model instead, so the downstream view still
 * gets a value to render.
 */
package com.obnevio.discoveryinxiang;

import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import okhttp3.Response;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;

import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;

class RecommendFeedsSource implements ObservableOnSubscribe<NoteFeedsModel> {
    final EverHubRecommendFragment fragment;

    RecommendFeedsSource(EverHubRecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void subscribe(ObservableEmitter<NoteFeedsModel> emitter) throws Exception {
        ApiRequest request = AppEventBusHolder.getInstance().newRequest();
        request.addHeader("auth", AccountUtils.accountManager().getAccount().getInfo().getAuthToken());
        request.setUrl(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl()
                + "/third/discovery/client/restful/public/blog-user/recommend");

        // Blocks the subscribing thread. An exception thrown here escapes before the try block and
        // reaches the emitter as an error, not as a default model.
        Response response = request.execute();
        try {
            if (response.body() == null || response.code() != 200) {
                //如果返回失败，让显示一个默认的模块
                emitter.onNext(new NoteFeedsModel());
            } else {
                String result = response.body().string();
                emitter.onNext(new Gson().fromJson(result, NoteFeedsModel.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onNext(new NoteFeedsModel());
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
            emitter.onComplete();
        }
    }
}
