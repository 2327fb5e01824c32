/*
 * Connects a CeWebView to the JavaScript bridge: it starts the page load when the lifecycle is
 * created, sends commands wrapped in envelopes, and exposes filtered streams of events coming back
 * from the page. Commands and observers all read ceJsBridge's command stream, subscribed on
 * javascriptScheduler. A command's Single succeeds when a VoidEvent carrying its envelope id
 * arrives. The load pipeline started in onCreate is held in disposables and disposed in onDestroy.
 */
package com.evernote.android.ce.javascript.bridge

import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.build.BuildChannel
import ce.bridge.BridgeCommandKind
import ce.bridge.CeCommandEnvelope
import ce.bridge.EventCommandKind
import com.evernote.android.ce.EditorController
import com.evernote.android.ce.downloader.CeHtmlLoader
import com.evernote.android.ce.webview.CeWebView
import com.evernote.android.collect.addDisposable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import logging3.Timber as Logger

class CeJsBridgeAdapter constructor(
        internal val ceJsBridge: CeJsBridge,
        private val javascriptScheduler: Scheduler,
        internal val downloadLatestCeResolver: CeHtmlLoader,
        internal val editorManager: EditorController,
        internal val infoProvider: TemplateWebViewParams,
        private val releaseType: BuildChannel,
        val webView: CeWebView
) : LifecycleObserver {

    /**
     * Holds the page-load subscription; once disposed, a CompositeDisposable disposes anything
     * added to it afterwards, so a later onCreate would load nothing.
     */
    private val disposables = CompositeDisposable()

    /**
     * Builds an envelope tagged with the page name, then waits for the reply that carries the
     * envelope's id.
     */
    internal fun sendCommand(command: EventCommandKind, data: String?): Single<BridgeEvent.TypedEvent.VoidEvent> {
        val commandEnvelope = CeCommandEnvelope.create(command, data, infoProvider.pageName)

        return ceJsBridge.getCommandObservable()
            .subscribeOn(javascriptScheduler)
            .doOnSubscribe(CommandRelayConsumer(this, commandEnvelope)::invoke)
            .ofType(BridgeEvent.TypedEvent.VoidEvent::class.java)
            .filter { it.code == commandEnvelope.id }
            .firstOrError()
            .doOnSuccess {
                // The check comes before the message string is built, so the string is only
                // formatted when this level is loggable.
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "Command executed :: $commandEnvelope")
                }
            }
            .doOnError(CommandErrorLogger(commandEnvelope)::invoke)
    }

    /**
     * Same flow as sendCommand, but it takes a BridgeCommandKind and an arbitrary data payload
     * instead of a String.
     */
    internal fun sendCommandWithData(command: BridgeCommandKind, data: Any?): Single<BridgeEvent.TypedEvent.VoidEvent> {
        val commandEnvelope = CeCommandEnvelope.create(command, data, infoProvider.pageName)

        return ceJsBridge.getCommandObservable()
            .subscribeOn(javascriptScheduler)
            .doOnSubscribe(CommandRelayConsumer(this, commandEnvelope)::invoke)
            .ofType(BridgeEvent.TypedEvent.VoidEvent::class.java)
            .filter { it.code == commandEnvelope.id }
            .firstOrError()
            .doOnSuccess {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "Command executed :: $commandEnvelope")
                }
            }
            .doOnError(CommandErrorLogger(commandEnvelope)::invoke)
    }

    /**
     * Passes on only CeJsEvent items from the shared stream; other event types are dropped.
     */
    fun observeTemplateEvents(): Observable<BridgeEvent.CeJsEvent> {
        return ceJsBridge.getCommandObservable()
                .ofType(BridgeEvent.CeJsEvent::class.java)
                .subscribeOn(javascriptScheduler)
    }

    fun observeBuildEvents(): Observable<BridgeEvent.CeNotificationRequest> {
        return ceJsBridge.getCommandObservable()
                .ofType(BridgeEvent.CeNotificationRequest::class.java)
                .subscribeOn(javascriptScheduler)
    }

    /**
     * Hands the action straight to ceJsBridge.setReadyCallback, which decides when it runs.
     */
    fun runOnJsThread(action: Runnable): Unit = ceJsBridge.setReadyCallback(action)

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {

        // The WebView MUST allow file URIs to be loaded
        webView.settings.apply {
            allowFileAccess = true
        }

        webView.loadData("", "text/html", null)

        if (releaseType.isInternalBuild) {
            // Enable debugging from chrome
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Resolves the URL, logs any resolver error, then moves to the main thread before the load
        // mapper runs; errors reaching subscribe are logged, not rethrown.
        addDisposable(disposables, Single.just(false)
                .flatMap(WebViewUrlResolver(this)::invoke)
                .doOnError(ErrorLogFunction::invoke)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(WebViewLoadMapper(this)::invoke)
                .subscribe({ }, ErrorLogFunction::invoke))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() = disposables.dispose()
}
