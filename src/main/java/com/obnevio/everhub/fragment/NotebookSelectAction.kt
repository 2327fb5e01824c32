/*
 * Posts the given notebook to the view model's selectedNotebook; postValue lets this run from any
 * thread.
 */
package com.obnevio.everhub.fragment

import com.obnevio.everhub.bean.EverHubNotebook

internal class NotebookSelectAction(private val fragment: EverHubNotebookFragment) : (EverHubNotebook) -> Unit {
    override fun invoke(p1: EverHubNotebook) {
        fragment.viewModel.selectedNotebook.postValue(p1)
    }
}
