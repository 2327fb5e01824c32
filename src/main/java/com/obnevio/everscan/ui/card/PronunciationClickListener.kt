/*
 * Plays the pronunciation of one adapter item's title on click, with sourceType picking the
 * accent.
 */
package com.obnevio.everscan.ui.card

import android.view.View

class PronunciationClickListener(private val sourceType: Int, private val position: Int, private val instance: Any): View.OnClickListener {
    override fun onClick(view: View?) {
        // 0 selects American, 1 British, other values do nothing; the casts throw unless instance
        // is a VocabularyCardDetailAdapter.
        when(sourceType){
            0 -> {
                instance as VocabularyCardDetailAdapter
                VocabularyCardDetailAdapter.playPronunciation(instance, "american", instance.getItems()[position].title!!)
            }
            1 -> {
                instance as VocabularyCardDetailAdapter
                VocabularyCardDetailAdapter.playPronunciation(instance, "british", instance.getItems()[position].title!!)
            }
        }
    }
}
