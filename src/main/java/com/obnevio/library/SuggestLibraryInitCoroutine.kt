/*
 * Suspending callback that ignores its scope and view and only invalidates the materials held by
 * the fragment's view model.
 */
package com.obnevio.library

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal class SuggestLibraryInitCoroutine(
    private val fragment: SuggestLibraryFragment
) : suspend (CoroutineScope, View?) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        fragment.viewModel.invalidateMaterials()
    }
}
