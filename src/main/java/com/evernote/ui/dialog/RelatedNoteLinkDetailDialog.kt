/*
 * Shows a bottom sheet about a linked note, and its content depends on where the link was opened
 * from. onCreateView extracts a note id from noteHref and, for each GraphLinkSource, fills child
 * containers with an introduction, an AI recommendation or a two-note relation fragment. onStart
 * rounds the sheet's corners and, for graph-node clicks only, sizes the sheet, collapses it to a
 * peek height and tracks its expansion. Every dismissal, whether from the cancel icon, the
 * introduction fragment's action or hiding the sheet, goes through onDismiss, which calls
 * linkCallback.
 */
package com.evernote.ui.dialog

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.obnevio.jalnolix.track.GraphTracker
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.util.AccountUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.jalnolix.ui.AiRecommendNoteFragment
import com.obnevio.jalnolix.ui.GraphActionCallback
import com.obnevio.jalnolix.ui.GraphNodeFragment
import com.obnevio.jalnolix.ui.LinkNoteIntroductionFragment
import com.obnevio.jalnolix.ui.RelationDoubleNoteFragment

import app.helper.CommonUtils

/**
 * All state comes from constructor parameters rather than an arguments bundle. The tracking in
 * onStart depends on the tag the sheet is shown with.
 */
