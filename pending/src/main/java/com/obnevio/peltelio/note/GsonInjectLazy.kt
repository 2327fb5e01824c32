package com.obnevio.peltelio.note

import android.content.ComponentCallbacks
import com.google.gson.k_2
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import app.query.Qualifier

class GsonInjectLazy(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> k_2 {
    /**
     * Each call asks Koin again. A null qualifier selects the unqualified definition.
     */
    override fun invoke(): k_2 = callbacks.getKoin().get(k_2::class, qualifier, parameters)
}
