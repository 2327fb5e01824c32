/*
 * Dagger factory that builds a CeJsBridgeAdapter from seven providers: the bridge, a Scheduler,
 * the HTML loader, the editor controller, template WebView params, the build channel and the
 * CeWebView. Callers can get one through the constructor or the static create method, which take
 * the same arguments. On each get() it reads every provider once and passes the values in that
 * fixed order.
 */
package com.evernote.android.ce.javascript.bridge;

import app.build.BuildChannel;
import com.evernote.android.ce.EditorController;
import com.evernote.android.ce.downloader.CeHtmlLoader;
import com.evernote.android.ce.webview.CeWebView;
import io.reactivex.Scheduler;

public final class CeJsBridgeAdapterFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<CeJsBridge> bridgeProvider;
  /**
   * Despite its name, jsonProvider supplies the RxJava Scheduler, and cookieProvider supplies the
   * BuildChannel.
   */
  private final javax.inject.Provider<Scheduler> jsonProvider;
  private final javax.inject.Provider<CeHtmlLoader> downloaderFactoryProvider;
  private final javax.inject.Provider<EditorController> appProvider;
  private final javax.inject.Provider<TemplateWebViewParams> adapterProvider;
  private final javax.inject.Provider<BuildChannel> cookieProvider;
  private final javax.inject.Provider<CeWebView> webViewProvider;

  public CeJsBridgeAdapterFactory(javax.inject.Provider<CeJsBridge> bridgeProvider,
      javax.inject.Provider<Scheduler> jsonProvider, javax.inject.Provider<CeHtmlLoader> downloaderFactoryProvider,
      javax.inject.Provider<EditorController> appProvider, javax.inject.Provider<TemplateWebViewParams> adapterProvider,
      javax.inject.Provider<BuildChannel> cookieProvider, javax.inject.Provider<CeWebView> webViewProvider) {
    this.bridgeProvider = bridgeProvider;
    this.jsonProvider = jsonProvider;
    this.downloaderFactoryProvider = downloaderFactoryProvider;
    this.appProvider = appProvider;
    this.adapterProvider = adapterProvider;
    this.cookieProvider = cookieProvider;
    this.webViewProvider = webViewProvider;
  }

  public static CeJsBridgeAdapterFactory create(javax.inject.Provider<CeJsBridge> bridgeProvider,
      javax.inject.Provider<Scheduler> jsonProvider, javax.inject.Provider<CeHtmlLoader> downloaderFactoryProvider,
      javax.inject.Provider<EditorController> appProvider, javax.inject.Provider<TemplateWebViewParams> adapterProvider,
      javax.inject.Provider<BuildChannel> cookieProvider, javax.inject.Provider<CeWebView> webViewProvider) {
    // Passes its arguments straight to the constructor in the same order, so both entry points
    // build identical factories.
    return new CeJsBridgeAdapterFactory(bridgeProvider, jsonProvider, downloaderFactoryProvider, appProvider, adapterProvider, cookieProvider, webViewProvider);
  }

  @Override
  public Object get() {
    // A new adapter is made on every call, and the argument order must match the CeJsBridgeAdapter
    // constructor.
    return new CeJsBridgeAdapter(bridgeProvider.get(), jsonProvider.get(), downloaderFactoryProvider.get(), appProvider.get(), adapterProvider.get(), cookieProvider.get(), webViewProvider.get());
  }
}
