/*
 * Dagger factory that builds a CeJsBridge on each get() from an Initializer, the CeWebView,
 * template params, a Scheduler and the event parser.
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.webview.CeWebView;
import io.reactivex.Scheduler;

public final class JavascriptBridgeFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<initializer.Initializer> contextProvider;

  private final javax.inject.Provider<CeWebView> webViewProvider;

  private final javax.inject.Provider<TemplateWebViewParams> adapterProvider;

  private final javax.inject.Provider<JsBridgeExecutor> parserProvider;

  private final javax.inject.Provider<Scheduler> jsonProvider;

  private final javax.inject.Provider<CeJavascriptEventParser> eventParserProvider;

  public JavascriptBridgeFactory(javax.inject.Provider<initializer.Initializer> contextProvider,
      javax.inject.Provider<CeWebView> webViewProvider,
      javax.inject.Provider<TemplateWebViewParams> adapterProvider, javax.inject.Provider<JsBridgeExecutor> parserProvider,
      javax.inject.Provider<Scheduler> jsonProvider,
      javax.inject.Provider<CeJavascriptEventParser> eventParserProvider) {
    this.contextProvider = contextProvider;
    this.webViewProvider = webViewProvider;
    this.adapterProvider = adapterProvider;
    this.parserProvider = parserProvider;
    this.jsonProvider = jsonProvider;
    this.eventParserProvider = eventParserProvider;
  }

  @Override
  public Object get() {
    // Only parserProvider is passed as the provider itself, not through get(), so no
    // JsBridgeExecutor is created here; CeJsBridge receives the provider instead.
    return new CeJsBridge(contextProvider.get(), webViewProvider.get(), adapterProvider.get(), parserProvider, jsonProvider.get(), eventParserProvider.get());
  }
}
