/*
 * Shows the notes recommended for one note, reading a node-to-flag map from the activity-scoped
 * GraphViewModel for the note id passed in the arguments. onCreateView copies the arguments into
 * fields, and onViewCreated needs them, so that order must hold. The adapter binds each node with
 * its title, snippet and an optional rounded thumbnail, and shows a link button only when the
 * node's flag is true. The link button goes through startLinkEdit with request code 222.
 * onActivityResult then posts one outcome to the view: the listener callback on success or one of
 * the three failure handlers otherwise. In every case it then clears selectedNodeGuid.
 */
package com.obnevio.jalnolix.ui

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ext.dpToPx
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.ThumbnailLoader
import com.obnevio.R
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.viewmodel.GraphViewModel
import imaging.BitmapUtils.roundCorners

/**
 * AI推荐笔记fragment
 */
class AiRecommendNoteFragment : BaseGraphDialogFragment() {

    //笔记标题
    lateinit var tvTitle: TextView

    /**
     * Guid of the note whose recommendations are listed, set from the "note_id" argument; the
     * string template turns a missing argument into the text "null" rather than leaving it unset.
     */
    lateinit var noteGuid: String

    //推荐笔记列表
    lateinit var rvAiRecNote: RecyclerView

    /**
     * Placeholder shown in place of the list whenever the observed selection map is null or empty.
     */
    lateinit var llEmpty: LinearLayout

    /**
     * The base onCreate already assigns viewModel this way; ViewModelProvider on the same activity
     * returns the same instance, so both assignments hold one object.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //fragment和acitvity共享一个viewmodel
        viewModel = ViewModelProvider(requireActivity())[GraphViewModel::class.java]
    }

    @SuppressLint("FragmentLiveDataObserve")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Arguments must be supplied: if the bundle is null, noteGuid stays uninitialised and
        // reading it in onViewCreated throws.
        arguments?.apply {
            noteGuid = "${this.getString("note_id")}"
            // Bundle.getInt gives 0 for a missing key, so neither title branch in onViewCreated
            // runs.
            noteType = this.getInt("note_type")
            fragmentTag = "${this.getString("fragment_tag")}"
        }

        return inflater.inflate(R.layout.fragment_ai_rec_note, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvAiRecNote = view.findViewById(R.id.rv_ai_recommend)
        llEmpty = view.findViewById(R.id.ll_empty)
        tvTitle = view.findViewById(R.id.tv_ai_rec_title)
        // Only types 1 and 2 set a title; any other value keeps whatever text the layout defines.
        if (noteType == 1) {
            tvTitle.text = getString(R.string.ai_recommend_note)
        } else if (noteType == 2) {
            tvTitle.text = getString(R.string.ai_relation_build_note)
        }
        // The observer is tied to viewLifecycleOwner, so it stops with the view; each emission
        // swaps the empty state and list and builds a fresh adapter.
        viewModel.getNodeSelectionMap(noteGuid, "").observe(viewLifecycleOwner) { nodeSelection ->
            if (nodeSelection.isNullOrEmpty()) {
                llEmpty.visibility = VISIBLE
                rvAiRecNote.visibility = GONE
            } else {
                llEmpty.visibility = GONE
                rvAiRecNote.visibility = VISIBLE

                rvAiRecNote.adapter = AiRecommendNoteAdapter(requireContext(), nodeSelection, account)
            }
        }
    }

    /**
     * Handles the result of the link-edit screen that the base class starts with request code 222.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Success needs the extra to be true; a missing extra counts as a failure and
                    // shows the fail toast.
                    if (data.getBooleanExtra("create_linke_success", false)) {
                        // Each branch posts to the view, so nothing runs when the view is already
                        // gone.
                        view?.post {
                            listener?.onAction()
                        }
                    } else {
                        view?.post {
                            AiRecommendAssociateFailToast.instance.run()
                        }
                    }
                } else {
                    view?.post {
                        AiRecommendAssociateFailReporter.instance.run()
                    }
                }
            } else {
                view?.post {
                    AiRecommendAssociateFailHandler.instance.run()
                }
            }
            // Posted after the outcome work, so it runs after it in queue order and resets the
            // selection for every 222 result.
            view?.post {
                selectedNodeGuid = ""
            }
        }
    }

    /**
     * Opens a recommended note from a click elsewhere in the card (the node is read at click
     * time); [action] names the click in the smart-recommendation analytics.
     */
    fun openNote(nodeGuid: String?, action: String) {
        // A null or empty guid returns before tracking, so no analytics event is sent.
        if (nodeGuid.isNullOrEmpty()) return
        com.obnevio.jalnolix.track.GraphTracker.trackGraph("smart_rec_view", action, getUserId())
        openNoteFromGraph(nodeGuid, null)
    }

    /**
     * Keeps the map to look up each node's flag and freezes its keys into a list for positions.
     */
    inner class AiRecommendNoteAdapter(
        private val context: Context,
        nodeSelection: HashMap<GraphCommandNode, Boolean>,
        private val account: com.evernote.client.Account2
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val nodeSelection = nodeSelection
        /**
         * HashMap key order is unspecified, so item order follows the map's iteration, not any
         * ranking.
         */
        private val list = nodeSelection.keys.toList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return AiRecommendViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_ai_rec_note, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holder = holder as AiRecommendViewHolder
            val node = list[position]
            holder.titleView.text = node.nodeTitle
            holder.contentView.text = account.uiHelper.getSnippet2(node.nodeGuid)

            // Image hashes decide whether a thumbnail lookup is tried at all.
            val imageUris = account.uiHelper.getImageHashUris2(
                node.nodeGuid, false
            )
            // Every branch sets the image visibility because holders are recycled and could
            // otherwise keep a previous note's picture.
            if (imageUris.isNotEmpty()) {
                // A cursor is opened per bind only to load the thumbnail, and it is closed
                // straight after.
                val cursor = NoteListCursor.openWithPath(
                    this@AiRecommendNoteFragment.account, ProviderContract.contentUri(false, false), node.nodeGuid
                )
                val thumbnail = ThumbnailLoader.getNoteThumbnail(
                    this@AiRecommendNoteFragment.context, cursor, 0, false, 95, 95,
                    this@AiRecommendNoteFragment.account
                )
                cursor?.close()
                if (thumbnail!=null) {
                    holder.imageView.visibility = VISIBLE
                    holder.imageView.setImageBitmap(
                        roundCorners(thumbnail, mActivity.dpToPx(8))
                    )
                } else {
                    holder.imageView.visibility = GONE
                }
            } else {
                holder.imageView.visibility = GONE
            }

            // Only an explicit true shows the button; false or a missing key hides it.
            holder.relationNoteBtn.visibility = if (nodeSelection[node] == true) {
                VISIBLE
            } else {
                GONE
            }
            holder.relationNoteBtn.setOnClickListener {
                startLinkEdit(noteGuid, node)
            }
            holder.itemView.setOnClickListener {
                // A tap on the item opens the note through the base class, which chooses the
                // tracking event from fragmentTag and noteType.
                openNoteFromGraph(node.nodeGuid!!, node.nodeTitle)
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class AiRecommendViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView = itemView.findViewById<TextView>(R.id.title)
            val contentView = itemView.findViewById<TextView>(R.id.content)
            val imageView = itemView.findViewById<ImageView>(R.id.imageview)
            val relationNoteBtn = itemView.findViewById<LinearLayout>(R.id.relation_note_btn)

        }
    }
}
