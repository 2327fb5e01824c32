/*
 * Shows a bottom sheet that lists graph nodes by note title, or an empty message when there are
 * none. onCreateDialog builds the content and records a show event. onStart then sizes the sheet,
 * sets its peek height from the node count and opens it collapsed. ListDialogAdapter binds one
 * title per node. A tap gets the dialog's host fragment manager, passes the note lock check, opens
 * the note and dismisses the sheet, and each step is tracked with the current user's id.
 */
package com.evernote.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.jalnolix.track.GraphTracker
import com.evernote.task.util.TaskNoteUtil
import com.evernote.util.AccountUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.jalnolix.bean.GraphNode
import app.helper.CommonUtils

/**
 * Bottom sheet listing linked notes. It keeps the host's fragment manager so that a tapped note
 * can be opened through it. The no-arg constructor is used by the framework when it recreates the
 * sheet.
 */
class RelationNoteListDialog(
    private var graphNodes: List<GraphNode>,
    private val supportFragmentManager: FragmentManager?,
) :
    BottomSheetDialogFragment() {

    constructor() : this(emptyList(), null)

    /**
     * Node count above which the collapsed sheet peeks at 270dp instead of 300dp, as applied in
     * onStart.
     */
    private val maxCollapsedCount = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated sheet has lost its notes and the host's manager, so it is closed.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val bottomSheetDialog = dialog as BottomSheetDialog
        val view = View.inflate(context, R.layout.dialog_relation_note_list, null)
        bottomSheetDialog.setContentView(view)
        val graphList = view.findViewById<RecyclerView>(R.id.relation_note_list)
        val tvRealtionNoteEmpty = view.findViewById<TextView>(R.id.tv_realtion_note_empty)
        // With no nodes the list gets no layout manager or adapter, and only the empty text is
        // made visible.
        if (graphNodes.isEmpty()) {
            tvRealtionNoteEmpty.visibility = View.VISIBLE
        } else {
            graphList.visibility = View.VISIBLE
            graphList.layoutManager = LinearLayoutManager(context)
            graphList.adapter = ListDialogAdapter(graphNodes, requireContext(), this)
        }
        // Recorded each time the dialog is built, tagged with the current user's id.
        GraphTracker.trackNoteLink(
            "notelink_list", "show_linked_note",
            AccountUtils.accountManager().account.userInfo.userId.toString()
        )
        return bottomSheetDialog
    }

    /**
     * Adds nothing to the base behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        val dialogs = dialog
        // design_bottom_sheet is the container BottomSheetDialog puts the content into; because of
        // the !!, a missing dialog or container throws here.
        val lSheet = dialogs?.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        lSheet.setBackgroundResource(R.drawable.share_bg_round_corner)
        // The sheet height is the screen height less 80dp; a 2400px screen at density 3 gives 2400
        // - 240 = 2160px.
        lSheet.layoutParams.height =
            resources.displayMetrics.heightPixels - CommonUtils.dpToPx(context!!, 80f)
        val behavior = BottomSheetBehavior.from(lSheet)
        // Six or more nodes give a 270dp peek and five or fewer a 300dp peek, so a longer list
        // peeks lower.
        behavior.peekHeight =
            if (graphNodes.size > maxCollapsedCount) CommonUtils.dpToPx(context!!, 270f) else CommonUtils.dpToPx(
                context!!,
                300f
            )
        // Opening collapsed shows only the peek height until the user drags the sheet up.
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(
                bottomSheet: View,
                newState: Int,
            ) {
                // Each move to fully expanded records a show-more event, and a sheet dragged to
                // hidden also dismisses this fragment.
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        GraphTracker.trackNoteLink(
                            "notelink_list", "show_more_linked_note",
                            AccountUtils.accountManager().account.userInfo.userId.toString()
                        )
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        dismiss()
                    }
                }

            }

            override fun onSlide(
                sheet: View,
                slideOffset: Float,
            ) {
            }

        })
    }

    /**
     * Prefers the manager passed in by the host; a recreated sheet has none and falls back to
     * parentFragmentManager, which throws if the fragment is not attached.
     */
    fun hostFragmentManager(): FragmentManager = supportFragmentManager ?: parentFragmentManager

    /**
     * Binds one row per node and hands taps to onNoteClick; it keeps the owning dialog for its
     * host manager and for closing it.
     */
    class ListDialogAdapter(
        private val data: List<GraphNode>,
        private val context: Context,
        private val dialog: RelationNoteListDialog,
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
        ) {
            // The cast holds because onCreateViewHolder only ever creates ChildHolder.
            val viewHolder = holder as ChildHolder
            viewHolder.titleView.text = data[position].noteTitle
            viewHolder.titleView.setOnClickListener { onNoteClick(position, it) }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            return ChildHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_list_dialog,
                    parent,
                    false
                )
            )
        }

        class ChildHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = itemView.findViewById(R.id.tv_note_title)

        }

        /**
         * Records the open, then goes on only when the node's URL gives an accessible URI;
         * otherwise the tap does nothing more.
         */
        private fun onNoteClick(position: Int, view: View?) {
            GraphTracker.trackNoteLink(
                "notelink_list","open_note", AccountUtils.accountManager().account.userInfo.userId.toString()
            )
            // normalizeScheme lowercases the URI scheme, so "HTTP" becomes "http".
            val noteUri = Uri.parse(data[position].nodeInternalUrl).normalizeScheme()
            if (TaskNoteUtil.isUriAccessible(noteUri)) {
                // The block is given to checkNoteLock with the host manager; the note opens and
                // the sheet closes only if that call runs it.
                TaskNoteUtil.checkNoteLock(noteUri, dialog.hostFragmentManager()) {
                    context.startActivity(
                        AccountUtils.accountManager().account.uiHelper.getViewNoteIntent(
                            data[position].noteGuid, true
                        )
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                    )
                    dialog.dismiss()
                }
            }

        }
    }
}
