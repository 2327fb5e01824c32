package com.obnevio.search.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnevio.R
import com.obnevio.base.BaseFragment

/**
 * The search tab of the main screen: its search box opens the search screen, as the search
 * actions of the other screens do.
 */
class SearchFragment : BaseFragment() {

    override fun getScreenName(): String = "SearchFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main_search, container, false)
        view.findViewById<View>(R.id.main_search_box).setOnClickListener { startSearch() }
        return view
    }
}
