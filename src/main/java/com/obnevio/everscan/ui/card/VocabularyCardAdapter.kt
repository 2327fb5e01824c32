/*
 * Builds one dictionary fragment per vocabulary, each getting its item as a serializable argument
 * under extra_vocabulary, and serves them to the ViewPager by position.
 */
package com.obnevio.everscan.ui.card

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.obnevio.everscan.bean.VocabularyPro

class VocabularyCardAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val dictionaryFragments = mutableListOf<VocabularyCardDictionaryFragment>()
    private var vocabularies: List<VocabularyPro> = ArrayList()

    /**
     * Each call appends new fragments to the existing list, and the page count comes from that
     * fragment list, not from vocabularies.
     */
    fun setVocabularies(vocabularies: List<VocabularyPro>) {
        this.vocabularies = vocabularies
        vocabularies.forEach {
            val fragment = VocabularyCardDictionaryFragment()
            val arguments = Bundle()
            arguments.putSerializable("extra_vocabulary", it)
            fragment.arguments = arguments
            dictionaryFragments.add(fragment)
        }
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        // The position must be below getCount, or the list lookup throws.
        return dictionaryFragments[position]
    }

    override fun getCount(): Int {
        return dictionaryFragments.size
    }
}
