package com.obnevio.ralverix.connect.guide

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.CardViewClickHandler
import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import com.obnevio.ai.preview.fragment.PasswordResetDispatchObserver
import com.obnevio.ralverix.connect.guide.adapter.RalveRixSplashAdapter
import com.obnevio.ralverix.connect.guide.model.RalveRixSplashItemModel
import com.obnevio.ralverix.connect.guide.vm.RalveRixSplashViewModel

/**
 * The pen's guide: the pages the remote config lists ("ever_pen_guide_image", read by
 * [RalveRixSplashViewModel]) swiped one at a time, and a button that opens the pen's shop
 * (CardViewClickHandler kind 6). Back on this screen leaves the host (RalveRixContentActivity).
 */
class RalveRixSplashFragment : EvernoteFragment() {

    private var pages: RecyclerView? = null

    override fun getFragmentName(): String = "RalveRixSplashFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = FrameLayout(context)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(list)
        list.visibility = View.GONE
        root.addView(list, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val buy = TextView(context)
        buy.setText(R.string.ralverix_buy_pen)
        buy.gravity = Gravity.CENTER
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        buy.setPadding(padding, padding, padding, padding)
        buy.setOnClickListener(CardViewClickHandler(this, 6))
        root.addView(
            buy,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            )
        )
        pages = list
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(this).get(RalveRixSplashViewModel::class.java)
        viewModel.splashItems.observe(viewLifecycleOwner, PasswordResetDispatchObserver(this, 3))
        viewModel.loadSplashData()
    }

    override fun onDestroyView() {
        pages = null
        super.onDestroyView()
    }

    companion object {
        /** Shows the guide's pages; a null or empty list (no config) hides the pager. */
        @JvmStatic
        fun observableClick(fragment: RalveRixSplashFragment, items: List<*>?) {
            val list = fragment.pages ?: return
            val pages = items?.filterIsInstance<RalveRixSplashItemModel>().orEmpty()
            if (pages.isEmpty()) {
                list.visibility = View.GONE
                return
            }
            list.adapter = RalveRixSplashAdapter(pages)
            list.visibility = View.VISIBLE
        }
    }
}
