package com.evernote.ui.landing;

import kotlin.jvm.functions.Function0;

/**
 * Wraps the static success handler as a Function0, the success callback of
 * LoginAuthorizeHelper.requestLoginAuthorize. invoke always returns null.
 */
public final class LoginAuthorizeInvoker
implements Function0 {
   
   public final LoginAuthorizeActivity activity;
   
   public LoginAuthorizeInvoker(LoginAuthorizeActivity activity) {
      this.activity = activity;
   }
   
   @Override
   public final Object invoke() {
      LoginAuthorizeActivity.handleAuthorizeSuccess(this.activity);
      return null;
   }
}
