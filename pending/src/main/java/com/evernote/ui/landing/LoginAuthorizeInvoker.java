package com.evernote.ui.landing;

import app.functional.NullaryFunction;

/**
 * Wraps the static success handler as a NullaryFunction. invoke always returns null.
 */
public final class LoginAuthorizeInvoker
implements NullaryFunction {
   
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
