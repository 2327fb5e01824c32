/*
 * Runs bridge requests as JavaScript in the WebView and holds back commands until the first
 * initialization script finishes. accept feeds a replay relay. The init chain evaluates only the
 * first Initialize, and the command chain subscribes only after that completes, so the relay
 * replays the commands queued earlier. Each script is wrapped, evaluated on the main thread, and
 * completes on the WebView callback.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.android.ce.webview.CeWebView
import logging3.Timber as Logger

internal class JsBridgeExecutor(
    private val webView: CeWebView
) : io.reactivex.functions.Consumer<BridgeRequest> {

    /**
     * Keeps every request ever accepted, so a late subscriber still sees commands that were sent
     * before it.
     */
    private val consumerRelay: com.jakewharton.rxrelay2.ReplayRelay<BridgeRequest> =
        com.jakewharton.rxrelay2.ReplayRelay.create()

    init {
        // If no Initialize ever arrives or its evaluation fails, this never completes and no
        // command runs.
        val initExecutor = consumerRelay
            .ofType(BridgeRequest.Initialize::class.java)
            .take(1)
            .flatMapCompletable(
                ResultMapper<BridgeRequest.Initialize, io.reactivex.Completable>(
                    {
                        evaluateOnMainThread(this, it.initRequest)
                    }, 0
                )
            )

        val executor = consumerRelay
            .ofType(BridgeRequest.Command::class.java)
            .flatMapCompletable(
                ObservableMapper2<BridgeRequest.Command, io.reactivex.Completable>(
                    {
                        // A failing command is logged and turned into completion, so it does not
                        // end the command stream.
                        evaluateOnMainThread(
                            this,
                            it.command.toScript()
                        ).doOnError(FunctionConsumer(ErrorLogger)).onErrorComplete()
                    }, 0
                )
            )

        // ErrorLogger is attached to each command and to the subscription of the whole chain.
        initExecutor
            .andThen(executor.doOnError(FunctionConsumer(ErrorLogger)))
            .subscribe({}, FunctionConsumer(ErrorLogger))
    }

    override fun accept(request: BridgeRequest) {
        consumerRelay.accept(request)
    }

    // Wraps the command in a try/catch, drops invisible separator characters and escapes U+2028 as \n.
    private fun wrapCommand(jsCommand: String): String {
        // The separator cleanup runs over the wrapped text, so it also changes those characters
        // inside string literals of the command.
        return "try{$jsCommand}catch(ex){console.error(ex);};"
            .replace("[\u2029\u200b\u200c\u200d\ufeff]".toRegex(), "")
            .replace("[\u2028]".toRegex(), "\\\\n")
    }

    companion object {

        private fun evaluateOnMainThread(
            executor: JsBridgeExecutor,
            jsCommand: String
        ): io.reactivex.Completable {
            // subscribeOn the main thread makes evaluateCommand, and so evaluateJavascript, run
            // there.
            val evaluation = io.reactivex.plugins.RxJavaPlugins.onAssembly(
                io.reactivex.internal.operators.completable.CompletableCreate { emitter ->
                    evaluateCommand(executor, jsCommand, emitter)
                }
            ).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            return evaluation
        }

        @JvmStatic
        fun evaluateCommand(
            adapter: JsBridgeExecutor,
            jsCommand: String,
            emitter: io.reactivex.CompletableEmitter
        ) {
            // Exceptions thrown synchronously by evaluateJavascript fail the Completable;
            // otherwise it completes only through EvaluateJsCallback.
            try {
                adapter.webView.evaluateJavascript(
                    adapter.wrapCommand(jsCommand),
                    EvaluateJsCallback(emitter)
                )
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "evalutation called - $jsCommand")
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    private object ErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            Logger.log(6, null, e, null)
        }
    }
}
