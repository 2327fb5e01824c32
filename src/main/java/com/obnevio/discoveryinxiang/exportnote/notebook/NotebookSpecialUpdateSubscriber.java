/*
 * Implements the Single's source. On subscribe it builds a form request to the account's service
 * URL with the user id, a type value, a session token and the notebook guid, then executes it. The
 * response body is parsed with Gson, and the Single succeeds with the code only when that code is
 * 200. Every other outcome signals an error carrying an empty Throwable.
 */
package com.obnevio.discoveryinxiang.exportnote.notebook;

import app.net.callback.ResponseHandler;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.discoveryinxiang.net.bean.ZYNetUpdateBean;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import notecount.NoteCountQuery;
import httprequest.ApiRequest;
import interceptor.AppEventBusHolder;

// Reports the new guid of the uploaded notebook to the server
class NotebookSpecialUpdateSubscriber implements SingleOnSubscribe<Integer> {

    /**
     * The guid sent as the "notebookGuid" parameter.
     */
    final String notebookGuid;

    /**
     * The NoteCountQuery argument is not stored; only the guid is kept.
     */
    NotebookSpecialUpdateSubscriber(NoteCountQuery syncCallback, String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    @Override
    public void subscribe(final SingleEmitter<Integer> emitter) throws Exception {
        Account2 account = AccountUtils.accountManager().getAccount();
        String url = account.getAccountInfo().getServiceUrl() + "/third/profile/updateSpecialNotebook";
        String token = null;
        try {
            // If the first call fails, token stays null. If only the second call fails, token
            // keeps the plain authentication token. In both cases the request is still sent with
            // that value.
            token = EvernoteService.getSession(account).getAuthenticationToken();
            token = EvernoteService.getSession(account).getUserStoreClient().createSessionAuthenticationToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiRequest request = AppEventBusHolder.getInstance().newRequest();
        request.setUrl(url);
        request.addParam("userId", String.valueOf(account.getUserId()));
        request.addParam("type", String.valueOf(1));
        request.addParam("token", token);
        request.addParam("notebookGuid", notebookGuid);
        // Tags the request with SyncService.class.
        request.setTag(SyncService.class);
        request.execute(new ResponseHandler() {

            @Override
            public void onSuccess(int responseCode, String respBody) {
                // A null body falls through to the error signal at the end of the method.
                if (respBody != null) {
                    try {
                        Gson gSon = new Gson();
                        // For a non-primitive class Primitives.wrap returns the same class, so
                        // this is a checked cast of the parsed object to ZYNetUpdateBean.
                        ZYNetUpdateBean bean = Primitives
                                .wrap(ZYNetUpdateBean.class)
                                .cast(gSon
                                        .fromJson(respBody,
                                                ZYNetUpdateBean.class));
                        // A null bean, or any code other than 200, also falls through to the error
                        // signal below. For example, a body with code 500 produces onError, not
                        // onSuccess(500).
                        if (bean != null) {
                            if (bean.getCode() == 200) {
                                emitter.onSuccess(bean.getCode());
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returns right after signalling so the error signal below is not emitted
                        // a second time.
                        emitter.onError(new Throwable());
                        return;
                    }
                }
                emitter.onError(new Throwable());
            }

            @Override
            public void onFailure(int responseCode, String error) {
                // The HTTP response code and error text are not passed into the Throwable.
                emitter.onError(new Throwable());
            }
        });
    }
}
