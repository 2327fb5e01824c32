package com.evernote.android.ce.javascript.bridge;

import app.build.BuildChannel;
import com.evernote.android.ce.EditorController;
import com.evernote.android.ce.downloader.CeHtmlLoader;
import com.evernote.android.ce.webview.CeWebView;
import io.reactivex.Scheduler;

/**
 * Field names do not follow the provided types, e.g. jsonProvider supplies the Scheduler and
 * cookieProvider the BuildChannel. Only argument position in get() binds each one.
 */
public final class CeJsBridgeAdapterFactory implements factory.Provider {
  private final provider.Provider<CeJsBridge> bridgeProvider;
  private final provider.Provider<Scheduler> jsonProvider;
  private final provider.Provider<CeHtmlLoader> downloaderFactoryProvider;
  private final provider.Provider<EditorController> appProvider;
  private final provider.Provider<TemplateWebViewParams> adapterProvider;
  private final provider.Provider<BuildChannel> cookieProvider;
  private final provider.Provider<CeWebView> webViewProvider;

  public CeJsBridgeAdapterFactory(provider.Provider<CeJsBridge> bridgeProvider,
      provider.Provider<Scheduler> jsonProvider, provider.Provider<CeHtmlLoader> downloaderFactoryProvider,
      provider.Provider<EditorController> appProvider, provider.Provider<TemplateWebViewParams> adapterProvider,
      provider.Provider<BuildChannel> cookieProvider, provider.Provider<CeWebView> webViewProvider) {
    this.bridgeProvider = bridgeProvider;
    this.jsonProvider = jsonProvider;
    this.downloaderFactoryProvider = downloaderFactoryProvider;
    this.appProvider = appProvider;
    this.adapterProvider = adapterProvider;
    this.cookieProvider = cookieProvider;
    this.webViewProvider = webViewProvider;
  }

  /**
   * Static equivalent of the constructor; arguments keep the same order.
   */
  public static CeJsBridgeAdapterFactory create(provider.Provider<CeJsBridge> bridgeProvider,
      provider.Provider<Scheduler> jsonProvider, provider.Provider<CeHtmlLoader> downloaderFactoryProvider,
      provider.Provider<EditorController> appProvider, provider.Provider<TemplateWebViewParams> adapterProvider,
      provider.Provider<BuildChannel> cookieProvider, provider.Provider<CeWebView> webViewProvider) {
    return new CeJsBridgeAdapterFactory(bridgeProvider, jsonProvider, downloaderFactoryProvider, appProvider, adapterProvider, cookieProvider, webViewProvider);
  }

  @Override
  public Object get() {
    // Resolves all seven providers on each call, so every adapter gets fresh lookups.
    return new CeJsBridgeAdapter(bridgeProvider.get(), jsonProvider.get(), downloaderFactoryProvider.get(), appProvider.get(), adapterProvider.get(), cookieProvider.get(), webViewProvider.get());
  }
}
