/*
 * Dialog that previews two notes about to be linked, taken from a ShowAddBiDiLink in the
 * "bidi_data" argument. For each side it shows the title, the account's snippet and, when the note
 * has resources, a rounded 95x95 thumbnail. Clicks on the relation button, the source content and
 * the source image go to helper listener classes with numeric codes. The linking outcome comes
 * back through onActivityResult with request code 222, where every branch posts a Runnable to the
 * view. Views found through findCachedView are memoized in viewCache, which onDestroyView clears.
 */
package com.obnevio.jalnolix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.evernote.ui.helper.DisplayUtils.dpToPx
import imaging.BitmapUtils
import com.obnevio.jalnolix.track.GraphTracker
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.android.multishotcamera.magic.MultiTargetClickListener
import com.evernote.payment.DispatchClickListener
import com.evernote.payment.PaymentClickListener
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.ThumbnailLoader
import com.obnevio.R
import com.obnevio.discoveryinxiang.ui.UiActionRunnable
import com.obnevio.main.activity.MainActivityTask
import com.obnevio.jalnolix.viewmodel.GraphViewModel

/**
 * 笔记间做关联
 */
class RelationDoubleNoteFragment : BaseGraphDialogFragment() {


    /**
     * Maps a view id to the view found by findCachedView. It is cleared in clearViews so that
     * lookups after a view rebuild never return views from the old hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()
    lateinit var tvSourceTitle: TextView
    lateinit var tvSourceContent: TextView
    lateinit var ivSourceImage: ImageView
    lateinit var tvDestinationTitle: TextView
    lateinit var tvDestinationContent: TextView
    lateinit var ivDestinationImage: ImageView
    lateinit var tvRelationButton: TextView


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 222 is handled, and the outcome picks one runnable. A true success extra
        // posts UiActionRunnable(this, 4), a false extra posts the fail toast, null data posts the
        // fail reporter, and a non-OK result posts the fail handler.
        if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    if (it.getBooleanExtra("create_linke_success", false)) {
                        view?.post(
                            UiActionRunnable(
                                this,
                                4
                            )
                        )
                    } else {
                        view?.post(
                            RelationDoubleNoteAssociateFailToast.instance
                        )
                    }
                } ?: let {
                    view?.post(
                        RelationDoubleNoteAssociateFailReporter.instance
                    )
                }
            } else {
                view?.post(
                    RelationDoubleNoteAssociateFailHandler.instance
                )
            }
            // This is posted after whichever outcome runnable was queued, so it runs after that
            // one on the view's queue; nothing is posted if the view is gone.
            view?.post(
                MainActivityTask(
                    this,
                    1
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this dialog shares one GraphViewModel instance with the
        // activity's other fragments.
        viewModel = ViewModelProvider(requireActivity()).get(GraphViewModel::class.java)
        GraphTracker.trackGraph("smart_rec_view", "show_note_info", getUserId())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_relation_double_note, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the argument is missing, linkInfo stays null and the views keep their layout
        // defaults, but the click listeners below are still set.
        linkInfo = arguments?.getSerializable("bidi_data") as ShowAddBiDiLink?
        tvSourceTitle = view.findViewById(R.id.source_node_title)
        tvSourceContent = view.findViewById(R.id.source_node_content)
        ivSourceImage = view.findViewById(R.id.source_node_imageview)

        tvDestinationTitle = view.findViewById(R.id.destination_node_title)
        tvDestinationContent = view.findViewById(R.id.destination_node_content)
        ivDestinationImage = view.findViewById(R.id.destination_node_imageview)

        tvRelationButton = view.findViewById(R.id.tv_btn_relation_note)

        tvRelationButton.setOnClickListener(
            MultiTargetClickListener(
                this,
                10
            )
        )

        linkInfo?.let {
            tvSourceTitle.text = it.sourceNodeTitle
            tvSourceContent.text =
                account.noteHelper().getSnippet(it.sourceNodeGuid)
            val uriDataSource =
                account.noteHelper().getResourceUris(it.sourceNodeGuid, false)
            // A thumbnail is only tried when the note has resource URIs; otherwise the image view
            // is hidden.
            if (uriDataSource.isNotEmpty()) {
                // Cursor built for the source note's guid; the thumbnail is read from its position
                // 0 at 95 by 95.
                val cursor2 = NoteListCursor.create(
                    account,
                    ProviderContract.getNotesUri(false, false),
                    it.sourceNodeGuid
                )
                val bitmap = ThumbnailLoader.getNoteThumbnail(
                    context,
                    cursor2,
                    0,
                    false,
                    95,
                    95,
                    account
                )
                // Closed as soon as the bitmap has been obtained; the null-safe call covers create
                // returning null.
                cursor2?.close()

                // A null bitmap hides the view instead of leaving an empty slot; otherwise the
                // corners are rounded by 8 dp converted to pixels.
                if (bitmap != null) {
                    ivSourceImage.setImageBitmap(
                        BitmapUtils.roundCorners(
                            bitmap,
                            dpToPx(
                                mActivity,
                                8
                            )
                        )
                    )
                } else {
                    ivSourceImage.visibility = View.GONE
                }
            } else {
                ivSourceImage.visibility = View.GONE
            }

            // The destination side repeats the source steps with destinationNodeGuid.
            tvDestinationTitle.text = it.destinationNodeTitle
            tvDestinationContent.text =
                account.noteHelper().getSnippet(it.destinationNodeGuid)
            val uriDataDestination =
                account.noteHelper().getResourceUris(it.destinationNodeGuid, false)
            if (uriDataDestination.isNotEmpty()) {
                val cursor2 = NoteListCursor.create(
                    account,
                    ProviderContract.getNotesUri(false, false),
                    it.destinationNodeGuid
                )
                val bitmap = ThumbnailLoader.getNoteThumbnail(
                    context,
                    cursor2,
                    0,
                    false,
                    95,
                    95,
                    account
                )
                cursor2?.close()

                if (bitmap != null) {
                    ivDestinationImage.setImageBitmap(
                        BitmapUtils.roundCorners(
                            bitmap,
                            dpToPx(
                                mActivity,
                                8
                            )
                        )
                    )
                } else {
                    ivDestinationImage.visibility = View.GONE
                }
            } else {
                ivDestinationImage.visibility = View.GONE
            }
        }

        (findCachedView(R.id.content_source) as ConstraintLayout).setOnClickListener(
            DispatchClickListener(this, 17)
        )

        (findCachedView(R.id.source_node_imageview) as ImageView).setOnClickListener(
            PaymentClickListener(this, 12)
        )
    }

    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * Returns the cached view, or else finds it in the current view and caches it. A null result
     * is not cached, so a missing id is searched again on every call. Callers cast the result
     * without a null check, so those ids must exist in the layout.
     */
    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    companion object {
        const val DEFAULT_VALUE7 = 0
    }
}
