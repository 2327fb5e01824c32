/*
 * Links a SeekBar to a horizontally scrolling RecyclerView so that the bar shows scroll progress
 * from 0 to 100 and dragging it scrolls the list. initSeekBar sets the bar's visibility and
 * starting progress. It then installs a scroll listener that keeps the progress in step and a seek
 * listener that maps progress to an adapter position. The userSeeking flag, set while the user
 * touches the bar, stops scroll events from overwriting the progress. Because this is a singleton
 * object, all of its state is shared by every bar it sets up.
 */
package com.obnevio.ralverix.util

import android.app.Activity
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.AnkoLogger
import kotlin.math.abs

object RalveRixSeekBarUtil : AnkoLogger{
    /**
     * True from touch start to touch stop, and also set by any user progress change.
     */
    private var userSeeking = false
    /**
     * Scroll range minus screen width; it keeps its previous value whenever the range is 0.
     */
    private var maxScrollOffset = 0f
    private var screenWidth = 0f
    fun initSeekBar(activity: Activity, seekBar: SeekBar, recyclerView: RecyclerView) {
        // Hidden for zero or one item; the adapter must already be attached or the !! throws.
        seekBar.visibility = if (recyclerView.adapter!!.itemCount <= 1) View.GONE else View.VISIBLE
        if (recyclerView.adapter!!.itemCount < 0) {
            return
        }
        val dm = DisplayMetrics()
        val wm: WindowManager = activity.getWindowManager()
        wm.getDefaultDisplay().getMetrics(dm)
        // The screen width, not the RecyclerView's own width, is taken as the visible extent.
        screenWidth = dm.widthPixels.toFloat()
        val xPage = recyclerView.computeHorizontalScrollRange().toFloat()
        if (xPage > 0) {
            // Example: a range of 3000 px on a 1080 px screen gives a maxScrollOffset of 1920.
            maxScrollOffset = xPage - screenWidth
        }
        if (!userSeeking) {
            if (recyclerView.adapter!!.itemCount > 1) {
                if (maxScrollOffset > 0) {
                    // The offset is divided as a Float: an offset of 960 out of 1920 gives
                    // progress 50.
                    seekBar.progress =
                        (recyclerView.computeHorizontalScrollOffset() / maxScrollOffset * 100).toInt()
                }
            }
        }
        // Each call adds another scroll listener, while the seek listener below replaces any
        // earlier one.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A failure here is only logged at INFO, and only when that level is enabled for
                // the logger tag.
                try {
                    val xPage = recyclerView.computeHorizontalScrollRange().toFloat()
                    if (xPage > 0) {
                        maxScrollOffset = xPage - screenWidth
                    }
                    if (!userSeeking) {
                        if (recyclerView.adapter!!.itemCount > 1) {
                            if (maxScrollOffset > 0) {
                                seekBar.progress =
                                    (recyclerView.computeHorizontalScrollOffset() / maxScrollOffset * 100).toInt()
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    val tag = loggerTag
                    if (Log.isLoggable(tag, Log.INFO)) {
                        Log.i(tag, e.toString())
                    }
                }
            }
        })
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                if (fromUser) {
                    try {
                        userSeeking = true
                        // Integer arithmetic maps progress linearly onto items: progress 50 with
                        // 40 items gives 20, and progress 100 gives 40, which is clamped to 39
                        // below.
                        var prePosition = progress * recyclerView.adapter!!.itemCount / 100
                        if (recyclerView.childCount > 0) {
                            val view: View = recyclerView.getChildAt(0)
                            val params: RecyclerView.LayoutParams =
                                view.getLayoutParams() as RecyclerView.LayoutParams
                            // The first attached child stands for the current position.
                            val nowPosition: Int = params.getViewAdapterPosition()
                            if (prePosition > recyclerView.adapter!!.itemCount - 1) {
                                prePosition = recyclerView.adapter!!.itemCount - 1
                            }
                            // Jumps of more than 10 positions scroll instantly and nearer ones
                            // animate.
                            if (abs(nowPosition - prePosition) > 10) {
                                recyclerView.scrollToPosition(prePosition)
                            } else {
                                recyclerView.smoothScrollToPosition(prePosition)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        val tag = loggerTag
                        if (Log.isLoggable(tag, Log.INFO)) {
                            Log.i(tag, e.toString())
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                userSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Releasing the bar lets scroll events drive the progress again.
                userSeeking = false
            }

        })
    }
}
