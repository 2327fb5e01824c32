/*
 * Tapping a result's pronounce control asks the adapter to play that word's audio; no other state
 * is kept.
 */
package com.obnevio.everscan.ui.search

import android.view.View
import com.obnevio.everscan.bean.VocabularyPro

internal class PronounceClickListener(
    private val adapter: VocabularySearchAdapter,
    private val item: VocabularyPro
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val key = item.key!!
        adapter.playWord(item)
    }
}
