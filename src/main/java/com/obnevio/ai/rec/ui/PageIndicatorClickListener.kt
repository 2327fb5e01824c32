/*
 * Click listener for one indicator position: it smooth-scrolls the page's tidy-up list to that
 * position and marks the same position selected in the indicator.
 */
package com.obnevio.ai.rec.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.widget.IndicatorView

class PageIndicatorClickListener(val page: RecAiTidyupPage, val position: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        with(page) {
            (findCachedView(R.id.rv_rec_ai_tidyup) as RecyclerView)
                .smoothScrollToPosition(position)
            (findCachedView(R.id.rec_ai_indicator_view) as IndicatorView).updateSelection(position)
        }
    }
}
