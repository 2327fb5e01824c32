package com.evernote.android.ce.javascript.initializers

import android.content.Context
import fs.a0_2
import fs.z_2
import io.reactivex.internal.operators.single.s_2
import initializer.Initializer
import logging3.b_2
import java.util.concurrent.Callable

class EditorJsInitializer(
    private val context: Context,
    private val setupData: TalroLinSetup,
    private val javascriptScheduler: z_2
) : Initializer {

    override fun generateInitializer(): a0_2<String> {
        // The script is built inside a Callable, so getCEInitScript runs only when call() is
        // invoked, not here.
        val single: a0_2<String> = ps.a_2.k(s_2(Callable {
            CEInitHelper.getCEInitScript(setupData)
        }))
        return single.h { error ->
            // Log the failure at ERROR priority (6)
            b_2.b(6, null, error, null)
        }.C(javascriptScheduler)
    }
}
