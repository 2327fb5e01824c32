/*
 * Adds pull-to-refresh behaviour to the note list from raw touch events. A downward drag of more
 * than 20 pixels inside a MainActivity refreshes the home screen and, when the app bar is
 * expanded, starts the list's SwipeRefreshLayout spinner and calls onRefresh. An upward drag of
 * more than 20 collapses the app bar. showLoadingMoment runs a similar refresh once per install,
 * remembered in shared preferences. In both paths an RxJava timer hides the spinner after a fixed
 * delay, not when the refresh ends.
 */
package com.obnevio.note.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evernote.ui.NoteListFragment
import com.tencent.android.tpush.service.util.SharePrefsUtil
import com.obnevio.R
import com.obnevio.home.fragment.AppBarState
import com.obnevio.main.activity.MainActivity

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

import java.util.concurrent.TimeUnit

object NoteListRefreshHelper : AnkoLogger {
    /**
     * Singleton state shared by every caller: ACTION_DOWN sets the baseline and ACTION_UP resets
     * it to 0.
     */
    private var lastTouchY = 0f

    @SuppressLint("CheckResult")
    @JvmStatic fun handleListTouch(context: Context?, fragment: Fragment, view: View?,
        event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val y = event.y
                // Example: a press at y=100 and a move to y=125 give 25 > 20, a pull. MOVE leaves
                // the baseline unchanged, so each later move past y=120 repeats
                // refreshHomeFragment.
                if (y - lastTouchY > 20f && context is MainActivity) {
                    context.refreshHomeFragment()
                    // The value from getHomeFragmentOrNull must be non-null and equal
                    // AppBarState.EXPANDED before the list refresh starts.
                    if (context.getHomeFragmentOrNull() != null &&
                            context.getHomeFragmentOrNull() == AppBarState.EXPANDED &&
                            fragment is NoteListFragment) {
                        val refreshContainer = fragment.contentContainer2
                                .findViewById(R.id.pull_to_refresh_container) as SwipeRefreshLayout
                        // Repeated move events cannot restart a refresh while the spinner is still
                        // showing.
                        if (!refreshContainer.isRefreshing) {
                            refreshContainer.isRefreshing = true
                            fragment.onRefresh()
                            // The timer runs on the io scheduler and is observed on the main
                            // thread, because the callback changes the view; the spinner hides
                            // after 3 seconds.
                            io.reactivex.Observable.timer(3, TimeUnit.SECONDS)
                                    .doOnNext { info(it) }
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(
                                            {
                                                if (refreshContainer.isRefreshing) {
                                                    refreshContainer.isRefreshing = false
                                                }
                                            },
                                            io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                                            io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                                            io.reactivex.internal.functions.Functions.emptyConsumer()
                                    )
                        }
                    }
                } else if (lastTouchY - y > 20f && context is MainActivity) {
                    // Any exception from getting the home fragment or collapsing it is logged and
                    // swallowed, so the touch handling continues.
                    try {
                        context.getHomeFragment().collapseAppBar()
                    } catch (e: Exception) {
                        context.info(e)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                lastTouchY = 0f
            }
        }
        // Returns false on every path, so this handler never consumes the event.
        return false
    }

    /**
     * The flag is saved before the container is checked, so if the spinner is already running or
     * the view is missing, the first-load refresh is still never tried again.
     */
    fun showLoadingMoment(fragment: NoteListFragment) {
        // 有过执行就不执行了
        val isShown = SharePrefsUtil.getBoolean(
                fragment.context,
                "sp_is_shown_loading_for_first",
                false
        )
        info("showLoadingMoment:::$isShown")
        if (isShown) {
            return
        }
        SharePrefsUtil.setBoolean(fragment.context,
                "sp_is_shown_loading_for_first", true)
        val refreshContainer = fragment.contentContainer2
                .findViewById<View>(R.id.pull_to_refresh_container)
        if (refreshContainer is SwipeRefreshLayout && !refreshContainer.isRefreshing) {
            refreshContainer.isRefreshing = true
            fragment.onRefresh()
            // This refresh gets 5 seconds before the spinner is hidden, compared with 3 for a
            // pull.
            io.reactivex.Observable.timer(5, TimeUnit.SECONDS)
                    .doOnNext { info(it) }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                if (refreshContainer.isRefreshing) {
                                    refreshContainer.isRefreshing = false
                                }
                            },
                            io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                            io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                            io.reactivex.internal.functions.Functions.emptyConsumer()
                    )
        }

    }
}
