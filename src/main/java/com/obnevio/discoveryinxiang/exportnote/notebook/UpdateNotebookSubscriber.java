/*
 * Posts the current account's user id, a type of 1, a session token and the notebook guid to the
 * updateSpecialNotebook endpoint under the account's service URL. The Single emits the response
 * code when the JSON reply reports 200. Every other outcome, including a null or unparsable reply
 * and an HTTP failure, emits a Throwable with no message.
 */
package com.obnevio.discoveryinxiang.exportnote.notebook;

import notecount.NoteCountQuery;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.util.AccountUtils;
import com.obnevio.discoveryinxiang.net.bean.ZYNetUpdateBean;

import com.google.gson.internal.Primitives;
import com.google.gson.Gson;

import interceptor.AppEventBusHolder;
import app.net.callback.ResponseHandler;
import httprequest.ApiRequest;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

class UpdateNotebookSubscriber implements SingleOnSubscribe<Integer> {

    final String notebookGuid;

    UpdateNotebookSubscriber(NoteCountQuery updateSubject, String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    @Override
    public void subscribe(final SingleEmitter<Integer> emitter) throws Exception {

        final Account2 account = AccountUtils.accountManager().getAccount();
        final String sUrl = account.getInfo().getServiceUrl() + "/third/profile/updateSpecialNotebook";
        String token = null;
        // The account's auth token is exchanged for a session token through the user store client;
        // if either step throws, the error is only printed and the request goes out with whatever
        // token was reached, possibly null.
        try {
            token = EvernoteService.getSession(account).getAuthenticationToken();
            token = EvernoteService.getSession(account).getUserStoreClient().createSessionAuthenticationToken(token);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ApiRequest sink = AppEventBusHolder.getInstance().post();
        sink.url(sUrl);
        sink.addParam("userId", String.valueOf(account.getUserId()));
        sink.addParam("type", String.valueOf(1));
        sink.addParam("token", token);
        sink.addParam("notebookGuid", notebookGuid);
        sink.tag(SyncService.class);
        sink.execute(new ResponseHandler() {
            @Override
            public void onSuccess(int httpStatus, String registerNotebookContent) {
                // A null body skips parsing and falls through to the error below.
                if (registerNotebookContent != null) {
                    try {
                        ZYNetUpdateBean updateBean = Primitives.wrap(ZYNetUpdateBean.class).cast(
                                new Gson().fromJson(registerNotebookContent, ZYNetUpdateBean.class));
                        // Only code 200 is emitted, so a successful subscriber always receives
                        // 200.
                        if (updateBean != null && updateBean.getCode() == 200) {
                            emitter.onSuccess(updateBean.getCode());
                            return;
                        }
                    } catch (Exception ex) {
                        // A Gson parse failure is printed and turned into an error.
                        ex.printStackTrace();
                        emitter.onError(new Throwable());
                        return;
                    }
                }
                emitter.onError(new Throwable());
            }

            @Override
            public void onFailure(int httpStatus, String error) {
                emitter.onError(new Throwable());
            }
        });
    }
}
