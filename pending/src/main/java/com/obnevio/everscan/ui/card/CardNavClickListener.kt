/*
 * Moves a vocabulary card list one card back or forward on click, with type 0 going back and type
 * 1 going forward. It reads the first fully visible position from the activity's layout manager,
 * smooth-scrolls the recycler one step and records an analytics event. The activity's shared
 * clickEnabled flag is flipped from true to false with compareAndSet, so only the click that wins
 * the flip starts a scroll; while the flag stays false, later clicks are only logged.
 */
package com.obnevio.everscan.ui.card

import android.view.View
import com.evernote.client.analytics.AnalyticsTracker
import logging3.Timber as Logger

/**
 * For types 0 and 1, context must be a VocabularyCardActivity or the cast throws; any other type
 * does nothing.
 */
class CardNavClickListener(val type:Int,val context:Any):View.OnClickListener{
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                val position: Int = (context as VocabularyCardActivity).layoutManager.findFirstCompletelyVisibleItemPosition()
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - pre position = $position")
                }
                // Position 0 is the first card, so there is nothing to go back to.
                if (position != 0) {
                    if (context.clickEnabled.compareAndSet(true, false)) {
                        context.cardRecycler.smoothScrollToPosition(position - 1)
                        AnalyticsTracker.trackEventWithValue("EverSCAN", "flashcards", "previous", 0)
                    } else {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "[SCAN_PEN] - VocabularyCardActivity cardPre 正在点击中")
                        }
                    }
                }
            }
            1 -> {
                val position: Int = (context as VocabularyCardActivity).layoutManager.findFirstCompletelyVisibleItemPosition()
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - position = $position")
                }
                // With 5 items, the last index is 4, so forward scrolling happens only from
                // positions 0 to 3.
                if (position < context.adapter.itemCount - 1) {
                    if (context.clickEnabled.compareAndSet(true, false)) {
                        context.cardRecycler.smoothScrollToPosition(position + 1)
                        AnalyticsTracker.trackEventWithValue("EverSCAN", "flashcards", "next", 0)
                    } else {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "[SCAN_PEN] - VocabularyCardActivity cardNext 正在点击中")
                        }
                    }
                }
            }
        }
    }
}
