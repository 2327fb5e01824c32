/*
 * Kotlin Function0 that, when invoked, passes the held activity to the static
 * LoginAuthorizeActivity.handleAuthorizeFailed and returns null, since invoke must return an
 * Object.
 */
package com.evernote.ui.landing;

public final class LoginAuthorizeInvoker2 implements kotlin.jvm.functions.Function0 {
    public final LoginAuthorizeActivity activity;

    public LoginAuthorizeInvoker2(LoginAuthorizeActivity loginAuthorizeActivity) {
        this.activity = loginAuthorizeActivity;
    }

    @Override
    public final Object invoke() {
        LoginAuthorizeActivity.handleAuthorizeFailed(this.activity);
        return null;
    }
}
