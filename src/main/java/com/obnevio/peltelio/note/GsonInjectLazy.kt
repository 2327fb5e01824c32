/*
 * Supplier that, on every call, resolves a Gson instance from the Koin container reached through
 * the given component callbacks, using the stored qualifier and parameters.
 */
package com.obnevio.peltelio.note

import android.content.ComponentCallbacks
import com.google.gson.Gson
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class GsonInjectLazy(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> Gson {
    override fun invoke(): Gson = callbacks.getKoin().get(Gson::class, qualifier, parameters)
}
