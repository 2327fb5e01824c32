/*
 * Function object that asks Koin, each time it is invoked, for the AiAssistantViewModel shared
 * with the fragment's host activity, passing along the stored qualifier and parameters.
 */
package com.obnevio.peltelio.note

import androidx.fragment.app.Fragment
import com.obnevio.peltelio.ai.viewmodel.AiAssistantViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class AiAssistantViewModelLazy(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> AiAssistantViewModel {
    /**
     * Because the view model is shared, fragments of the same activity that call this receive one
     * instance.
     */
    override fun invoke(): AiAssistantViewModel =
        fragment.getSharedViewModel(qualifier, AiAssistantViewModel::class, parameters)
}
