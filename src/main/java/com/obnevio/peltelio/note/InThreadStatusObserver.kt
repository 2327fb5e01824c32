package com.obnevio.peltelio.note

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.obnevio.peltelio.comment.viewmodel.CommentViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class InThreadStatusObserver(
    private val fragment: PelteLioFragment,
    private val model: CommentViewModel
) : Observer<Boolean> {
    private var job: Job? = null

    /**
     * Each change starts its own coroutine, cancelled with the fragment lifecycle, and cancels the
     * previous change's coroutine so only the latest state is applied.
     */
    override fun onChanged(visible: Boolean) {
        job?.cancel()
        job = fragment.lifecycleScope.launch {
            InThreadStatusContinuation(fragment, visible, model).execute()
        }
    }
}
