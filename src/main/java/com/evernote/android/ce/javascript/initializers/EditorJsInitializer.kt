/*
 * Builds the editor's initialization script as a lazy RxJava Single. The callable asks
 * CEInitHelper for the script from the setup data only when subscribed. A failure is logged, then
 * still passed on to the subscriber.
 */
package com.evernote.android.ce.javascript.initializers

import android.content.Context
import io.reactivex.Single
import io.reactivex.Scheduler
import io.reactivex.internal.operators.single.SingleFromCallable
import initializer.Initializer
import logging3.Timber as b_2
import java.util.concurrent.Callable

class EditorJsInitializer(
    private val context: Context,
    private val setupData: TalroLinSetup,
    private val javascriptScheduler: Scheduler
) : Initializer {

    override fun generateInitializer(): Single<String> {
        // onAssembly lets any installed RxJavaPlugins hook wrap the Single.
        val single: Single<String> = io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleFromCallable(Callable {
            CEInitHelper.getCEInitScript(setupData)
        }))
        // subscribeOn makes the callable run on the JavaScript scheduler, not the caller's thread.
        return single.doOnError { error ->
            // Log the failure at ERROR priority (6)
            b_2.logWithoutTag(6, null, error, null)
        }.subscribeOn(javascriptScheduler)
    }
}
