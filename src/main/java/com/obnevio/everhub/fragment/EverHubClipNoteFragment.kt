/*
 * Lists the user's clipped notes and publishes the one picked. onViewCreated wires the buttons,
 * shows the spinner and observes two streams from an activity-scoped view model: clipNotes fills
 * the list, and errorMessage closes the activity on a fetch error. Publishing reads the selected
 * guid from the current adapter and passes it to a second activity-scoped view model along with a
 * PublishResultHandler for this fragment.
 */
package com.obnevio.everhub.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.everhub.adapter.EverHubNoteAdapter
import com.obnevio.everhub.bean.EverHubNote
import com.obnevio.everhub.viewmodel.EverHubNotePublishViewModel
import com.obnevio.everhub.viewmodel.EverHubNotebookViewModel
import kotlinx.android.synthetic.main.fragment_everhub_clip_note.*

/**
  剪藏的笔记列表界面
 */
class EverHubClipNoteFragment : BaseFragment() {

    // activityViewModels gives the instance owned by the host activity, so its state is shared
    // with anything else in that activity that requests the same type.
    private val viewModel by activityViewModels<EverHubNotebookViewModel>()
    private val publishViewModel by activityViewModels<EverHubNotePublishViewModel>()
    // Stays null until clipNotes first emits, so an early publish click finds no guid and shows
    // the selection tip.
    private var adapter: EverHubNoteAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_everhub_clip_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cancelTv.setOnClickListener { finishActivity() }
        publishTv.setOnClickListener { onPublishClicked() }
        // Stays visible until the first clipNotes emission reaches onNotesLoaded.
        loadingProgressBar.isVisible = true
        viewModel.clipNotes.observe(viewLifecycleOwner, Observer(this::onNotesLoaded))
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer(this::onFetchStatusChanged))
    }

    private fun onNotesLoaded(notes: List<EverHubNote>) {
        loadingProgressBar.isVisible = false
        if (notes.isEmpty()) {
            emptyDescTv.isVisible = true
            // isInvisible hides descTv but keeps its layout space, while emptyDescTv is toggled
            // with isVisible and collapses.
            descTv.isInvisible = true
        } else {
            emptyDescTv.isVisible = false
            descTv.isVisible = true
        }

        // Each emission builds a new adapter, dropping any earlier selection; its first-selection callback
        // enables publishing.
        adapter = EverHubNoteAdapter(requireContext(), notes) { isVisible ->
            publishTv.isEnabled = true
        }
        contentRv.layoutManager = LinearLayoutManager(requireContext())
        contentRv.adapter = adapter
    }

    private fun onFetchStatusChanged(status: String) {
        // Only "FETCH_STATUS_ERROR" has an effect, and every other status is ignored.
        when (status) {
            "FETCH_STATUS_ERROR" -> {
                ToastUtils.show(getString(R.string.ever_hub_loading_error), 1)
                finishActivity()
            }
        }
    }

    /**
     * 主动点击了发布按钮
     */
    private fun onPublishClicked() {
        val guid = adapter?.selectedGuid
        // This check catches both a missing adapter and no selection, and it smart-casts guid to a
        // non-null String for the publish call.
        if (guid.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.ever_hub_select_note_tips), 1)
            return
        }
        loadingLt.isVisible = true
        publishViewModel.publishClipNote(guid, PublishResultHandler(this))
    }

    // Both functions forward to the private handlers, and the view argument is not used.
    companion object {
        /** The publish button's click, as the fragment's own listener handles it. */
        @JvmStatic
        fun onPublishClicked(fragment: EverHubClipNoteFragment, view: View) = fragment.onPublishClicked()

        /** The fetch status observer, as the fragment's own errorMessage observer handles it. */
        @JvmStatic
        fun onClipMessageChanged(fragment: EverHubClipNoteFragment, status: String) = fragment.onFetchStatusChanged(status)
    }
}
