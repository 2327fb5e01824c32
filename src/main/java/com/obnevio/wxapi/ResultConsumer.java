/*
 * Subscriber for the AuthenticateCallable result; it only casts the value and checks that it is
 * not null.
 */
package com.obnevio.wxapi;

import java.util.Objects;

import app.auth.rpc.AuthResult;

class ResultConsumer implements io.reactivex.functions.Consumer {
    ResultConsumer(WechatLoginHelper wechatLoginHelper) {
    }

    @Override
    public void accept(Object o) throws Exception {
        AuthResult authResult = (AuthResult) o;
        Objects.requireNonNull(authResult);
    }
}
