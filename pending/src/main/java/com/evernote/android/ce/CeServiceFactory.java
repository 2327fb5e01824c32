package com.evernote.android.ce;

import android.content.Context;

import com.evernote.android.ce.webview.WebViewVersionProvider;

public final class CeServiceFactory implements factory.Provider {
  private final provider.Provider<Context> contextProvider;
  private final provider.Provider<WebViewVersionProvider> webViewProvider;
  private final provider.Provider<app.build.BuildChannel> secondaryProvider;
  private final provider.Provider<dynamic.editor.DynamicEditorData> thirdProvider;

  public CeServiceFactory(provider.Provider<Context> contextProvider,
      provider.Provider<WebViewVersionProvider> webViewProvider, provider.Provider<app.build.BuildChannel> secondaryProvider, provider.Provider<dynamic.editor.DynamicEditorData> thirdProvider) {
    this.contextProvider = contextProvider;
    this.webViewProvider = webViewProvider;
    this.secondaryProvider = secondaryProvider;
    this.thirdProvider = thirdProvider;
  }

  @Override
  public Object get() {
    // Each get() builds a new EditorController from all four providers. Argument order must match
    // the EditorController constructor.
    return new EditorController(contextProvider.get(), webViewProvider.get(), secondaryProvider.get(), thirdProvider.get());
  }
}
