/*
 * Edit form for a note about to be published, filled from the activity-scoped publish view model.
 * onViewCreated reads the note guid and syncNote flag from the arguments, shows the spinner, and
 * asks the view model either to retry a sync publish or to load the note. Each summaryData
 * emission goes to bindSummary, which fills the title, rebuilds the cover grid and shows or hides
 * the template option. The publish button checks the title, collects the selected cover and
 * template flag, and hands them to publishNote. Picking another cover goes out through
 * coverListLauncher and comes back in onCoverResult.
 */
package com.obnevio.everhub.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.DialogClickHandler
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.everhub.EverHubCoverListActivity
import com.obnevio.everhub.adapter.EverHubNoteCoverListAdapter
import com.obnevio.everhub.bean.EverHubNoteSummary
import com.obnevio.everhub.viewmodel.EverHubNotePublishViewModel
import kotlinx.android.synthetic.main.fragment_everhub_note_edit.*
import app.sync.SyncUtils
import app.helper.CommonUtils

class EverHubNoteEditFragment : BaseFragment() {
    /**
     * Scoped to the host activity, so other fragments of that activity see the same instance and
     * its LiveData.
     */
    private val publishViewModel by activityViewModels<EverHubNotePublishViewModel>()

    /**
     * Stays null until the first bindSummary, so a publish before then sends a null cover.
     */
    private var coverAdapter: EverHubNoteCoverListAdapter? = null

    /**
     * Assigned in onViewCreated; openCoverList and onPublishClick read it, and reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var noteGuid: String

    /**
     * Registered in a property initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED.
     */
    private val coverListLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onCoverResult(it)
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_everhub_note_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing bundle and a missing key both yield an empty guid.
        val noteGuid = arguments?.getString("noteGuid", "") ?: ""
        val syncNote = arguments?.getBoolean("syncNote", false) ?: false
        this.noteGuid = noteGuid
        previewTv.setOnClickListener {
            KeyboardUtils.hideKeyboard(requireActivity())
            publishViewModel.setLoading(true)
        }
        backIv.setOnClickListener {
            // Back and cancel share the same confirmation, so neither leaves without the dialog.
            showExitConfirmDialog()
        }
        cancelTv.setOnClickListener {
            showExitConfirmDialog()
        }
        publishTv.setOnClickListener {
            onPublishClick(it)
        }

        // Bound to viewLifecycleOwner, so the observer goes away with the view; every emission
        // rebuilds the form.
        publishViewModel.summaryData.observe(viewLifecycleOwner, ::bindSummary)

        // The spinner stays up until bindSummary hides it.
        loadingLt.visibility = View.VISIBLE
        if (syncNote) {
            publishViewModel.retryPublishOnSync(requireActivity(), noteGuid)
        } else {
            publishViewModel.loadNote(requireActivity(), noteGuid)
        }

