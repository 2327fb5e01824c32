package com.obnevio.jalnolix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.davemorrissey.labs.subscaleview.c
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.jalnolix.viewmodel.GraphAuthViewModel
import com.evernote.util.ToastUtils

/**
 * indicates user enters processing state and then waiting for first graph ready.
 */
class GraphProcessingFragment : BaseFragment() {

    /**
     * Shared with the activity, so status observed here survives replacing this fragment.
     */
    lateinit var mViewModel: GraphAuthViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // use activity scope viewModel to hold state
        mViewModel = ViewModelProvider(requireActivity())[GraphAuthViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.graph_authorizing_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // InitialFailed, NoNote and ProcessEnd replace this fragment. FailedWithRetryReason only
        // shows a toast, and the other states keep this screen as it is.
        mViewModel.fetchGraphStatus().observe(viewLifecycleOwner) {
            when (it) {
                is GraphUiState.FailedWithCantRetryError -> {
                }
                is GraphUiState.FailedWithRetryReason -> {
                    ToastUtils.show("failed, need retry, msg : ${it.msg}")
                }
                GraphUiState.InitialFailed -> {
                    replaceTag(GraphFailedFragment.newInstance(), GraphFailedFragment.TAG)
                }
                GraphUiState.Loading -> {
                    //do nothing
                }
                GraphUiState.NoNote -> {
                    replaceTag(GraphNoNoteFragment.newInstance(), GraphNoNoteFragment.TAG)
                }
                is GraphUiState.ProcessChange -> {
                }
                GraphUiState.ProcessEnd -> {
                    replaceTag(GraphNodeFragment().apply {
                        // Carries the same "from_graph_type" key that GraphNodeFragment reads into
                        // viewMode.
                        val extras = Bundle(1)
                        extras.putInt(
                            "from_graph_type",
                            GraphConstant.FROM_USER_SWITCH_TO_GRAPH
                        )
                        arguments = extras
                    }, GraphNodeFragment::class.java.simpleName)
                }
            }
        }
        view.findViewById<TextView>(R.id.graph_processing_close).setOnClickListener {
            finishActivity()
        }
        view.findViewById<AppCompatTextView>(R.id.authorized_delay_watch).setOnClickListener {
            replaceTag(GraphDelayWatchFragment.newInstance(), GraphDelayWatchFragment.TAG)
        }
        // The value is ignored; screen changes come only from fetchGraphStatus above.
        mViewModel.initGraph().observe(viewLifecycleOwner) { }
    }

    companion object {
        /**
         * Each call records the initial-state event with the current user id first, so an account
         * must be available.
         */
        fun newInstance(): GraphProcessingFragment {
            c.n(
                "initial_state", "show_initial_state",
                AccountUtils.accountManager().account.accountInfo.userId.toString()
            )
            return GraphProcessingFragment()
        }
    }
}
