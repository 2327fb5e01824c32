package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.webview.CeWebView;
import io.reactivex.Scheduler;

public final class JavascriptBridgeFactory implements factory.Provider {
  private final provider.Provider<initializer.Initializer> contextProvider;

  private final provider.Provider<CeWebView> webViewProvider;

  private final provider.Provider<TemplateWebViewParams> adapterProvider;

  private final provider.Provider<JsBridgeExecutor> parserProvider;

  private final provider.Provider<Scheduler> jsonProvider;

  private final provider.Provider<CeJavascriptEventParser> eventParserProvider;

  public JavascriptBridgeFactory(provider.Provider<initializer.Initializer> contextProvider,
      provider.Provider<CeWebView> webViewProvider,
      provider.Provider<TemplateWebViewParams> adapterProvider, provider.Provider<JsBridgeExecutor> parserProvider,
      provider.Provider<Scheduler> jsonProvider,
      provider.Provider<CeJavascriptEventParser> eventParserProvider) {
    this.contextProvider = contextProvider;
    this.webViewProvider = webViewProvider;
    this.adapterProvider = adapterProvider;
    this.parserProvider = parserProvider;
    this.jsonProvider = jsonProvider;
    this.eventParserProvider = eventParserProvider;
  }

  @Override
  public Object get() {
    // Unlike the others, parserProvider is passed unresolved, so no JsBridgeExecutor is created
    // here and CeJsBridge receives the provider itself. contextProvider supplies an Initializer.
    return new CeJsBridge(contextProvider.get(), webViewProvider.get(), adapterProvider.get(), parserProvider, jsonProvider.get(), eventParserProvider.get());
  }
}
