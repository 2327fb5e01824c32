/*
 * Upload-progress dialog for material files. It gets TalkAiMaterialViewModel scoped to the
 * activity and passes the success flag of each emitted sync state to showResult, which closes the
 * dialog or shows the upload-failed text.
 */
package com.obnevio.ai.talk.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.obnevio.R
import com.obnevio.ai.talk.vm.TalkAiMaterialViewModel

class InnerMaterialDialog : InnerDialog() {

    private var viewModel: TalkAiMaterialViewModel? = null

    override fun startSync() {
        viewModel?.cancelSync()
    }

    override fun getLoadingTextRes(): Int {
        return R.string.talkai_file_uploading
    }

    override fun getErrorTextRes(): Int {
        return R.string.talkai_file_upload_failed
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the activity returns the same view model instance that other users of this
        // activity hold.
        viewModel = requireActivity().run {
            ViewModelProvider(this).get(TalkAiMaterialViewModel::class.java)
        }

        // Observing with viewLifecycleOwner stops delivery once this dialog's view is destroyed.
        viewModel?.syncStateLiveData?.observe(viewLifecycleOwner) {
            showResult(it.success)
        }
    }

}
