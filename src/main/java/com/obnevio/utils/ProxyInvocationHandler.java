/*
 * Invocation handler for a dynamic proxy. It hands every call, with its proxy, method and
 * arguments, to WebViewPdfPrinter.proxyInvoke together with the stored printer and callback, then
 * returns null whatever the method.
 */
package com.obnevio.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class ProxyInvocationHandler implements InvocationHandler {
    public ProxyInvocationHandler(WebViewPdfPrinter webViewPdfPrinter, WebViewPdfPrinter.PrintCallback printCallback) {
        this.owner = webViewPdfPrinter;
        this.handler = printCallback;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        WebViewPdfPrinter.proxyInvoke(this.owner, this.handler, proxy, method, args);
        return null;
    }

    public final WebViewPdfPrinter owner;
    public final WebViewPdfPrinter.PrintCallback handler;
}
