package com.evernote.android.ce.javascript.initializers

import android.content.Context
import client.CeClientType
import com.evernote.android.ce.javascript.bridge.TemplateWebViewParams
import fs.a0_2
import fs.z_2
import initializer.Initializer
import io.reactivex.internal.operators.single.s_2
import logging.Logger
import ps.a_2
import java.util.concurrent.Callable

class TemplateGalleryJsInitializer(
        private val context: Context,
        private val setupData: TalroLinSetup,
        private val javascriptScheduler: z_2,
        private val infoProvider: TemplateWebViewParams
) : Initializer {

    override fun generateInitializer(): a0_2<String> {
        return a_2
                .k(s_2(Callable<String> {
                    // Only PELTELIO templates pass the page name into the init script. Every
                    // other template type builds the script from the setup data alone.
                    if (infoProvider.getTemplateType() == CeClientType.PELTELIO) {
                        CEInitHelper.getCEInitScript(setupData, infoProvider.getPageName())
                    } else {
                        CEInitHelper.getCEInitScript(setupData)
                    }
                }))
                .h {
                    // Priority 6 is the error level
                    Logger.log(6, null, it, null)
                }
                .C(javascriptScheduler)
    }
}
