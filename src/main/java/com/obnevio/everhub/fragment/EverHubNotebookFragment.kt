/*
 * Lists notebooks from the activity-scoped EverHubNotebookViewModel. The progress bar is shown
 * when the view is created and hidden on each notebooks emission. Every emission is passed to a
 * new NotebookListObserver built with this fragment.
 */
package com.obnevio.everhub.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.evernote.ui.SwitchClickListener
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.everhub.viewmodel.EverHubNotebookViewModel
import kotlinx.android.synthetic.main.fragment_everhub_notebook.*

class EverHubNotebookFragment : BaseFragment() {

    // Internal, so other classes in this module can read the same activity-scoped instance.
    internal val viewModel: EverHubNotebookViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_everhub_notebook, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cancelTv.setOnClickListener(SwitchClickListener(this, 3))
        loadingProgressBar.isVisible = true
        // Bound to viewLifecycleOwner, so delivery stops with the view. LiveData replays its
        // latest value, so a recreated view hides the spinner at once if notebooks already
        // arrived.
        viewModel.notebooks.observe(viewLifecycleOwner) {
            loadingProgressBar.isVisible = false
            NotebookListObserver(this, 0).onChanged(it)
        }
    }

    companion object {
        const val defaultFlag: Int = 0x00000000
    }
}
