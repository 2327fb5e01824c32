/*
 * Switches between two child fragments, my library and suggested library, driven by the LiveData
 * currentTab holding 1 or 2. Tab clicks set the value, and the observer calls onTabChanged. That
 * method uses showFragment to hide every child and show the chosen one. After a recreation,
 * children are found again by tag and the tab comes back from saved state. Pending intents go only
 * to the my-library child.
 */
package com.obnevio.library

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import com.obnevio.databinding.LibraryFragmentContainerBinding
import com.obnevio.library.viewmodel.LibraryViewModel
import logging3.Timber as AppLogger
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LibraryContainerFragment : EvernoteFragment() {

    val currentTab = MutableLiveData<Int>()

    private val viewModel: LibraryViewModel by sharedViewModel()
    val tabState by lazy { viewModel.pageIndex }

    private var myLibraryFragment = MyLibraryFragment()
    private var suggestLibraryFragment = SuggestLibraryFragment()

    override fun setPendingIntent(intent: Intent?): Boolean {
        super.setPendingIntent(intent)
        myLibraryFragment.setPendingIntent(intent)
        return true
    }

    private fun showFragment(fragment: EvernoteFragment) {
        val transaction = childFragmentManager.beginTransaction()
        if (fragment.isAdded.not()) {
            // Children get the container's own arguments, such as TAB_TYPE and SEARCH_KEYWORD, but
            // only on first add.
            fragment.arguments = arguments
            // The restore lookups in onCreateView search for the tags "MyLibraryFragment" and
            // "SuggestLibraryFragment". getScreenName must return those names, or a recreated
            // container builds new children instead.
            transaction.add(R.id.library_fragment_container, fragment, fragment.getScreenName())
        }

        // The target is hidden here too, which is harmless because show below is applied after it
        // in the same transaction.
        childFragmentManager.fragments.forEach { transaction.hide(it) }
        transaction.show(fragment)
        // Allowing state loss keeps this from throwing when a tab change arrives after state is
        // saved, but the switch may then be lost.
        transaction.commitAllowingStateLoss()
    }

    fun onTabClick(view: View) {
        when (view.id) {
            R.id.library_container_suggest_library -> {
                Tracker.trackEvent("Library", "click_recommand_footage", "", null)
                currentTab.value = 2
            }
            R.id.library_container_my_library -> {
                Tracker.trackEvent("Library", "click_my_footage", "", null)
                currentTab.value = 1
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "onCreateView")
        }
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = LibraryFragmentContainerBinding.inflate(inflater)
        binding.setFragment(this)
        binding.lifecycleOwner = this
        if (savedInstanceState != null) {
            childFragmentManager.findFragmentByTag("MyLibraryFragment")?.let {
                myLibraryFragment = it as MyLibraryFragment
            }
            childFragmentManager.findFragmentByTag("SuggestLibraryFragment")?.let {
                suggestLibraryFragment = it as SuggestLibraryFragment
            }
        }

        // Bundle.getInt returns 0 for a missing key, so 0 is treated as no saved tab. Saved 2
        // restores 2. Otherwise a "choice" argument of "recommend" gives 2, and anything else
        // gives 1.
        val restoredIndex = savedInstanceState?.getInt("fragment_on_save_restore_key")?.let { if (it == 0) null else it }
            ?: arguments?.takeIf {
                it.getString("choice") == "recommend"
            }?.let {
                2
            } ?: 1

        // Observing with the view lifecycle removes this observer when the view is destroyed, so
        // recreated views do not add duplicates.
        currentTab.observe(this.viewLifecycleOwner, Observer { tab -> onTabChanged(tab) })
        // LiveData delivers this value once the view lifecycle is started, so the first child is
        // shown then rather than during inflation.
        currentTab.value = restoredIndex

        return binding.root
    }

    private fun onTabChanged(tab: Int?) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "currentTab changed : $tab ")
        }
        // Any other value, including null, leaves the displayed child unchanged.
        when (tab) {
            1 -> {
                showFragment(myLibraryFragment)
            }
            2 -> {
                showFragment(suggestLibraryFragment)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // With no tab set yet, 1 is saved, so restore shows my library.
        outState.putInt("fragment_on_save_restore_key", currentTab.value ?: 1)
    }

    override fun getDialogId(): Int {
        return 6825
    }

    override fun getFragmentName(): String {
        return "LibraryContainerFragment"
    }

    companion object {
        /** The current tab: 1 shows my library, 2 the suggested one, as the currentTab observer does. */
        @JvmStatic
        fun onTabChanged(fragment: LibraryContainerFragment, tab: Int?) = fragment.onTabChanged(tab)
    }
}
