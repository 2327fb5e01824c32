/*
 * A factory that resolves LibraryViewModel through Koin's getSharedViewModel, which scopes it to
 * the fragment's host activity, so fragments of that activity share one instance.
 */
package com.obnevio.library

import androidx.fragment.app.Fragment
import com.obnevio.library.viewmodel.LibraryViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class LibraryViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> LibraryViewModel {
    override fun invoke(): LibraryViewModel {
        // A null qualifier and null parameters select the unqualified definition with no
        // parameters.
        return fragment.getSharedViewModel(qualifier, LibraryViewModel::class, parameters)
    }
}
