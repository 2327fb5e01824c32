/*
 * Sets the home note list's visibility from the Paging refresh state. Loading and NotLoading both
 * show the list and hide the empty and error views; they differ only in whether the swipe-refresh
 * spinner runs. An Error shows only the error view. Every view is fetched by id through the
 * fragment's cached lookup, so the fragment's views must exist whenever this runs.
 */
package com.evernote.ui

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obnevio.R
import paging.NoMoreItemsException

internal class LoadStateVisibilityHandler constructor(private val fragment: HomePageNoteListFragment) : (CombinedLoadStates) -> Unit {
    override operator fun invoke(it: CombinedLoadStates) {
        // Only the refresh state is read; append and prepend states never change these views.
        when (val refresh = it.refresh) {
            is LoadState.Loading -> {
                (fragment.findCachedViewById(R.id.rcv_list) as RecyclerView).visibility = View.VISIBLE
                (fragment.findCachedViewById(R.id.empty_view) as ConstraintLayout).visibility = View.GONE
                (fragment.findCachedViewById(R.id.error_view) as ConstraintLayout).visibility = View.GONE
                (fragment.findCachedViewById(R.id.refresh_layout) as SwipeRefreshLayout).isRefreshing = true
            }
            is LoadState.NotLoading -> {
                (fragment.findCachedViewById(R.id.rcv_list) as RecyclerView).visibility = View.VISIBLE
                (fragment.findCachedViewById(R.id.empty_view) as ConstraintLayout).visibility = View.GONE
                (fragment.findCachedViewById(R.id.error_view) as ConstraintLayout).visibility = View.GONE
                (fragment.findCachedViewById(R.id.refresh_layout) as SwipeRefreshLayout).isRefreshing = false
            }
            is LoadState.Error -> {
                // A NoMoreItemsException leaves every view untouched, so running out of items is
                // not shown as a failure. For example, a visible list stays visible, and the
                // spinner keeps whatever state the previous refresh state left.
                if (refresh.error !is NoMoreItemsException) {
                    (fragment.findCachedViewById(R.id.rcv_list) as RecyclerView).visibility = View.GONE
                    (fragment.findCachedViewById(R.id.empty_view) as ConstraintLayout).visibility = View.GONE
                    (fragment.findCachedViewById(R.id.error_view) as ConstraintLayout).visibility = View.VISIBLE
                    (fragment.findCachedViewById(R.id.refresh_layout) as SwipeRefreshLayout).isRefreshing = false
                }
            }
        }
    }
}
