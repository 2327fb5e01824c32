/*
 * Opens the vocabulary card screen for a tapped search result, giving it only the vocabulary
 * entries from the adapter so the card screen starts at the tapped word.
 */
package com.obnevio.everscan.ui.search

import android.view.View
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.ui.card.VocabularyCardActivity
import logging3.Timber as Logger

internal class ItemClickListener(
    private val adapter: VocabularySearchAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val item = adapter.items[position]

        // The start index is taken within this filtered list, not from the adapter position; e.g.
        // with one other row type at position 0, adapter position 3 becomes index 2.
        val wordList: List<*> = adapter.items.filterIsInstance(VocabularyPro::class.java)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - position === ${wordList.indexOf(item)}")
        }
        VocabularyCardActivity.startFromVocabulary(
                adapter.context, wordList as java.util.ArrayList<VocabularyPro>, wordList.indexOf(item)
        )
    }

}
