package com.evernote.util;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import logging2.Logger2;

import com.evernote.ui.EvernoteWebViewClient;

/**
 * Debug-only helper that swaps in a logging WebChromeClient and WebViewClient on one WebView.
 * Every callback logs and then defers to the default behaviour, except console messages and URL
 * loading.
 */
public class WebViewDebugHelper {

    protected static final Logger2 log = Logger2.forClass(WebViewDebugHelper.class);

    public interface UrlOverrideListener {
        boolean shouldOverrideUrl(WebView view, String url);
    }

    //used only for debugging/logging purposes
    public static void enableDebugLogging(@NonNull final WebView webView,
                                          @NonNull final String tag,
                                          @NonNull final UrlOverrideListener listener) {
        // On a non-internal build this logs an error and returns. The clients below are not
        // installed.
        if (!AccountUtils.features().isInternalBuild()) {
            log.error("enableDebugLogging - called on non-internal build!", null);
            return;
        }

        //---- WebChromeClient
        /*
         * WebChromeClient is responsible for all the "fancy"
         * HTML5 stuff, like scripted alerts, progress indicators, etc.
         */
        int sdkInt = CrashReporter.sdkInt;
        // This switch is static and applies to every WebView in the process, not only this one. A
        // failure here is logged and does not stop the clients from being installed.
        try {
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (Exception e) {
            log.warn(tag + "/enableDebugLogging - exception thrown but offending code is only run on internal builds: ", e);
        }

        // Installing this client replaces the one already on the view. Callers must not depend on
        // a chrome client set earlier.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                //noinspection ConstantConditions
                log.debug(tag + "/onConsoleMessage - consoleMessage = " + consoleMessage.message()
                    + "; from line = " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId(), null);
                // Returning true marks the console message as handled, so the WebView does not log
                // it a second time.
                return true; // Note that this returns false by default
            }

            // Each of the JS dialog callbacks below only logs and then returns super's result. The
            // dialog therefore keeps its default handling.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                log.debug(tag + "/onJsAlert - url = " + ((url == null) ? "null" : url)
                        + "; message = " + ((message != null) ? message : "null")
                        + "; result = " + result , null);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                log.debug(tag + "/onJsBeforeUnload - url = " + ((url == null) ? "null" : url)
                        + "; message = " + ((message != null) ? message : "null")
                        + "; result = " + result , null);
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                log.debug(tag + "/onJsConfirm - url = " + ((url == null) ? "null" : url)
                        + "; message = " + ((message != null) ? message : "null")
                        + "; result = " + result , null);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Unlike the other dialog callbacks, the result object is left out of this log
                // line.
                log.debug(tag + "/onJsPrompt - url = " + ((url == null) ? "null" : url)
                        + "; message = " + ((message == null) ? "null" : message)
                        + "; defaultValue = " + ((defaultValue != null) ? defaultValue : "null")
                        , null);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Called repeatedly during a load, so expect many lines per page. The values run
                // from 0 to 100.
                log.debug(tag + "/onProgressChanged - newProgress = " + newProgress, null);
                super.onProgressChanged(view,newProgress);
            }

            /*
             * Use WebChromeClient.onReceivedTitle(WebView view, String title)
             * to get the <TITLE></TITLE> of the current page.
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                log.debug(tag + "/onReceivedTitle - title = " + title, null);
                super.onReceivedTitle(view, title);
            }
        });

        //---- WebViewClient
        /*
         * WebViewClient offers methods that trigger
         * when certain “events” in the state of rendering occur.
         */
        webView.setWebViewClient(new EvernoteWebViewClient() {

            /*
             * Notify the host application to handle a key event before the
             * WebView (note: not onKey) processes it.
             *
             * Override the key event. If overrideKeyEvent returns true, this event
             * will be consumed by the WebView. If it returns false, the key event
             * will be sent to WebView's onKey method.
             *
             * @param view The WebView that is initiating the callback.
             * @param event The key event.
             * @return True if the key event is consumed. False if the key event will be sent to WebView's onKey method.
             */
            @Override
            public boolean shouldOverrideKeyEvent(final WebView view, final KeyEvent event) {
                // The event is logged only when present. A null event still goes to super.
                if (event != null) {
                    LOG.debug(tag + "/shouldOverrideKeyEvent - event = " + event.toString(), null);
                }
                return super.shouldOverrideKeyEvent(view, event);
            }

            /**
             * Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView.
             * If WebViewClient is not provided, by default WebView will ask Activity Manager to choose the proper handler for the url.
             * If WebViewClient is provided, return true means the host application handles the url, while return false means the current WebView handles the url.
             */
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // This line has no tag prefix, so it cannot be told apart between WebViews.
                LOG.debug("shouldOverrideUrlLoading - url = " + url, null);
                // When a listener is present, the URL is handed to it and its result is returned.
                // The WebView loads that URL itself only when the listener returns false.
                if (listener != null) {
                    return listener.shouldOverrideUrl(view, url);
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            /**
             * Notify the host application to update its visited links database.
             *
             * Override only if you wish to insert extra actions/events on this notification
             * since we are utilizing the default Android super methods in most other cases.
             */
            @Override
            public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
                if (url != null) {
                    LOG.debug(tag + "/doUpdateVisitedHistory - url = " + url + "; isReload = " + isReload, null);
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            /**
             * As the host application if the browser should resend data as the requested page
             * was a result of a POST.  The default is to not resend the data.
             *
             * Override only if you wish to insert extra actions/events on this notification
             * since we are utilizing the default Android super methods in most other cases.
             */
            @Override
            public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
                if (dontResend != null) {
                    LOG.debug(tag + "/onFormResubmission - dontResend = " + dontResend.toString(), null);
                }
                if (resend != null) {
                    LOG.debug(tag + "/onFormResubmission - resend = " + resend.toString(), null);
                }
                super.onFormResubmission(view, dontResend, resend);
            }

            /**
             * Notify the host application that a resource is being loaded.
             *
             * Override only if you wish to insert extra actions/events on this notification
             * since we are utilizing the default Android super methods in most other cases.
             */
            @Override
            public void onLoadResource(final WebView view, final String url) {
                LOG.debug(tag + "/onLoadResource - url = " + url, null);
                super.onLoadResource(view, url);
            }

            /**
             * Notify the host application that a page has finished loading.
             * This method is called only for main frame.
             * When onPageFinished() is called, the rendering picture may not be updated yet.
             *
             * Override only if you wish to insert extra actions/events on this notification
             * since we are utilizing the default Android super methods in most other cases.
             */
            @Override
            public void onPageFinished(final WebView view, final String url) {
                LOG.debug(tag + "/onPageFinished - url = " + url, null);
                super.onPageFinished(view, url);
            }

            /**
             * Notify the host application to handle a SSL client certificate request.
             *
             * Override only if you wish to insert extra actions/events on this notification
             * since we are utilizing the default Android super methods in most other cases.
             */
            @Override
            public void onReceivedClientCertRequest(final WebView view, final ClientCertRequest request) {
                // Host and port are logged only for a non-null request. The default handling still
                // runs either way.
                if (request != null) {
                    int sdkInt = CrashReporter.sdkInt;
                    LOG.debug(tag + "/onReceivedClientCertRequest - request = " + request.getHost() + ":" + request.getPort() , null);
                }
                super.onReceivedClientCertRequest(view, request);
            }

            /**
             * Report an error to the host application.
             *
             * Override only if you wish to insert extra actions/events on this notification
             * since we are utilizing the default Android super methods in most other cases.
             */
            @Override
            @TargetApi(23)
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                if (request != null) {
                    int sdkInt = CrashReporter.sdkInt;
                    LOG.debug(tag + "/onReceivedError - request = " + request.getMethod() + "; " + request.getUrl() +
                            "; " + request.getRequestHeaders(), null);
                }
                // getErrorCode and getDescription exist only from API 23. The error details are
                // skipped on older devices, while the request is still logged.
                if (error != null && CrashReporter.isMarshmallowOrLater()) {
                    LOG.debug(tag + "/onReceivedError - error = " + error.getErrorCode() + "; " + error.getDescription(), null);
                }
                super.onReceivedError(view, request, error);
            }

            /**
             * Notify the host application that an HTTP authentication request
             * has been received.
             *
             * Override only if you wish to insert extra actions/events on this notification
             * since we are utilizing the default Android super methods in most other cases.
             */
            @Override
            public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
                if (host != null) {
                    LOG.debug(tag + "/onReceivedHttpAuthRequest - host = " + host, null);
                }
                if (realm != null) {
                    LOG.debug(tag + "/onReceivedHttpAuthRequest - host = " + realm, null);
                }
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            /**
             * Notify the host application that an HTTP error has been received from the server while
             * loading a resource. HTTP errors have status codes >= 400. This callback will be called
             * for any resource (iframe, image, etc), not just for the main page. Thus, it is recommended
             * to perform minimum required work in this callback.
             *
             * Override only if you wish to insert extra actions/events on this notification
             * since we are utilizing the default Android super methods in most other cases.
             */
            @Override
            public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
                // These lines reuse the onReceivedError label. To tell them apart from load errors
                // in the logs, use the status code and reason phrase.
                int sdkInt = CrashReporter.sdkInt;
                if (request != null) {
                    LOG.debug(tag + "/onReceivedError - request = " + request.getMethod() + "; " + request.getUrl() +
                            "; " + request.getRequestHeaders(), null);
                }
                if (errorResponse != null) {
                    LOG.debug(tag + "/onReceivedError - error = " + errorResponse.getStatusCode() + "; " + errorResponse.getReasonPhrase(), null);
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            /**
             * Notify the host application that a request to automatically log in the user
             * has been received.
             *
             * Override only if you wish to insert extra actions/events on this notification
             * since we are utilizing the default Android super methods in most other cases.
             */
            @Override
            public void onReceivedLoginRequest(final WebView view, final String realm, final String account, final String args) {
                if (realm != null) {
                    LOG.debug(tag + "/onReceivedLoginRequest - realm = " + realm, null);
                }
                if (account != null) {
                    LOG.debug(tag + "/onReceivedLoginRequest - account = " + account, null);
                }
                if (args != null) {
                    LOG.debug(tag + "/onReceivedLoginRequest - args = " + args, null);
                }
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            /**
             * Notify the host application that an SSL error occurred while loading a resource.
             * The host application must call either handler.cancel() or handler.proceed().
             * Note that the decision may be retained for use in response to future SSL errors.
             * The default behavior is to cancel the load.
             *
             * Override only if you wish to insert extra actions/events on this notification
             * since we are utilizing the default Android super methods in most other cases.
             */
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                // Only logs here; whether to proceed or cancel is still decided by super.
                if (error != null) {
                    LOG.debug(tag + "/onReceivedSslError - error = " + error.toString(), null);
                }
                super.onReceivedSslError(view, handler, error);
            }

            /**
             * Notify the host application that the scale applied to the WebView has changed.
             *
             * Override only if you wish to insert extra actions/events on this notification
             * since we are utilizing the default Android super methods in most other cases.
             */
            @Override
            public void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
                LOG.debug(tag + "/onScaleChanged - oldScale = " + oldScale + "; newScale = " + newScale, null);
                super.onScaleChanged(view, oldScale, newScale);
            }

            /**
             * Notify the host application of a resource request and allow the
             * application to return the data.
             * If the return value is null, the WebView will continue to load the resource as usual.
             * Otherwise, the return response and data will be used.
             */
            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                // Only this String overload is overridden. Returning super's result keeps normal
                // loading.
                LOG.debug(tag + "/shouldInterceptRequest - url = " + url, null);
                return super.shouldInterceptRequest(view, url);
            }
        });
    }
}
