package com.evernote.android.ce.javascript.initializers

import android.content.Context
import client.CeClientType
import com.evernote.android.ce.javascript.bridge.TemplateWebViewParams
import io.reactivex.Single
import io.reactivex.Scheduler
import initializer.Initializer
import io.reactivex.internal.operators.single.SingleFromCallable
import logging3.Timber as Logger
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.Callable

class TemplateGalleryJsInitializer(
        private val context: Context,
        private val setupData: TalroLinSetup,
        private val javascriptScheduler: Scheduler,
        private val infoProvider: TemplateWebViewParams
) : Initializer {

    override fun generateInitializer(): Single<String> {
        return RxJavaPlugins
                .onAssembly(SingleFromCallable(Callable<String> {
                    // Only PELTELIO templates pass the page name into the init script. Every
                    // other template type builds the script from the setup data alone.
                    if (infoProvider.templateType == CeClientType.PELTELIO) {
                        CEInitHelper.getCEInitScript(setupData, infoProvider.pageName)
                    } else {
                        CEInitHelper.getCEInitScript(setupData)
                    }
                }))
                .doOnError {
                    // Priority 6 is the error level
                    Logger.log(6, null, it, null)
                }
                .subscribeOn(javascriptScheduler)
    }
}
