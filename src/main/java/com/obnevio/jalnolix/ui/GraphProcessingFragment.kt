package com.obnevio.jalnolix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.obnevio.jalnolix.track.GraphTracker
import com.evernote.android.ce.formdialogrequest.ViewClickDispatcher
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.ai.preview.fragment.ProcessingDispatchObserver
import com.obnevio.base.BaseFragment
import com.obnevio.jalnolix.viewmodel.GraphAuthViewModel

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
        // The node count fills the processing text. The screen moves on through the activity's
        // loadingLiveData, which the "see later" button sets from the per-user can-show flag.
        mViewModel.fetchGraphStatus().observe(viewLifecycleOwner, ProcessingDispatchObserver(this, 4))
        view.findViewById<TextView>(R.id.graph_processing_close).setOnClickListener {
            finishActivity()
        }
        view.findViewById<AppCompatTextView>(R.id.authorized_delay_watch).setOnClickListener(ViewClickDispatcher(this, 7))
        // A failed init is only logged; screen changes come from loadingLiveData.
        mViewModel.initGraph().observe(viewLifecycleOwner, GraphInitFailureObserver.instance)
    }

    companion object {
        /** The close button's click: leaves the processing screen, as its own listener does. */
        fun onCloseClick(fragment: GraphProcessingFragment, view: View) = fragment.finishActivity()

        /**
         * Each call records the initial-state event with the current user id first, so an account
         * must be available.
         */
        fun newInstance(): GraphProcessingFragment {
            GraphTracker.trackGraph(
                "initial_state", "show_initial_state",
                AccountUtils.accountManager().account.accountInfo.userId.toString()
            )
            return GraphProcessingFragment()
        }
    }
}
