/*
 * Setters that store the keyboard provider and the WebView version provider into a CeWebView's
 * fields, in the fields named editorConfig and webViewExecutor.
 */
package com.evernote.note.composer.richtext.ce;

import com.evernote.android.ce.webview.WebViewVersionProvider;
import app.keyboard.KeyboardProvider;

public final class CeWebViewMembersInjector implements injection.MembersInjector<CeWebView> {
  public static void injectKeyboardProvider(CeWebView instance, KeyboardProvider keyboardProvider) {
    instance.editorConfig = keyboardProvider;
  }

  public static void injectWebViewVersionProvider(CeWebView instance, WebViewVersionProvider webViewVersionProvider) {
    instance.webViewExecutor = webViewVersionProvider;
  }
}
