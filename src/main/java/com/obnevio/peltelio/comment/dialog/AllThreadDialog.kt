/*
 * Lists the comment threads held by the comment view model, which this dialog shares with its host
 * activity, in a full-screen dialog, and shows an empty message when there are none. onCreateView
 * builds everything. The adapter's callbacks pass only the thread's guid to the view model for
 * focus, resolve and reopen. Loading is then requested, and the allThreads LiveData redraws the
 * list. The companion helper applies the same empty-state and list update for a caller that holds
 * a dialog instance.
 */
package com.obnevio.peltelio.comment.dialog

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.obnevio.R
import com.obnevio.peltelio.base.PelteLioBaseFullScreenDialog
import com.obnevio.peltelio.comment.view.adapter.AllThreadAdapter
import com.obnevio.peltelio.comment.viewmodel.CommentViewModel
import logging3.Timber as Logger
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AllThreadDialog : PelteLioBaseFullScreenDialog() {

    private val viewModel by sharedViewModel<CommentViewModel>()

    private var emptyDesc: TextView? = null
    private var adapter: AllThreadAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_comment_all_layout, container, false)!!

        emptyDesc = view.findViewById(R.id.empty_desc)
        // The adapter is created before the RecyclerView is wired so the apply block below can
        // assign it.
        adapter = AllThreadAdapter(onThreadClick = {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "【AllThreadDialog】【threadSelectedBlock】:$it ")
            }
            viewModel.focusThread(it.guid) {
                dismissAllowingStateLoss()
            }
        }, onResolveClick = {
            viewModel.resolveThreadById(it.guid)
        }, onReopenClick = {
            viewModel.reopenThread(it.guid)
        })

        view.findViewById<RecyclerView>(R.id.rv_content)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The qualified reference is needed because a bare adapter inside apply would mean the
            // RecyclerView's own property.
            adapter = this@AllThreadDialog.adapter
        }

        // Loading starts before observing. LiveData still hands its latest value to the observer
        // once it becomes active.
        viewModel.loadAllThreads()
        // Observing with viewLifecycleOwner ties the subscription to this view, so a recreated
        // view does not pile up observers.
        viewModel.allThreads.observe(viewLifecycleOwner, {
            emptyDesc?.visibility = if (!it.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            adapter?.setThreads(it)
            // Each emission redraws the whole list, with no per-item change tracking.
            adapter?.notifyDataSetChanged()
        })

        view.findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /** The thread list, shown as the allThreads observer does; a null list shows the empty message. */
        @JvmStatic
        fun refreshThreadList(dialog: AllThreadDialog, threads: List<CommentThread>?) {
            dialog.emptyDesc?.visibility = if (!threads.isNullOrEmpty()) View.GONE else View.VISIBLE
            dialog.adapter?.setThreads(threads ?: emptyList())
            dialog.adapter?.notifyDataSetChanged()
        }
    }
}
