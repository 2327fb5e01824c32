package com.obnevio.peltelio.note

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.obnevio.peltelio.comment.viewmodel.CommentViewModel
import kotlinx.coroutines.launch

internal class InThreadStatusObserver(
    private val fragment: PelteLioFragment,
    private val model: CommentViewModel
) : Observer<Boolean> {
    /**
     * Each change starts its own coroutine, cancelled with the fragment lifecycle, so a hide can
     * finish during a show's delay.
     */
    override fun onChanged(visible: Boolean) {
        fragment.lifecycleScope.launch {
            InThreadStatusContinuation(fragment, visible, model).execute()
        }
    }
}
