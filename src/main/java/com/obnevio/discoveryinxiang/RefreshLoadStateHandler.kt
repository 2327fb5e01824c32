/*
 * Reacts to paging load-state changes on the recommend module list by driving the refresh spinner,
 * the list and the error group from the refresh state alone. Loading and idle both keep the list
 * visible with the error group hidden, differing only in whether the spinner runs. An error shows
 * a toast, posts RefreshRecommend(true) on the RxBus and closes the activity.
 */
package com.obnevio.discoveryinxiang

import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.RefreshRecommend

class RefreshLoadStateHandler(private val activity: EverHubRecommendModuleListActivity) : (CombinedLoadStates) -> Unit {
    override fun invoke(it: CombinedLoadStates) {
        // Only the refresh state is inspected, so append or prepend errors leave the screen
        // unchanged.
        when (val refresh = it.refresh) {
            is LoadState.Loading -> {
                activity.findViewById<Group>(R.id.error_layout).visibility = View.GONE
                activity.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
                activity.findViewById<RecyclerView>(R.id.rv_list).visibility = View.VISIBLE
            }
            is LoadState.NotLoading -> {
                activity.findViewById<Group>(R.id.error_layout).visibility = View.GONE
                activity.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                activity.findViewById<RecyclerView>(R.id.rv_list).visibility = View.VISIBLE
            }
            is LoadState.Error -> {
                ToastUtils.makeText(activity.getString(R.string.ever_hub_loading_error), 0).show()
                com.obnevio.rxbus.RxBus.getDefault().post(RefreshRecommend(true))
                activity.finish()
            }
        }
    }
}