class RelatedNoteLinkDetailDialog internal constructor(
    private val bidiLink: ShowAddBiDiLink?,
    private val noteHref: String,
    private val noteLinkFromType: GraphLinkSource,
    private val noteType: Int,
    private val linkCallback: GraphActionCallback?
) : BottomSheetDialogFragment(), View.OnClickListener {

    companion object {
        /**
         * Always passes a null bidiLink, so a sheet built here hands RelationDoubleNoteFragment no
         * link data in the dotted-line case.
         */
        @JvmStatic
        fun newInstance(
            noteHref: String,
            noteLinkFromType: GraphLinkSource,
            noteType: Int,
            linkCallback: GraphActionCallback?
        ): RelatedNoteLinkDetailDialog {
            return RelatedNoteLinkDetailDialog(null, noteHref, noteLinkFromType, noteType, linkCallback)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val contentView = View.inflate(context, R.layout.dialog_relate_note_detail, null)
        // normalizeScheme lowercases the scheme, so an href with an upper-case scheme is
        // normalized before the guid is extracted.
        val noteUri = Uri.parse(noteHref)
        val noteId = EvernoteLinks.getNoteGuid(noteUri.normalizeScheme()).toString()
        // Each case decides which containers get a fragment, and a container left unfilled shows
        // nothing. The controller handle is visible only for GRAPH_CICKL_NODE, the one case that
        // onStart sizes and collapses.
        when (noteLinkFromType) {
            GraphLinkSource.GRAPH_CICKL_NODE -> {
                childFragmentManager.beginTransaction()
                    .replace(R.id.container_link_note_intro, createLinkNoteIntroFragment(noteId))
                    .commit()
                // Passes the dialog's own tag as fragment_tag, the same tag that onStart compares
                // against fragment class names.
                childFragmentManager.beginTransaction().replace(R.id.container_ai_rec_note, AiRecommendNoteFragment().apply {
                        arguments = Bundle().apply {
                            putString("note_id", noteId)
                            putInt("note_type", noteType)
                            putString("fragment_tag", this@RelatedNoteLinkDetailDialog.tag)
                        }
                        listener = RelatedNoteLinkDismissCallbackA(this@RelatedNoteLinkDetailDialog)
                    }
                ).commit()
                (contentView.findViewById<ImageView>(R.id.bottom_sheet_controller))?.visibility = View.VISIBLE
            }
            GraphLinkSource.NOTE_CLICK_LINK -> {
                (contentView.findViewById<ImageView>(R.id.bottom_sheet_controller))?.visibility = View.GONE
                childFragmentManager.beginTransaction()
                    .replace(R.id.container_link_note_intro, createLinkNoteIntroFragment(noteId))
                    .commit()
            }
            GraphLinkSource.GRAPH_CLICK_DOTTED_LINE -> {
                (contentView.findViewById<ImageView>(R.id.bottom_sheet_controller))?.visibility = View.GONE
                // This is the only case that uses container_relation_note and bidiLink.
                childFragmentManager.beginTransaction().replace(
                    R.id.container_relation_note,
                    RelationDoubleNoteFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable("bidi_data", bidiLink)
                        }
                        listener = RelatedNoteLinkDismissCallbackB(this@RelatedNoteLinkDetailDialog)
                    }
                ).commit()
            }
            GraphLinkSource.NOTE_LINKED_GRAPH_CICKL_NODE -> {
                childFragmentManager.beginTransaction()
                    .replace(R.id.container_link_note_intro, createLinkNoteIntroFragment(noteId))
                    .commit()
                contentView.findViewById<ImageView>(R.id.bottom_sheet_controller)?.visibility = View.GONE
            }
            else -> {}
        }
        contentView.findViewById<ImageView>(R.id.dialog_cancel)?.setOnClickListener(this)
        return contentView
    }

    /**
     * Shared by three cases. The intro fragment's action closes the sheet with
     * dismissAllowingStateLoss, which does not throw if the host's state is already saved, and
     * that dismissal still reaches onDismiss and linkCallback.
     */
    private fun createLinkNoteIntroFragment(noteId: String): LinkNoteIntroductionFragment {
        val linkNoteIntroFragment = LinkNoteIntroductionFragment()
        linkNoteIntroFragment.arguments = Bundle().apply {
            putString("note_href", noteHref)
            putString("note_id", noteId)
            putString("fragment_tag", tag)
            putInt("note_type", noteType)
            putSerializable("link_from_type", noteLinkFromType)
        }
        linkNoteIntroFragment.listener = (object : GraphActionCallback {
            override fun onAction() {
                this@RelatedNoteLinkDetailDialog.dismissAllowingStateLoss()
            }
        })
        return linkNoteIntroFragment
    }

    /**
     * Only the cancel icon is registered with this listener. A close is tracked only when the
     * sheet was opened from a note link.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.dialog_cancel -> {
                if (noteLinkFromType == GraphLinkSource.NOTE_CLICK_LINK) {
                    GraphTracker.trackNoteLink("linked_note_card", "close", AccountUtils.accountManager().currentAccount().info().userId().toString())
                }
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs for every way the sheet closes, including back press and touches outside, so
     * linkCallback fires on each dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        linkCallback?.onAction()
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        val bottomSheet = dialog!!.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // design_bottom_sheet is the Material container that holds the sheet content, so the
        // rounded background goes on it rather than on contentView.
        bottomSheet.setBackgroundResource(R.drawable.share_bg_round_corner)
        // Only graph-node clicks get a fixed height and peek: screen height minus 40 dp, with a
        // 260 dp peek. For example, if dpToPx gives 110 for 40 dp on a 2000-pixel screen, the
        // sheet is 1890 pixels tall and opens collapsed at the peek height.
        if (noteLinkFromType == GraphLinkSource.GRAPH_CICKL_NODE) {
            val sheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheet.layoutParams.height = resources.displayMetrics.heightPixels - CommonUtils.dpToPx(context!!, 40f)
            sheetBehavior.peekHeight = CommonUtils.dpToPx(context!!, 260f)
            // Set on every onStart, so returning to the dialog collapses a sheet that was left
            // expanded.
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED;

            // setBottomSheetCallback replaces the previous callback, so repeated onStart calls do
            // not stack callbacks.
            sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when(newState) {
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            // Expansion is tracked by the dialog's tag. A GraphNodeFragment tag
                            // tracks through trackGraph for noteType 1 and trackBidi for noteType
                            // 2, and tracks nothing for other values. A
                            // LinkNoteIntroductionFragment tag tracks the note-link list.
                            when(tag) {
                                GraphNodeFragment::class.simpleName -> {
                                    when(noteType) {
                                        1 -> {
                                            GraphTracker.trackGraph("graph_view", "show_notelist", AccountUtils.accountManager().currentAccount().info().userId().toString())
                                        }
                                        2 -> {
                                            GraphTracker.trackBidi("graph_view", "show_notelist", AccountUtils.accountManager().currentAccount().info().userId().toString())
                                        }

                                    }
                                }
                                LinkNoteIntroductionFragment::class.simpleName -> {
                                    GraphTracker.trackNoteLink("notelink_list", "show_more_linked_note", AccountUtils.accountManager().currentAccount().info().userId().toString())
                                }
                            }
                        }
                        // Dragging the sheet away hides it, and dismiss then runs onDismiss and
                        // linkCallback.
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            dismiss()
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }
            })
        }
    }
}
