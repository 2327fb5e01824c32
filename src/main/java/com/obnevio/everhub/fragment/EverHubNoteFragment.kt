/*
 * Notebook's note list, from which one note is picked for publishing. onViewCreated observes the
 * activity-scoped notebook view model's notes and errorMessage, then loadNotes resets the screen
 * to a loading state and asks for the notebook's notes. Each notes emission makes bindNotes build
 * a fresh adapter. Publishing takes the adapter's selected guid, starts the publish screen and
 * finishes this activity. The error status "FETCH_STATUS_ERROR" also finishes it after a toast.
 */
package com.obnevio.everhub.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.everhub.EverHubNotePublishActivity
import com.obnevio.everhub.adapter.EverHubNoteAdapter
import com.obnevio.everhub.bean.EverHubNote
import com.obnevio.everhub.viewmodel.EverHubNotebookViewModel
import kotlinx.android.synthetic.main.fragment_everhub_note.*

class EverHubNoteFragment : BaseFragment() {
    // Shared with the host activity, so its LiveData outlives this fragment's view.
    private val notebookViewModel by activityViewModels<EverHubNotebookViewModel>()

    // Null until the first notes emission; a publish click before then shows the select-note
    // toast.
    private var noteAdapter: EverHubNoteAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_everhub_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backIv.setOnClickListener {
            finishActivity()
        }
        // The cancel button does not leave; it only flags the view model as refreshing.
        cancelTv.setOnClickListener {
            onNewNoteClick(it)
        }
        publishTv.setOnClickListener {
            onPublishNoteClick(it)
        }
        loadingProgressBar.visibility = View.VISIBLE
        // Both observers use viewLifecycleOwner, so they stop with the view.
        notebookViewModel.notes.observe(viewLifecycleOwner, ::bindNotes)
        notebookViewModel.errorMessage.observe(viewLifecycleOwner, ::onFetchStatus)

        // A missing notebookGuid is passed on as null.
        loadNotes(arguments?.getString("notebookGuid"))
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    fun loadNotes(notebookGuid: String?) {
        publishTv.visibility = View.GONE
        emptyDescTv.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the list's space in the layout while loading.
        contentRv.visibility = View.INVISIBLE
        loadingProgressBar.visibility = View.VISIBLE
        notebookViewModel.loadNotes(notebookGuid)
    }

    private fun onFetchStatus(status: String) {
        // Only this exact string acts; any other status is ignored.
        if (status == "FETCH_STATUS_ERROR") {
            ToastUtils.show(getString(R.string.ever_hub_loading_error), Toast.LENGTH_LONG)
            finishActivity()
        }
    }

    internal fun bindNotes(notes: List<EverHubNote>) {
        loadingProgressBar.visibility = View.GONE
        if (notes.isEmpty()) {
            emptyDescTv.visibility = View.VISIBLE
        } else {
            emptyDescTv.visibility = View.GONE
        }
        // A new adapter per emission replaces the old one along with its selectedGuid.
        noteAdapter = EverHubNoteAdapter(requireContext(), notes, PublishVisibilityAction(this))

        contentRv.layoutManager = LinearLayoutManager(requireContext())

        contentRv.adapter = noteAdapter
        contentRv.visibility = View.VISIBLE
    }

    private fun onNewNoteClick(rootView: View) {
        // postValue allows calls from any thread; observers receive the value later on the main
        // thread.
        notebookViewModel.refreshing.postValue(true)
    }

    private fun onPublishNoteClick(rootView: View) {
        val noteGuid = noteAdapter?.selectedGuid
        // Both null and empty guids count as no selection.
        if (noteGuid.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.ever_hub_select_note_tips), Toast.LENGTH_LONG)
            return
        } else {
            EverHubNotePublishActivity.start(requireContext(), noteGuid, false)
            // Finishing here means back navigation from the publish screen does not return to this
            // list.
            requireActivity().finish()
        }
    }

    companion object {
        /** The publish button's click, as the view's own listener does. */
        @JvmStatic
        fun onPublishNoteClick(fragment: EverHubNoteFragment, view: View) = fragment.onPublishNoteClick(view)

        /** The new-note click, as cancelTv's own listener does. */
        @JvmStatic
        fun onNewNoteClick(fragment: EverHubNoteFragment, view: View) = fragment.onNewNoteClick(view)

        const val DEFAULT_CODE = 0

        /** A fetch status, as the errorMessage observer handles it (null is ignored). */
        @JvmStatic
        fun handleFetchStatus(fragment: EverHubNoteFragment, status: String?) {
            // A null status is dropped before reaching onFetchStatus.
            status?.let { fragment.onFetchStatus(it) }
        }
    }
}