        titleEt.setOnEditorActionListener(TitleEditorActionListener(this))
        trackEvent("show_noteinfo")
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    fun showExitConfirmDialog() {
        // The confirm label sits on the negative button, handled by DialogClickHandler with code
        // 1, and the cancel label sits on the positive button.
        ENAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.ever_hub_preview_exit_tips))
            .setNegativeButton(R.string.confirm, DialogClickHandler(this, 1))
            .setPositiveButton(R.string.cancel, EverHubDismissClickListener.INSTANCE)
            .create()
            .show()
    }

    internal fun onPublishClick(rootView: View) {
        val currentTitle = titleEt.text.toString()
        // Only a zero-length title is rejected; a title of three spaces has length 3 and passes.
        if (currentTitle.isEmpty()) {
            ToastUtils.show(getString(R.string.ever_hub_publish_title_empty_tips), Toast.LENGTH_LONG)
            return
        }

        val selectedUri = coverAdapter?.getSelectedItem()
        // A hidden checkbox counts as false even if it is checked.
        val templateLink = templateLinkCb.isVisible && templateLinkCb.isChecked
        loadingLt.visibility = View.VISIBLE
        trackEvent("click_publish")
        publishViewModel.publishNote(
            requireContext(),
            noteGuid, currentTitle, selectedUri, templateLink, PublishResultHandler2(this)
        )
    }

    internal fun onCoverResult(result: ActivityResult) {
        // With no data Intent the result is ignored, whatever its result code.
        val data = result.data ?: return
        if (result.resultCode == Activity.RESULT_OK) {
            val newUri = data.getParcelableExtra<Uri>("currentUri")
            val newIndex = data.getIntExtra("currentIndex", 0)
            // Only currentUri is applied; if it is absent the grid is left unchanged.
            newUri?.also {
                coverAdapter?.replaceSelectedCover(it)
            }
        }
    }

    private fun bindSummary(summary: EverHubNoteSummary) {
        loadingLt.visibility = View.GONE
        titleEt.setText(summary.title)
        // The cover choice is made in order: a non-empty snapshot URL wins, then no URIs hides the
        // grid, then only the first URI is used. Example: snapshot "" and uris [a, b] give covers
        // [a].
        val snapshot = summary.previewBlogNoteReply?.snapshotUrl
        val covers = mutableListOf<Any>()
        if (!snapshot.isNullOrEmpty()) {
            covers.add(snapshot)
        } else if (summary.uris.isNullOrEmpty()) {
            coverRv.visibility = View.GONE
            coverDescTv.text = getString(R.string.ever_hub_cover_images_empty)
        } else {
            summary.uris?.firstOrNull()?.also {
                covers.add(it)
            }
            coverRv.visibility = View.VISIBLE
        }
        // Two columns per row.
        coverRv.layoutManager = GridLayoutManager(requireContext(), 2)
        coverAdapter = EverHubNoteCoverListAdapter(requireContext(), covers,
            showAddItem = true, selectedIndex = 0) {
                    openCoverList()
            }
        val spacing = CommonUtils.dpToPx(requireContext(), 10f)
        // bindSummary can run many times, and each added decoration would widen the spacing again,
        // so one is added only once.
        if (coverRv.itemDecorationCount == 0) {
            coverRv.addItemDecoration(
                EverHubNoteCoverListAdapter.GridSpacingItemDecoration(
                    spacing,
                    spacing
                )
            )
        }
        coverRv.adapter = coverAdapter

        // All three tests must hold; templateId 5 with state "DRAFT" hides the template option.
        if (summary.templateId != null && summary.templateId != 0 && summary.templateState == "PRODUCTION") {
            templateDescTv.isVisible = true
            templateLinkCb.isVisible = true
            templateDescTv.text =
                getString(R.string.ever_hub_template_desc, summary.templateTitle)
        } else {
            templateDescTv.isVisible = false
            templateLinkCb.isVisible = false
        }
    }

    internal fun openCoverList() {
        val intent = Intent(requireContext(), EverHubCoverListActivity::class.java)
            .putExtra("noteGuid", noteGuid)
            .putExtra("defaultIndex", 0)
        coverListLauncher.launch(intent)
    }

    /**
     * Every event is sent under category "discover" and action "edit", with the user id stored
     * under the key "userid".
     */
    private fun trackEvent(name: String) {
        val params = HashMap<String, String>()
        SyncUtils.putUserId(params, "userid")
        Tracker.trackEvent("discover", "edit", name, null, params)
    }

    companion object {
        /** The publish click, as the publish button's own listener does. */
        @JvmStatic
        fun onPublishClick(fragment: EverHubNoteEditFragment, view: View) = fragment.onPublishClick(view)

        const val DEFAULT_CODE = 0

        /** The summary observer (DispatchObserver selector 0): shows the note's summary in the form. */
        @JvmStatic
        fun bindSummary(fragment: EverHubNoteEditFragment, summary: EverHubNoteSummary) = fragment.bindSummary(summary)
    }
}
