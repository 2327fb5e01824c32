/*
 * Supplies the two search result tabs, notes at position 0 and authors at 1, with titles read from
 * the app context. Only the current tab's fragment is resumed; the other goes no further than
 * started.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.discoveryinxiang.EverHubNoteSearchResultFragment
import com.obnevio.discoveryinxiang.EverHubSearchAuthorFragment
import errors.MissingEntryException

class EverhubSearchResultPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val context = Evernote.getAppContext()
    
    /**
     * Any position other than 0 or 1 throws MissingEntryException, so getCount must stay at 2 to
     * match.
     */
    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> EverHubNoteSearchResultFragment()
            1 -> EverHubSearchAuthorFragment()
            else -> throw MissingEntryException()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when(position) {
            0 -> context.getString(R.string.everhub_search_content)
            1 -> context.getString(R.string.everhub_search_author)
            else -> throw MissingEntryException()
        }
    }

    override
    fun getCount(): Int {
        return 2
    }
}
