/*
 * Observable source for the redesigned home screen's top module list. It sends a blocking
 * authenticated request carrying the fragment's refreshIdentify, then logs and parses the body
 * with Gson, emits one result and completes. A non-200 status, a missing body or a parse error
 * hands null to the emitter instead of a parsed response.
 */
package com.obnevio.discoveryinxiang;

import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import okhttp3.Response;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;

import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.NoteModelListResponse;

class TopModuleObservable implements ObservableOnSubscribe<NoteModelListResponse> {
    final RedesignEverHubHomeFragment fragment;

    TopModuleObservable(RedesignEverHubHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void subscribe(ObservableEmitter<NoteModelListResponse> emitter) throws Exception {
        ApiRequest request = AppEventBusHolder.getInstance().newRequest();
        request.addHeader("auth", AccountUtils.accountManager().getAccount().getInfo().getAuthToken());
        request.setUrl(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/note/module/list");
        // refreshIdentify is read when subscribe runs, so the request carries the fragment's value
        // at subscription time.
        request.addParam("refreshIdentify", this.fragment.refreshIdentify);
        Response response = request.execute();
        try {
            if (response.body() == null || response.code() != 200) {
                emitter.onNext(null);
            } else {
                String result = response.body().string();
                RedesignEverHubHomeFragment.LOGGER.info("hub response topModuleObservable  " + result, null);
                emitter.onNext(new Gson().fromJson(result, NoteModelListResponse.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onNext(null);
        } finally {
            // Once execute has returned, the body is closed and completion is signalled on every
            // path, including after a parse error.
            if (response.body() != null) {
                response.body().close();
            }
            emitter.onComplete();
        }
    }
}
