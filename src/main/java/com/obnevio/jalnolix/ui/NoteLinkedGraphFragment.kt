/*
 * Graph fragment scoped to one note. onCreate reads note_id and note_title from the arguments,
 * onViewCreated loads the graph view and observes graphLiveData, and renderGraph asks the view
 * model to load that note's graph. Tapping a link opens a RelatedNoteLinkDetailDialog after access
 * and lock checks, and the dialog's callback sends a clear-instruction command back to the graph.
 * Showing link info and closing are tracked through GraphTracker.
 */
package com.obnevio.jalnolix.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.obnevio.jalnolix.track.GraphTracker
import com.evernote.android.ce.nodegraph.NodeGraphReady
import com.evernote.android.ce.nodegraph.ShowLinkInfo
import com.evernote.task.ui.fragment.TaskViewClickListener
import com.evernote.task.util.TaskNoteUtil
import com.evernote.ui.dialog.GraphLinkSource
import com.evernote.ui.dialog.RelatedNoteLinkDetailDialog
import com.evernote.util.StringUtils2
import com.obnevio.R
import com.obnevio.cyrilin.home.fragment.GraphEventObserver
import com.obnevio.jalnolix.web.GraphJavaScriptCommand
import logging3.Timber as AppLogger

class NoteLinkedGraphFragment : BaseNodeGraphFragment() {

    private val viewCache = mutableMapOf<Int, View>()

    private var noteId: String = ""
    private var noteTitle: String = ""

    lateinit var rootView: View

    /**
     * Links whose URI fails isUriAccessible are ignored; otherwise the tracking event and the
     * dialog only happen inside the checkNoteLock callback.
     */
    override fun onShowLinkInfo(data: ShowLinkInfo) {
        val uri = Uri.parse(data.href).normalizeScheme()
        if (TaskNoteUtil.isUriAccessible(uri)) {
            TaskNoteUtil.checkNoteLock(uri, childFragmentManager) {
                GraphTracker.trackNoteLink("notelink_view", "show_note_info", getUserId())
                //开启底部浮层
                RelatedNoteLinkDetailDialog.newInstance(
                    data.href,
                    GraphLinkSource.NOTE_LINKED_GRAPH_CICKL_NODE,
                    -1,
                    object : GraphActionCallback {
                        override fun onAction() {
                            // Sends CLEAAR_INSTRUCTION with an empty argument to the graph
                            // whenever the dialog reports an action.
                            sendCommand(GraphJavaScriptCommand.Command.CLEAAR_INSTRUCTION, "")
                        }
                    }
                ).show(
                    mActivity.supportFragmentManager,
                    NoteLinkedGraphFragment::class.simpleName
                )
            }
        }
    }

    override fun renderGraph(ready: NodeGraphReady?) {
        // Without a note id there is nothing to load, so this logs at level 4 and leaves the graph
        // empty.
        if (StringUtils2.isEmpty(noteId)) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "NoteLinkedGraphFragment_note id is empty or null!")
            }
            return
        }
        viewModel.loadJalnoLix(noteId, noteTitle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Missing arguments keep the empty defaults, which renderGraph then declines.
            noteId = it.getString("note_id") ?: ""
            noteTitle = it.getString("note_title") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView =
            inflater.inflate(R.layout.note_linked_graph_fragment, container, false)
        rootView.findViewById<ImageView>(R.id.iv_more).setOnClickListener(
            TaskViewClickListener(this, 11)
        )
        return rootView
    }

    override fun onDestroy() {
        //埋点
        GraphTracker.trackNoteLink("notelink_view", "close", getUserId())
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views so none outlive the destroyed view hierarchy.
        clearViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //加载图谱 loading
        graphView.setBidiEditor(true)
        graphView.setEventListener(this)
        graphView.loadContent()
        // The observer is bound to this fragment's view lifecycle.
        viewModel.graphLiveData.observe(viewLifecycleOwner, GraphEventObserver(this, 3))
    }

    override fun clearViews() {
        viewCache.clear()
    }

    companion object {
        const val DEFAULT_VALUE6 = 0
    }
}
