/*
 * Collects each tidy-up result from the view model and applies it on the main thread, suspending
 * until the flow completes. Each result joins resultList; then either the error text replaces the
 * list, or the list shows the new last item. Controls are refreshed in both cases.
 */
package com.obnevio.ai.rec.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RecAiTidyupPage.initDataEvent() {
    getTidyupViewModel().resultFlow.collect() {
        withContext(Dispatchers.Main.immediate) {
            resultList.add(it)
            // A failed result hides the list only when the tidy-up count is 1; otherwise failures
            // are inserted as ordinary list items.
            if (getTidyupViewModel().getTidyupCount() == 1 && !it.success) {
                (findCachedView(R.id.rv_rec_ai_tidyup) as RecyclerView).visibility = View.GONE
                (findCachedView(R.id.tv_error) as TextView).visibility = View.VISIBLE
            } else {
                (findCachedView(R.id.rv_rec_ai_tidyup) as RecyclerView).visibility = View.VISIBLE
                (findCachedView(R.id.tv_error) as TextView).visibility = View.GONE
                (findCachedView(R.id.rv_rec_ai_tidyup) as RecyclerView).adapter?.notifyItemInserted(
                    resultList.size - 1
                )
                (findCachedView(R.id.rv_rec_ai_tidyup) as RecyclerView).post {
                    // Posted so the indicator updates after the RecyclerView has handled the
                    // insertion.
                    updateIndicator()
                }
            }
            refreshControls()
        }
    }
}
