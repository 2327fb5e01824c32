/*
 * Lets a note list start a refresh from touch gestures, and shows the refresh spinner once on
 * first load. A touch listener on an empty view compares the current Y with the Y saved on
 * ACTION_DOWN. A pull down of more than 20 px asks MainActivity to refresh home and may start a
 * NoteListFragment refresh, while a push up of more than 20 px collapses the app bar. Each refresh
 * path turns the SwipeRefreshLayout spinner on, calls onRefresh, and starts an Rx timer whose
 * consumer turns the spinner off on the main thread after 3 or 5 seconds.
 */
package app.notelist.refresh

import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.ui.NoteListFragment
import com.tencent.android.tpush.service.util.SharePrefsUtil
import com.obnevio.R
import com.obnevio.home.fragment.AppBarState
import com.obnevio.main.activity.MainActivity
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger
import io.reactivex.functions.Consumer
import io.reactivex.Observable

object NoteListRefresher : AnkoLogger {

    /**
     * Y of the last ACTION_DOWN. It lives on the singleton, so every TouchScrollListener reads and
     * writes this one value.
     */
    private var touchStartY = 0f


    class TouchScrollListener(
        private val context: Context?,
        private val fragment: Fragment
    ) : View.OnTouchListener {
        /**
         * Every path returns false, so the touch is never consumed and the view's other handling
         * still runs.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartY = event.y
                }
                // touchStartY is not updated on move, so every later move past the threshold
                // re-enters a branch. For example, with a down at y=100, a move to 125 gives 25 >
                // 20 (pull down), and a move to 70 gives 30 > 20 (push up).
                MotionEvent.ACTION_MOVE -> {
                    val touchEndY = event.y
                    // Pulling down while the app bar is expanded refreshes the note list
                    if (touchEndY - touchStartY > 20) {
                        if (context is MainActivity) {
                            // This runs for any pull past the threshold, before the app bar and
                            // fragment checks.
                            context.refreshHomeFragment()
                            if (context.getHomeFragmentOrNull() != null && context.getHomeFragmentOrNull() === AppBarState.EXPANDED
                            ) {
                                if (fragment is NoteListFragment) {
                                    val pullToRefreshContainer =
                                        fragment.requireView().findViewById<View>(R.id.pull_to_refresh_container) as SwipeRefreshLayout
                                    // The isRefreshing guard stops repeated move events from
                                    // calling onRefresh again while the spinner is still on.
                                    if (!pullToRefreshContainer.isRefreshing) {
                                        pullToRefreshContainer.isRefreshing = true
                                        fragment.onRefresh()
                                        // Stop the refresh indicator after a timeout
                                        Observable.timer(3L, TimeUnit.SECONDS)
                                            .doOnError(TouchLogErrorConsumer)
                                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                            .subscribe(
                                                TouchRefreshStopConsumer(
                                                    pullToRefreshContainer
                                                ), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                                    }
                                    // Returning here skips the push-up check for this event.
                                    return false
                                }
                            }
                        }
                    }
                    // The two differences have opposite signs, so at most one of the two branches
                    // can match for a given event.
                    if (touchStartY - touchEndY > 20) {
                        if (context is MainActivity) {
                            // Failures from getHomeFragment or collapseAppBar are logged at INFO
                            // and not rethrown.
                            try {
                                (context as MainActivity).getHomeFragment().collapseAppBar()
                            } catch (e: java.lang.Exception) {
                                val tag = context.loggerTag
                                if (Log.isLoggable(tag, Log.INFO)) {
                                    Log.i(tag, e.toString())
                                }
                            }
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Only ACTION_UP resets the value. Other actions, such as cancel, leave it in
                    // place until the next ACTION_DOWN overwrites it.
                    touchStartY = 0f
                }
            }
            return false
        }

        /**
         * Clears the spinner only if it is still on, so it does nothing if the spinner was stopped
         * elsewhere first.
         */
        class TouchRefreshStopConsumer(private val refreshLayout: SwipeRefreshLayout) : Consumer<Long> {
            override fun accept(t: Long?) {
                if (refreshLayout.isRefreshing) {
                    refreshLayout.isRefreshing = false
                }
            }
        }

        /**
         * Passed to doOnError, so it logs a timer error at INFO. A null Throwable is logged as
         * "null".
         */
        object TouchLogErrorConsumer : Consumer<Throwable> {
            override fun accept(t: Throwable?) {
                val tag = NoteListRefresher.loggerTag
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, t?.toString() ?: "null")
                }
            }
        }
    }

    /**
     * setOnTouchListener holds a single listener, so this replaces any touch listener already set
     * on the group.
     */
    fun bindEmptyViewTouch(context: Context?, fragment: Fragment, emptyViewGroup: ViewGroup) {
        emptyViewGroup.setOnTouchListener(TouchScrollListener(context, fragment))
    }

    /**
     * The preference flag is set before the container lookup. If the container is missing or
     * already refreshing, the spinner is still never tried again on a later call.
     */
    fun showFirstLoading(fragment: NoteListFragment) {
        val showLoadingMoment = SharePrefsUtil.getBoolean(fragment.context, "sp_is_shown_loading_for_first", false)
        val tag = loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "showLoadingMoment:::${showLoadingMoment}")
        }
        if (showLoadingMoment) return
        SharePrefsUtil.setBoolean(fragment.context, "sp_is_shown_loading_for_first", true)
        // The safe cast yields null when the view is not a SwipeRefreshLayout, and the refresh is
        // then skipped.
        val pullToRefreshContainer =
            fragment.requireView().findViewById<View>(R.id.pull_to_refresh_container) as? SwipeRefreshLayout
        if (pullToRefreshContainer != null) {
            if (!pullToRefreshContainer.isRefreshing) {
                pullToRefreshContainer.isRefreshing = true
                fragment.onRefresh()
                // Stop the refresh indicator after a timeout
                Observable.timer(5L, TimeUnit.SECONDS)
                    .doOnError(LoadLogErrorConsumer)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                        LoadRefreshStopConsumer(
                            pullToRefreshContainer,
                            fragment
                        ), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            }
        }
    }

    /**
     * Runs on the main thread after the 5-second timer and turns the spinner off if it is still
     * on.
     */
    class LoadRefreshStopConsumer(private val refreshLayout: SwipeRefreshLayout, fragment: NoteListFragment) : Consumer<Long> {
        override fun accept(t: Long?) {
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }
        }
    }

    object LoadLogErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            val tag = NoteListRefresher.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, t?.toString() ?: "null")
            }
        }
    }
}
