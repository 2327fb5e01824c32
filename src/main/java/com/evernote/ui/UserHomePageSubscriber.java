/*
 * Supplies a user's home page data to an Rx stream. On subscribe it builds a request to the
 * account's service URL, with the auth token as a cookie and the target user chosen from the
 * activity's visitor ids. Success parses the JSON body into UserHomePageInfo, emits it once and
 * completes. Failure binds the locally cached user info to the activity, then ends the stream.
 */
package com.evernote.ui;

import android.text.TextUtils;

import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.model.UserHomePageInfo;
import com.obnevio.discoveryinxiang.util.UserInfoManager;

import java.lang.reflect.Type;

import app.net.callback.ResponseHandler;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class UserHomePageSubscriber implements ObservableOnSubscribe<UserHomePageInfo> {
    final HomePageActivity activity;

    UserHomePageSubscriber(HomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void subscribe(final ObservableEmitter<UserHomePageInfo> emitter) throws Exception {
        final String serverUrl = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();
        EvernoteFragmentActivity.LOGGER.debug("serverUrl is " + serverUrl, null);
        // If the token cannot be read, the request still goes out with an empty auth cookie value.
        String cookie = "";
        try {
            cookie = AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            EvernoteFragmentActivity.LOGGER.error("Got Exception in doPost while building request", e);
        }
        ApiRequest request = AppEventBusHolder.getInstance().post();
        request.url(serverUrl + "/third/discovery/client/restful/public/blog-user/homepage");
        request.addHeader("with-clipper", "true");
        request.addHeader("Cookie", "auth=" + cookie);
        request.addParam("notePageSize", String.valueOf(10));
        // The encrypted id wins when present. The numeric id is sent only when there is no
        // encrypted id and it is not -1; otherwise neither parameter is sent.
        if (!TextUtils.isEmpty(this.activity.getVisitorEncryptedId())) {
            request.addParam("encryptedUserId", this.activity.getVisitorEncryptedId());
        } else if (this.activity.getVisitorUserId() != -1) {
            request.addParam("userId", String.valueOf(this.activity.getVisitorUserId()));
        }
        request.addParam("lastNoteGuid", this.activity.getLoadTag());
        request.addParam("noteType", "1");
        // The profile owner gets needAudit false and needPublishFailedNote true, while a visitor
        // gets the opposite pair.
        request.addParam("needAudit", String.valueOf(!this.activity.isOwnProfile()));
        request.addParam("needPublishFailedNote", String.valueOf(this.activity.isOwnProfile()));
        request.execute(new ResponseHandler() {
            @Override
            public void onFailure(int i, String s) {
                EvernoteFragmentActivity.LOGGER.debug("user_homepage_info 请求异常：" + s, null);
                HomePageActivity homePageActivity = UserHomePageSubscriber.this.activity;
                // On failure the activity is still filled from the cached user info, using the
                // same ownership and permission as a successful load.
                HomePageActivity.bindUserInfo(homePageActivity, homePageActivity.isOwnProfile(), BlogUser.convertFromCommonUserInfo(UserInfoManager.getInstance().getUserInfo()), UserHomePageSubscriber.this.activity.permission);
                emitter.onComplete();
                emitter.onError(new Throwable());
            }

            @Override
            public void onSuccess(int i, String s) {
                EvernoteFragmentActivity.LOGGER.debug("user_homepage_info 请求结束：" + s, null);
                // Gson throws on a malformed body, before anything is emitted.
                Object result = new Gson().fromJson(s, (Type) UserHomePageInfo.class);
                // Primitives.wrap returns a non-primitive class unchanged, so this is a checked
                // cast to UserHomePageInfo.
                emitter.onNext(Primitives.wrap(UserHomePageInfo.class).cast(result));
                emitter.onComplete();
            }
        });
    }
}
