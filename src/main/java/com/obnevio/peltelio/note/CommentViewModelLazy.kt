/*
 * Function object that asks Koin, on every call, for the CommentViewModel shared with the
 * fragment's host activity, passing the stored qualifier and parameters.
 */
package com.obnevio.peltelio.note

import androidx.fragment.app.Fragment
import com.obnevio.peltelio.comment.viewmodel.CommentViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CommentViewModelLazy(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> CommentViewModel {
    /**
     * Because the view model is activity-scoped, fragments of the same activity that call this get
     * one instance.
     */
    override fun invoke(): CommentViewModel =
        fragment.getSharedViewModel(qualifier, CommentViewModel::class, parameters)
}
