/*
 * Dagger factory that makes a new JsBridgeExecutor on each get(), bound to the CeWebView its
 * provider returns.
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.webview.CeWebView;

public final class JsBridgeFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<CeWebView> webViewProvider;

  public JsBridgeFactory(javax.inject.Provider<CeWebView> webViewProvider) {
    this.webViewProvider = webViewProvider;
  }

  @Override
  public Object get() {
    return new JsBridgeExecutor(webViewProvider.get());
  }
}
