/*
 * Relays one LiveData stream to one of four fragment types, with the fragment and kind fixed at
 * construction. Each change casts both the target and the value before calling the handler, so a
 * kind that does not match the fragment or the value fails with a ClassCastException.
 */
package com.evernote.ui.long_image.theme

import androidx.lifecycle.Observer
import com.evernote.ui.EvernoteFragment
import com.obnevio.discoveryinxiang.EverHubFragment
import com.obnevio.library.LibraryContainerFragment
import com.obnevio.task.calendar.day.fragment.DayOrWeekFragment

/** Forwards a LiveData change to the fragment handler selected by [kind]. */
internal class FragmentLiveDataObserver(
        fragment: EvernoteFragment,
        private val kind: Int
) : Observer<Any?> {
    private val target: Any = fragment

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(t: Any?) {
        when (kind) {
            0 -> ThemeSelectorFragment.setThemes(target as ThemeSelectorFragment, t as List<ThemeData>)
            1 -> EverHubFragment.removeChannelFragments(target as EverHubFragment, t as ArrayList<Int>)
            2 -> LibraryContainerFragment.onTabChanged(target as LibraryContainerFragment, t as Int)
            else -> {
                val dayOrWeekFragment = target as DayOrWeekFragment
                // A null value counts as false, so only an explicit true refreshes the containers.
                if (t as Boolean? == true) {
                    dayOrWeekFragment.refreshContainers(false)
                }
            }
        }
    }
}
