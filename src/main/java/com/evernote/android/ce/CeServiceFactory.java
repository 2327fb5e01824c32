/*
 * Dagger factory that builds a new EditorController on every get() call from the current values of
 * its four providers.
 */
package com.evernote.android.ce;

import android.content.Context;

import com.evernote.android.ce.webview.WebViewVersionProvider;

public final class CeServiceFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<WebViewVersionProvider> webViewProvider;
  private final javax.inject.Provider<app.build.BuildChannel> secondaryProvider;
  private final javax.inject.Provider<dynamic.editor.DynamicEditorData> thirdProvider;

  public CeServiceFactory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<WebViewVersionProvider> webViewProvider, javax.inject.Provider<app.build.BuildChannel> secondaryProvider, javax.inject.Provider<dynamic.editor.DynamicEditorData> thirdProvider) {
    this.contextProvider = contextProvider;
    this.webViewProvider = webViewProvider;
    this.secondaryProvider = secondaryProvider;
    this.thirdProvider = thirdProvider;
  }

  @Override
  public Object get() {
    // Each call asks every provider for a value and passes them in constructor order: context,
    // WebView version provider, build channel, editor data.
    return new EditorController(contextProvider.get(), webViewProvider.get(), secondaryProvider.get(), thirdProvider.get());
  }
}
